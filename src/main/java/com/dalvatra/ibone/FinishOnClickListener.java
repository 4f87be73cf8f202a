/*
 * Dialog button listener that calls finish on the owning iBone, whichever button was pressed.
 */
package com.dalvatra.ibone;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    private iBone owner;

    FinishOnClickListener(iBone owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		this.owner.finish();
	}
}
