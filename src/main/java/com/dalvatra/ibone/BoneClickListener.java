package com.dalvatra.ibone;

import android.view.View;

/**
 * Any click on its view calls hideSongList on the iBone instance.
 */
final class BoneClickListener implements View.OnClickListener {

    private iBone bone;

    BoneClickListener(iBone bone) {
        this.bone = bone;
    }

    @Override
    public final void onClick(final View source) {
        bone.hideSongList();
    }
}
