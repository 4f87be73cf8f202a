/*
 * Stands in for the market's licence server behind its licensing service: a binder that a test
 * or start attaches to the licensing service's intent (ShadowApplication
 * .setComponentNameAndServiceForBindServiceForIntent). It refuses every check: the answer is
 * "not licensed" (1), its signed data made for the asking package and nonce, and never signed.
 */
package com.android.vending.licensing;

import android.os.RemoteException;

public class RefusingLicenseServer extends ILicensingService.Stub {

	private static final int NOT_LICENSED = 0x1;

	/** How many checks it has answered. */
	public int checks;

	public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException {
		checks++;
		// responseCode|nonce|packageName|versionCode|userId|timestamp
		String signedData = NOT_LICENSED + "|" + nonce + "|" + packageName + "|1|0|" + System.currentTimeMillis();
		listener.verifyLicense(NOT_LICENSED, signedData, null);
	}
}
