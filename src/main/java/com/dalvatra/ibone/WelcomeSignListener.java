/*
 * Forwards each click to the owning iBone's dismissSign, passing along the clicked view.
 */
package com.dalvatra.ibone;

import android.view.View;

final class WelcomeSignListener implements View.OnClickListener {
    private iBone owner;

    WelcomeSignListener(iBone owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		this.owner.dismissSign(v);
	}
}
