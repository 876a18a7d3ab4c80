// Stand-in for SwipeRecyclerView 1.0 (com.yanzhenjie:recyclerview-swipe:1.0.x), not the real library:
// told by SwipeMenuRecyclerView's ItemTouchHelper when a long-press drag moves an item.
package com.yanzhenjie.recyclerview.swipe.touch;

public interface OnItemMoveListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
