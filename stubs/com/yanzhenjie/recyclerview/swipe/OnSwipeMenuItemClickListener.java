// Stand-in for SwipeRecyclerView 1.0 (com.yanzhenjie:recyclerview-swipe:1.0.x), not the real library.
package com.yanzhenjie.recyclerview.swipe;

public interface OnSwipeMenuItemClickListener {
    /** direction: SwipeMenuRecyclerView.RIGHT_DIRECTION (-1) for the right menu, LEFT_DIRECTION (1) for the left one. */
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
