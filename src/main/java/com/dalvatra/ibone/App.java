/*
 * Stores the application context statically in onCreate so getAppContext can return it; before
 * that it returns null.
 */
package com.dalvatra.ibone;

import android.app.Application;
import android.content.Context;

public class App extends Application {
	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}
}
