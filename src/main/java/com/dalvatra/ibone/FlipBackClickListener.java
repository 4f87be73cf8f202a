/*
 * Click handler that ends the given FlipActivity through sendResultAndFinish, whichever view was
 * clicked.
 */
package com.dalvatra.ibone;

import android.view.View;

final class FlipBackClickListener implements View.OnClickListener {
	private FlipActivity activity;

	FlipBackClickListener(FlipActivity flipActivity) {
		activity = flipActivity;
	}

	public final void onClick(View view) {
		activity.sendResultAndFinish();
	}
}
