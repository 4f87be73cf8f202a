package com.dalvatra.ibone;

import java.util.Comparator;

/**
 * Orders songs by title alphabetically, ignoring case. Both arguments must be Song objects with
 * non-null titles.
 */
final class SongTitleComparator implements Comparator {
	private SongbookSongPacksActivity activity;

	SongTitleComparator(SongbookSongPacksActivity songbookSongPacksActivity) {
		activity = songbookSongPacksActivity;
		return;
	}

	/**
	 * Titles that differ only in case compare as equal, so "Blues" and "blues" keep whichever
	 * order the sort gives them.
	 */
	public final int compare(Object paramObject1, Object paramObject2) {
		Song localSong1 = (Song) paramObject1;
		Song localSong2 = (Song) paramObject2;
		return localSong1.getTitle().compareToIgnoreCase(localSong2.getTitle());
	}
}
