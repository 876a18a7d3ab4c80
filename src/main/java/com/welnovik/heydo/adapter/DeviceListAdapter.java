/*
 * Lists found devices, one row per DeviceItem, showing its name, MAC text and a type label.
 * setItems copies the given list and triggers a redraw; before that call the list is empty. Rows
 * are inflated only when no reusable view is passed in, and their text views are fetched through
 * ViewFinder.
 */
package com.welnovik.heydo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.profile.DeviceItem;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    private final static String TAG = "AdapterRank";
    List<DeviceItem> items;
    private LayoutInflater inflater;
    private Context context;
    private CacheStore settings;

    public DeviceListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        settings = new CacheStore(context);
    }

    public void setItems(List<DeviceItem> items) {
        // This is a shallow copy: order and size stay fixed until the next setItems call, but the
        // DeviceItem objects are shared.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int arg0) {

        return items == null ? null : items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {

        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {

        if (arg1 == null) {
            arg1 = inflater.inflate(R.layout.search_device_item, null);
        }
        TextView nameTv = (TextView) ViewFinder.findCachedView(arg1, R.id.ble_name);
        TextView macTv = (TextView) ViewFinder.findCachedView(arg1, R.id.ble_mac);
        TextView typeTv = (TextView) ViewFinder.findCachedView(arg1, R.id.ble_style);

        nameTv.setText(items.get(arg0).getName());
        macTv.setText(items.get(arg0).getMac());
        // Type codes 0, 1 and 2 map to three string resources. Any other code clears the label, so
        // a reused row never shows the previous device's type.
        if (items.get(arg0).getType() == 0) {
            typeTv.setText(context.getString(R.string.search_device_s1));
        } else if (items.get(arg0).getType() == 1) {
            typeTv.setText(context.getString(R.string.search_device_c1));
        } else if (items.get(arg0).getType() == 2) {
            typeTv.setText(context.getString(R.string.search_device_s1_s));
        } else {
            typeTv.setText("");
        }

        return arg1;
    }


}
