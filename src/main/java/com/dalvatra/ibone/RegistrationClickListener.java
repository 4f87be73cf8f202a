/*
 * Starts a registration email on tap. It builds a one-entry recipient array and passes it, with
 * fixed text arguments, to FlipActivity.sendEmail using the activity's context.
 */
package com.dalvatra.ibone;

import android.view.View;

final class RegistrationClickListener implements View.OnClickListener {
	private FlipActivity activity;

	RegistrationClickListener(FlipActivity flipActivity) {
		activity = flipActivity;
	}

	public final void onClick(View view) {
		String[] emails = new String[1];
		emails[0] = "register@mail.example";
		FlipActivity
				.sendEmail(activity.activityContext, emails,
						"iBone registration", "iBone for Android registration",
						"Please register me for exclusive news and promotions.");
	}
}
