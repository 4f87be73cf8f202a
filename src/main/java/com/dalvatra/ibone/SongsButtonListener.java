package com.dalvatra.ibone;

import android.view.View;

/**
 * The songs icon in the info panel's notch fades the info panel in or out.
 */
final class SongsButtonListener implements View.OnClickListener {

    private iBone bone;

    SongsButtonListener(iBone bone) {
        this.bone = bone;
    }

    @Override
    public final void onClick(final View source) {
        bone.toggleInfoPanel();
    }
}
