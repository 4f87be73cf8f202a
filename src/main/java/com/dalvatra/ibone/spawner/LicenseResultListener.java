package com.dalvatra.ibone.spawner;

import com.android.vending.licensing.ILicenseResultListener;

/**
 * Receives the licensing service's answer, on whatever thread the service calls back on, and
 * hands it to the checker on the main thread.
 */
final class LicenseResultListener extends ILicenseResultListener.Stub implements Runnable {

	private LicenseChecker checker;
	private int responseCode;
	private String signedData;
	private String signature;

	LicenseResultListener(LicenseChecker checker) {
		this.checker = checker;
	}

	public final void verifyLicense(int responseCode, String signedData, String signature) {
		this.responseCode = responseCode;
		this.signedData = signedData;
		this.signature = signature;
		checker.mainHandler.post(this);
	}

	public final void run() {
		checker.handleResponse(responseCode, signedData, signature);
	}
}
