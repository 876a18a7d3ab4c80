// Stand-in for SwipeRecyclerView 1.0 (com.yanzhenjie:recyclerview-swipe:1.0.x), not the real library.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResCompat {
    private ResCompat() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId, context.getTheme());
    }
}
