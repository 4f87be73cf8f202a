/*
 * Declares a list activity that adds nothing to its base class.
 */
package com.dalvatra.ibone;

import android.app.ListActivity;

public class SongsActivity extends ListActivity {
	
}
