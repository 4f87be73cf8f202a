/*
 * Orders songs alphabetically by title, ignoring case; both arguments must be Song instances, or
 * the cast throws ClassCastException.
 */
package com.dalvatra.ibone;

import java.util.Comparator;

final class SongListTitleComparator implements Comparator<Object> {
    private iBone owner;

    SongListTitleComparator(iBone owner) {
		this.owner = owner;
	}

	@Override
	public final int compare(Object first, Object second) {
		return ((Song) first).getTitle().compareToIgnoreCase(((Song) second).getTitle());
	}
}
