package com.dalvatra.ibone;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
    private iBone owner;

    ButtonClickListener(iBone owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		this.owner.dismissSign(v);
	}
}
