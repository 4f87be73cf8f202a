package com.dalvatra.ibone;

import android.view.View;

final class ViewClickListener implements View.OnClickListener {
    private iBone owner;

    ViewClickListener(iBone owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		this.owner.dismissSign(v);
	}
}
