package com.dalvatra.ibone;

import android.view.View;

/**
 * A click on its view calls toggleMelody on the iBone instance.
 */
final class MelodyClickListener implements View.OnClickListener {

    private iBone bone;

    MelodyClickListener(iBone bone) {
        this.bone = bone;
    }

    @Override
    public final void onClick(final View source) {
        bone.toggleMelody();
    }
}
