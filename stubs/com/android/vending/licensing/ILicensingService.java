/*
 * Stands in for the market's licensing service interface (the binder interface its AIDL would
 * generate), written from what com.dalvatra.ibone.spawner.LicenseChecker calls. Only binders in
 * this process are served: asInterface finds no interface behind any other binder.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicensingService extends IInterface {

	/** Asks for the licence of packageName; the answer goes to listener, with nonce in it. */
	void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

	public static abstract class Stub extends Binder implements ILicensingService {
		private static final String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ILicensingService asInterface(IBinder binder) {
			IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof ILicensingService ? (ILicensingService) local : null;
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
