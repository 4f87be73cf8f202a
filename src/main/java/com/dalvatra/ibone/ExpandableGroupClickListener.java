package com.dalvatra.ibone;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Lets a collapsed group expand on click, but keeps an expanded group open; the return value
 * reports whether the click was handled.
 */
final class ExpandableGroupClickListener implements ExpandableListView.OnGroupClickListener {

    private iBone bone;

    ExpandableGroupClickListener(iBone bone) {
        this.bone = bone;
    }

    @Override
    public final boolean onGroupClick(final ExpandableListView view, final View source, final int index, final long id) {
        // an expanded group consumes the click, so it is never collapsed
        return view.isGroupExpanded(index);
    }
}
