/*
 * Shows a grid with one image per DrinkRecord, loaded through Universal Image Loader with the
 * record's date field as the image URI. The list is held by reference, so after the caller changes
 * it, notifyDataSetChanged is needed to redraw.
 */
package com.welnovik.heydo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnovik.heydo.R;
import com.welnovik.heydo.data.DrinkRecord;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private List<DrinkRecord> items;
    private Context context;
    private DisplayImageOptions displayOptions;

    public ImageGridAdapter(Context context,List<DrinkRecord> items) {
        this.context=context;
        // Must not be null, since getCount calls size() on it directly.
        this.items=items;
        initOptions();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of the record; the row id below is the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_test2, parent, false);
            holder = new ImageViewHolder();
            holder.imageIv = (ImageView)convertView.findViewById(R.id.img_choose);
            // The holder is stored as the tag so reused cells skip findViewById.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ImageViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(items.get(position).date,holder.imageIv,displayOptions);

        return convertView;
    }

    class ImageViewHolder{
        ImageView imageIv;
    }

    private void initOptions() {
        DisplayImageOptions.Builder builder=new DisplayImageOptions.Builder();
        // Caches loaded images in memory and on disk, so a cell scrolled back into view does not
        // fetch its source again.
        displayOptions=builder.cacheInMemory(true).cacheOnDisk(true).build();;
    }


}
