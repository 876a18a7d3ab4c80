/*
 * Turns a list of string maps into chat rows for a ListView: setItems copies the maps and redraws,
 * and getView fills one row per map. Each row shows a name taken from the "a0302", "a0502" or
 * "a0102" values, an avatar, the "a0103" text, a relative time from "a0106" and an unread badge
 * from "a0105". A row whose name resolves to "heydo" gets a fixed string, color and drawable
 * instead of a loaded avatar. Rows are reused through convertView, so every field a bind touches
 * is set again on each path.
 */
package com.welnovik.heydo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.BitmapLoader;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.JidUtils;
import com.welnovik.heydo.tools.ViewFinder;
import com.welnovik.heydo.view.CircleImageView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {

    Context context;
    /**
     * Private copy made by setItems; null until setItems is first called, which getCount reports
     * as zero rows.
     */
    List<HashMap<String, String>> items;
    DisplayMetrics displayMetrics ;

    public ChatListAdapter(Context context){
        this.context=context;
    }

    public void setItems(List<HashMap<String,String>> items){
        // Copying into a new list means later changes to the caller's list do not alter the rows
        // until setItems runs again; the maps themselves are shared.
        this.items=new ArrayList<HashMap<String, String>>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<HashMap<String, String>> getItems(){
        return this.items;
    }

    @Override
    public int getCount() {

        return items==null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView==null){
            // Inflated once without a parent and then reused, so anything not set below keeps the
            // value from the row's previous bind.
            convertView=LayoutInflater.from(context).inflate(R.layout.dark_fra_chat_hitem, null);
        }

        CircleImageView headIv=(CircleImageView)ViewFinder.findCachedView(convertView, R.id.chatHeadIv);
        TextView msgTv=(TextView)ViewFinder.findCachedView(convertView, R.id.chatMsgTv);
        TextView timeTv=(TextView)ViewFinder.findCachedView(convertView, R.id.chatTimeTv);
        TextView nameTv=(TextView)ViewFinder.findCachedView(convertView, R.id.chatNameTv);
        TextView tipTv=(TextView)ViewFinder.findCachedView(convertView, R.id.chatTip);

        HashMap<String, String> map=items.get(position);

        String jid=JidUtils.removeResourceSuffix(map.get("a0102"));
        String nickname=map.get("a0502");
        String remark=map.get("a0302");
        // Fallback name: the "a0102" value with its resource suffix and then server part stripped;
        // replaced below when a usable remark or nickname exists.
        String name=JidUtils.removeServerPart(jid);

        // 设置好友头像和名字
        if (remark!=null&&remark.length()>0&&!remark.equals(jid)){ // 先看是否有备注名称
            name=remark;
        }
        else if (nickname!=null&&nickname.length()>0){ // 其次使用服务器昵称
            name=nickname;
        }
        
        // Reset to gray before branching, because a reused row that last showed "heydo" would
        // otherwise keep the purple color.
        nameTv.setTextColor(Color.rgb(142, 142, 147));
        if (name.equals("heydo")){
            nameTv.setText(context.getString(R.string.douhua_nickname));
            nameTv.setTextColor(Color.rgb(160, 155, 244));
            headIv.setImageResource(R.drawable.douhua);
        }
        else{  // 其他好友
            BitmapLoader.getInstance().displayImageWithTask(jid, headIv);
            nameTv.setText(name);
        }

        // 设置聊天信息
        msgTv.setText(map.get("a0103"));

        // 设置时间
        String time=map.get("a0106");
        long t = 0;
        if (time!=null){
            try {
                t = Long.parseLong(time);
            } catch (NumberFormatException e) {
            }
        }
        // Missing, unparseable, zero or negative times all fall back to now; for example "abc"
        // leaves t at 0, so the row shows the current time.
        if (t<1){
            t=System.currentTimeMillis();
        }
        Date date = new Date(t);
        timeTv.setText(CommonUtils.formatRelativeDate(context, date));

        // 设置未读提示数字
        long tip=0;
        try {
            // Long.parseLong also throws NumberFormatException for a null value, so an absent
            // count becomes 0.
            tip=Long.parseLong(map.get("a0105"));
        } catch (NumberFormatException e) {
        }


        // Clamps the count, so 250 shows as 99; zero or negative counts hide the badge below.
        if (tip>99l){
            tip=99l;
        }
        tipTv.setText(tip+"");
        if (tip>0){
            tipTv.setVisibility(View.VISIBLE);
        }
        else{
            tipTv.setVisibility(View.GONE);
        }

        return convertView;
    }

}
