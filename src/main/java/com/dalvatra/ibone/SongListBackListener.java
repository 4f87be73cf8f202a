/*
 * Hides the song list on the iBone instance whenever its view is clicked.
 */
package com.dalvatra.ibone;

import android.view.View;

final class SongListBackListener implements View.OnClickListener {

    private iBone bone;

    SongListBackListener(iBone bone) {
        this.bone = bone;
    }

    @Override
    public final void onClick(final View source) {
        bone.hideSongList();
    }
}
