/*
 * Stands in for the listener interface through which the market's licensing service answers a
 * licence check (the binder interface its AIDL would generate), written from what
 * com.dalvatra.ibone.spawner.LicenseChecker and the licence-server stand-in call.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface {

	/** responseCode is the server's answer; signedData holds it with the nonce and package. */
	void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

	public static abstract class Stub extends Binder implements ILicenseResultListener {
		private static final String DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
