/*
 * Shows group titles in a swipe-menu RecyclerView and marks with an icon the row whose title
 * equals the selected title. onCompatCreateViewHolder wraps each content view from
 * onCreateContentView in a GroupViewHolder. onBindViewHolder hands that holder the click listener
 * and its title, and clicks report the holder's adapter position. setSelectedTitle must be called
 * before rows are bound, and getSelectedPosition reports a position recorded during binding.
 */
package com.welnovik.heydo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.swipelist.ItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class GroupAdapter extends SwipeMenuAdapter {
    private final static String TAG = "AdapterGroup";
    private List<String> titles;
    private String selectedTitle;
    private int selectedPosition;
    private ItemClickListener listener;
    LayoutInflater inflater;

    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View view, int i) {
        return (RecyclerView.ViewHolder) newViewHolder(view,i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GroupViewHolder) holder, position);

    }

    public void setTitles(List<String> titles)
    {
        // The list is kept as given, not copied, so the count and titles read the caller's list
        // directly.
        this.titles = titles;
        notifyDataSetChanged();
    }

    public GroupAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does not redraw; the new mark appears only when rows are next bound, for example after
     * setTitles.
     */
    public void setSelectedTitle(String title) {
        selectedTitle = title;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public String getTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.dark_group_item, parent, false);
    }

    public GroupViewHolder newViewHolder(View view, int viewType) {
        return new GroupViewHolder(view);
    }

    public void bindItem(GroupViewHolder h, int position) {
        h.setListener(listener);
        h.title.setText(titles.get(position));
        // Clears the icon first, so a recycled holder never keeps another row's mark.
        h.icon.setImageResource(0);

        if (selectedTitle.equals(titles.get(position)) ){
                h.icon.setImageResource(R.mipmap.grouping_icon_sekected_n);
                // Set only while binding: with duplicate titles it holds whichever match was bound
                // last, and it keeps its old value if no row matches.
                selectedPosition = position;
        }
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        ImageView icon;
        ItemClickListener listener;

        public GroupViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = (TextView) itemView.findViewById(R.id.group_item_tv);
            icon = (ImageView) itemView.findViewById(R.id.group_item_img);
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if( listener != null ) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while an adapter change is
                // pending layout, and the listener receives that value as is.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
