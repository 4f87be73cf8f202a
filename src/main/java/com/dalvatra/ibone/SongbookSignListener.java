/*
 * Click handler, like OptionsSignListener, that hands the clicked view to the owning iBone's
 * dismissSign.
 */
package com.dalvatra.ibone;

import android.view.View;

final class SongbookSignListener implements View.OnClickListener {
    private iBone owner;

    SongbookSignListener(iBone owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		this.owner.dismissSign(v);
	}
}
