/*
 * Adapter for a swipe-menu RecyclerView that lists string options and colors each one from boolean
 * flags in a preference store. The library calls onCreateContentView for the row layout and passes
 * the wrapped view to onCompatCreateViewHolder, which builds an ItemViewHolder, and
 * onBindViewHolder hands each row to bindItem. Taps on a row reach the shared ItemClickListener
 * with the row's adapter position.
 */
package com.welnovik.heydo.swipelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.CacheStore;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class SwipeListAdapter extends SwipeMenuAdapter
{
    private List<String>     items;
    private CacheStore prefs;
    private ItemClickListener clickListener;
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View realContentView, int viewType)
    {
        return createItemHolder(realContentView, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((ItemViewHolder) holder, position);
    }

    public SwipeListAdapter(List<String> items, CacheStore prefs,Context context)
    {
        this.items = items;
        this.prefs = prefs;
        this.context = context;
    }

    /**
     * Only stored here; rows pick it up the next time bindItem runs for them, so rows already
     * bound keep the old listener until they are rebound.
     */
    public void setClickListener(ItemClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.swaplistview_item, parent, false);
    }

    public ItemViewHolder createItemHolder(View realContentView, int viewType)
    {
        return new ItemViewHolder(realContentView);
    }

    /**
     * Shows the item text; options that are not chosen use the alternate text color.
     *
     * @param holder   the ItemViewHolder instance.
     * @param position the RecyclerView Item position.
     */
    public void bindItem(ItemViewHolder holder, int position)
    {
        holder.setLabel(items.get(position));
        // Assigned on every bind because holders are reused across positions.
        holder.setClickListener(clickListener);
        TextView tx = holder.label;
        // With the auto-choose flag set, every option uses the alternate color. Otherwise each of
        // the four custom labels uses it when its own flag is false, and any other text uses the
        // normal color. Every branch sets a color, so a recycled holder never keeps the color of
        // its previous item, and matching is by label text, so items with the same text get the
        // same color.
        if(prefs.getBoolean("is_system_auto_choose")){
            tx.setTextColor(context.getResources().getColor(R.color.new_droplet_text_color2));
        }else{
           if(context.getString(R.string.custom_main).equals(items.get(position))&& !prefs.getBoolean("is_desktop_choose")){
                Log.i("activityCustom",tx.getText().toString()+prefs.getBoolean("is_desktop_choose"));
                tx.setTextColor(context.getResources().getColor(R.color.new_droplet_text_color2));
            }else if(context.getString(R.string.custom_one).equals(items.get(position))&& !prefs.getBoolean("is_drink_choose")){
                Log.i("activityCustom",tx.getText().toString()+prefs.getBoolean("is_drink_choose"));
                tx.setTextColor(context.getResources().getColor(R.color.new_droplet_text_color2));
            }else if(context.getString(R.string.custom_two).equals(items.get(position))&& !prefs.getBoolean("is_water_temp_choose")){
                Log.i("activityCustom",tx.getText().toString()+prefs.getBoolean("is_water_temp_choose"));
                tx.setTextColor(context.getResources().getColor(R.color.new_droplet_text_color2));
            }else if(context.getString(R.string.custom_three).equals(items.get(position))&& !prefs.getBoolean("is_water_ppm_choose")){
                Log.i("activityCustom",tx.getText().toString()+prefs.getBoolean("is_water_ppm_choose"));
                tx.setTextColor(context.getResources().getColor(R.color.new_droplet_text_color2));
            }else{
               tx.setTextColor(context.getResources().getColor(R.color.new_droplet_text_color));
           }
        }
    }

    /**
     * The Item ViewHolder.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        /**
         * Text view inside the inflated row; bindItem reads it directly to set the color.
         */
        TextView      label;
        ItemClickListener clickListener;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            // The whole row takes the click, not just the label.
            itemView.setOnClickListener(this);
            label = (TextView) itemView.findViewById(R.id.custom_ui_item_tv);
        }

        public void setClickListener(ItemClickListener clickListener)
        {
            this.clickListener = clickListener;
        }

        public void setLabel(String label)
        {
            this.label.setText(label);
        }

        @Override
        public void onClick(View view)
        {
            if (this.clickListener != null)
            {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row was removed
                // before the click was handled, so listeners should check for it before indexing.
                clickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
