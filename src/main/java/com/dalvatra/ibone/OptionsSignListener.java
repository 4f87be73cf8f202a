/*
 * Click handler that passes the clicked view itself to the owning iBone's dismissSign.
 */
package com.dalvatra.ibone;

import android.view.View;

final class OptionsSignListener implements View.OnClickListener {
    private iBone owner;

    OptionsSignListener(iBone owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		this.owner.dismissSign(v);
	}
}
