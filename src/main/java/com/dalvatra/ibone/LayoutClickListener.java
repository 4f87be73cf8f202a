package com.dalvatra.ibone;

import android.view.View;

final class LayoutClickListener implements View.OnClickListener {
    private iBone owner;

    LayoutClickListener(iBone owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		this.owner.dismissSign(v);
	}
}
