package com.dalvatra.ibone;

import android.widget.CompoundButton;

/**
 * Listener for notifying the grid bone when the checkbox is clicked.
 *
 */
final class DisplayCheckListener implements CompoundButton.OnCheckedChangeListener {
	private DisplaySettingsActivity activity;
	
	DisplayCheckListener(DisplaySettingsActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Hide or show the grid bone.
	 */
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
		BoneGridView grid = (BoneGridView)activity.gridView;
		grid.setGridOnTop(isChecked);
	}
}
