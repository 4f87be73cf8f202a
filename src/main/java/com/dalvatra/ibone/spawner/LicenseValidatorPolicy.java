package com.dalvatra.ibone.spawner;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the licence server's last answer in the app's preferences, stored through the
 * obfuscator, and allows access only when that answer was licensed.
 */
public class LicenseValidatorPolicy {

	private static final String PREFS_NAME = "com.dalvatra.ibone.spawner.LicenseValidatorPolicy";
	private static final String LAST_ANSWER = "lastResponse";

	private SharedPreferences preferences;
	private LicenseKeyGenerator obfuscator;

	public LicenseValidatorPolicy(Context context, LicenseKeyGenerator obfuscator) {
		this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		this.obfuscator = obfuscator;
	}

	final void processServerResponse(int responseCode) {
		preferences.edit().putString(LAST_ANSWER, obfuscator.obfuscate(String.valueOf(responseCode))).commit();
	}

	final boolean allowAccess() {
		// Nothing stored, or data the obfuscator cannot read back, counts as no licensed answer.
		String lastAnswer = obfuscator.unobfuscate(preferences.getString(LAST_ANSWER, null));
		return String.valueOf(LicenseChecker.LICENSED).equals(lastAnswer);
	}
}
