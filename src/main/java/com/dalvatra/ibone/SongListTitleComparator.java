package com.dalvatra.ibone;

import java.util.Comparator;

final class SongListTitleComparator implements Comparator<Object> {
    private iBone owner;

    SongListTitleComparator(iBone owner) {
		this.owner = owner;
	}

	@Override
	public final int compare(Object object, Object object2) {
		return ((Song) object).getTitle().compareToIgnoreCase(((Song) object2).getTitle());
	}
}
