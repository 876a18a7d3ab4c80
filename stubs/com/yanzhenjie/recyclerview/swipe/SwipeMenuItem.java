// Stand-in for SwipeRecyclerView 1.0 (com.yanzhenjie:recyclerview-swipe:1.0.x), not the real library:
// one button of a swipe menu; SwipeMenuLayout turns it into a TextView.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class SwipeMenuItem {
    private final Context context;
    private int backgroundRes;
    private String text;
    private int textSize;
    int width = -2;
    int height = -1;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setBackgroundDrawable(int resId) {
        backgroundRes = resId;
        return this;
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    /** In sp. */
    public SwipeMenuItem setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    /** In px. */
    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    /** In px; -1 (the default) takes the item's height. */
    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }

    TextView createView() {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        if (backgroundRes != 0) {
            view.setBackground(ResCompat.getDrawable(context, backgroundRes));
        }
        if (text != null) {
            view.setText(text);
        }
        if (textSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        view.setClickable(true);
        return view;
    }
}
