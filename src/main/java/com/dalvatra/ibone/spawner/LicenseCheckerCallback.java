package com.dalvatra.ibone.spawner;

/**
 * Told the outcome of a licence check; LicenseChecker calls it on the main thread.
 */
public interface LicenseCheckerCallback {

	/** The licence server answered that this install is licensed. */
	public void a();

	/** The check could not be made because of how the app is set up or sold. */
	public void a(ApplicationErrorCode errorCode);

	/** Not licensed: the server refused, or no answer came. */
	public void b();

	/** The licence server's answers that point at the app's set-up, not at the user. */
	public enum ApplicationErrorCode {
		NOT_MARKET_MANAGED,
		INVALID_PACKAGE_NAME,
		NON_MATCHING_UID
	}
}
