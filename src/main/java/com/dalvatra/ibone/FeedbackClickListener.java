/*
 * Click handler that composes a feedback email. It reads the app's versionName, builds a body of
 * prompts plus a block describing the user's setup, and hands the body to FlipActivity.sendEmail
 * with a fixed recipient and two fixed title strings.
 */
package com.dalvatra.ibone;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

final class FeedbackClickListener implements View.OnClickListener {
	
	private FlipActivity activity;
	
	FeedbackClickListener(FlipActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		String versionNumber = "";
		try {
			// If the lookup fails, the version line shows only its prefix.
			versionNumber = activity.activityContext.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		
		// The ID line joins the fourth dash-separated part of the installation id with the fifth
		// part of the device UUID. For a UUID such as 123e4567-e89b-12d3-a456-426614174000, that
		// fifth part is 426614174000. An installation id with fewer than four parts makes
		// split(...)[3] throw ArrayIndexOutOfBoundsException.
		String feedbackQuestions = "Please enter your feedback here:" 
									+ "\n========================\n\n\n\n\n\n"
									+ "Help us improve iBone:\n"
									+ "1. How is the response of the sound?  (on a scale of 1 to 10: 1 = "
									+ "\"Terrible, extremely slow\", 10 = \"Amazing, instantaneous\")\n\n"
									+ "2. Any problems?\n\n"
									+ "3. Anything you'd like us to add?\n\n\n"
									+ "My setup:\n"
									+ "iBone v" + versionNumber + "\n"
									+ "Android OS v" + Build.VERSION.RELEASE + "\n"
									+ Build.BRAND + " " + Build.MODEL + "\n"
									+ "iBone ID: " + InstallationId.getInstallationId(activity.activityContext).split("-")[3] + "-" + DeviceIdGenerator.getDeviceUuid(activity.activityContext).split("-")[4]
									+ "\n========================\n\n";
		FlipActivity.sendEmail(activity.activityContext, new String[] {"feedback@musicapp.example"}, "Send Feedback", "iBone for Android Feedback", feedbackQuestions);
	}
}
