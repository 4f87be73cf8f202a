package com.dalvatra.ibone;

import android.widget.SeekBar;

/**
 * Listener for making the grid bone's transparency adjustable.
 *
 */
final class DisplaySeekListener implements SeekBar.OnSeekBarChangeListener {
	private DisplaySettingsActivity activity;

	DisplaySeekListener(DisplaySettingsActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Tell the grid bone to display a different transparency level.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		BoneGridView grid = (BoneGridView)activity.gridView;
		grid.setGridAlpha(progress);

	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

}
