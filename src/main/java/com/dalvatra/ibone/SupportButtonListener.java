/*
 * Dialog button handler for iBone that opens a prefilled support e-mail through
 * FlipActivity.sendEmail, with a subject built from the app_name string resource.
 */
package com.dalvatra.ibone;

import android.content.DialogInterface;
import android.os.Build;

final class SupportButtonListener implements DialogInterface.OnClickListener {
	private iBone owner;

	SupportButtonListener(iBone owner) {
		this.owner = owner;
	}

	/**
	 * Offers a support e-mail about the licence to the feedback address.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		String appName = owner.getString(R.string.app_name);
		// The blank lines leave room for the user's text above the setup details, which give the
		// app name, its package, the Android release, and the device brand and model.
		String supportText = "Please describe your licence problem here:"
								+ "\n========================\n\n\n\n\n\n"
								+ "My setup:\n"
								+ appName + " (" + owner.getPackageName() + ")\n"
								+ "Android OS v" + Build.VERSION.RELEASE + "\n"
								+ Build.BRAND + " " + Build.MODEL
								+ "\n========================\n\n";
		FlipActivity.sendEmail(owner, new String[] {"feedback@musicapp.example"}, "Contact Support", appName + " for Android Support", supportText);
	}
}
