package com.welnovik.heydo.tools;

import android.util.SparseArray;
import android.view.View;

/**
 * View holder for adapter rows: the children found in a row are kept in a SparseArray stored as
 * the row's tag, so a recycled row looks each id up with findViewById only once.
 */
public class ViewFinder {

    private ViewFinder() {
    }

    /**
     * The row's tag is taken over for the cache, so callers must not set a tag of their own.
     */
    @SuppressWarnings("unchecked")
    public static View findCachedView(View convertView, int id) {
        SparseArray<View> views = (SparseArray<View>) convertView.getTag();
        if (views == null) {
            views = new SparseArray<View>();
            convertView.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            views.put(id, child);
        }
        return child;
    }
}
