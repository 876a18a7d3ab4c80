package com.welnovik.heydo.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps the content of a view above the soft keyboard. With a translucent status bar the window
 * is not resized for the keyboard, so the part of the view the keyboard covers is given to it as
 * bottom padding instead.
 */
public class SoftInputHelper {
    private Activity activity;
    private View root;
    private boolean attached;

    public SoftInputHelper(Activity activity, View root) {
        this.activity = activity;
        this.root = root;
    }

    /**
     * Starts following the keyboard. Only the first call registers; later calls do nothing.
     */
    public void attach() {
        if (attached) {
            return;
        }
        attached = true;
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustPadding();
            }
        });
        adjustPadding();
    }

    private void adjustPadding() {
        Rect visible = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        root.getLocationOnScreen(location);
        // Padding does not move the view's own bounds, so this stays the same while the
        // keyboard is up and the listener does not feed back on itself.
        int covered = Math.max(0, location[1] + root.getHeight() - visible.bottom);
        if (covered != root.getPaddingBottom()) {
            root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), covered);
        }
    }
}
