package com.dalvatra.ibone;

import android.view.View;

/**
 * The options (cog) button opens the options screen.
 */
final class OptionsButtonListener implements View.OnClickListener {

    private iBone bone;

    OptionsButtonListener(iBone bone) {
        this.bone = bone;
    }

    @Override
    public final void onClick(final View source) {
        bone.showOptions();
    }
}
