package com.welnovik.heydo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.welnovik.heydo.R;
import com.welnovik.heydo.data.DrinkRecord;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private List<DrinkRecord> items;
    private Context context;
    private c_2 displayOptions;

    public ImageGridAdapter(Context context,List<DrinkRecord> items) {
        this.context=context;
        // The list is held by reference, not copied. Changes made by the caller appear after
        // notifyDataSetChanged.
        this.items=items;
        initOptions();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null. Callers must read the record from their own list by position.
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
            convertView.setTag(holder);
        }
        else
        {
            holder = (ImageViewHolder) convertView.getTag();
        }

        // The record's date field is what gets passed here, with options built once and shared by
        // every cell.
        d_2.a().a(items.get(position).date,holder.imageIv,displayOptions);

        return convertView;
    }

    class ImageViewHolder{
        ImageView imageIv;
    }

    private void initOptions() {
        c_2.a_2 builder=new c_2.a_2();
        displayOptions=builder.b(true).d(true).d();;
    }


}
