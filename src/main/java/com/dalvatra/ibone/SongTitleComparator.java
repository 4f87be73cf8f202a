/*
 * Orders Song objects by title ignoring case, so "abc" comes before "Bcd"; both arguments must be
 * Songs with non-null titles.
 */
package com.dalvatra.ibone;

import java.util.Comparator;

final class SongTitleComparator implements Comparator {
	private SongbookSongPacksActivity activity;

	SongTitleComparator(SongbookSongPacksActivity songbookSongPacksActivity) {
		activity = songbookSongPacksActivity;
	}

	public final int compare(Object first, Object second) {
		Song firstSong = (Song) first;
		Song secondSong = (Song) second;
		return firstSong.getTitle().compareToIgnoreCase(secondSong.getTitle());
	}
}
