/*
 * Handles taps on song list children. Group 0 opens the songbook. In any other group, the tapped
 * song is selected, its title goes on the song button, it plays, and the list hides.
 */
package com.dalvatra.ibone;

import android.view.View;
import android.widget.ExpandableListView;

final class SongChildClickListener implements ExpandableListView.OnChildClickListener {
    private iBone owner;

    SongChildClickListener(iBone owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onChildClick(ExpandableListView parent, View view, int groupNum, int songNum, long childId) {
		if (groupNum == 0) {
            this.owner.showSongbook();
        } else {
			// songNum indexes songList directly, whatever groupNum is.
			this.owner.currentSong = (Song) this.owner.songList.get(songNum);
			this.owner.songButton.setText(this.owner.currentSong.getTitle());
			this.owner.playSong();
			this.owner.hideSongList();
		}
		return true;
	}
}
