// Stand-in for SwipeRecyclerView 1.0 (com.yanzhenjie:recyclerview-swipe:1.0.x), not the real library:
// wraps each item's content view together with the menu views built from the SwipeMenuCreator
// of the SwipeMenuRecyclerView it is attached to.
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    /** realContentView is the content view, wrapped together with its menus when there are any. */
    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = onCreateContentView(parent, viewType);
        SwipeMenuRecyclerView recyclerView = parent instanceof SwipeMenuRecyclerView ? (SwipeMenuRecyclerView) parent : null;
        if (recyclerView == null || recyclerView.menuCreator == null) {
            return onCompatCreateViewHolder(contentView, viewType);
        }
        SwipeMenu leftMenu = new SwipeMenu();
        SwipeMenu rightMenu = new SwipeMenu();
        recyclerView.menuCreator.onCreateMenu(leftMenu, rightMenu, viewType);
        if (leftMenu.items.isEmpty() && rightMenu.items.isEmpty()) {
            return onCompatCreateViewHolder(contentView, viewType);
        }
        SwipeMenuLayout layout = new SwipeMenuLayout(recyclerView, contentView, leftMenu, rightMenu);
        VH holder = onCompatCreateViewHolder(layout, viewType);
        layout.holder = holder;
        return holder;
    }

    @Override
    public void onViewRecycled(VH holder) {
        if (holder.itemView instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) holder.itemView).closeMenuNow();
        }
    }
}
