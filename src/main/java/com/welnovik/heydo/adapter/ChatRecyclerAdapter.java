/*
 * Binds chat-row maps for a swipe-menu RecyclerView and can color every case-insensitive
 * occurrence of a search keyword in the message text. onCreateContentView inflates the row layout,
 * onCompatCreateViewHolder wraps that view in a ChatViewHolder, and onBindViewHolder hands the
 * holder to bindViewData. Each bind also passes the current ItemClickListener to the holder, which
 * reports the clicked adapter position. Name, avatar and time are resolved from the map the same
 * way for every row, with "heydo" as the one special-cased name.
 */
package com.welnovik.heydo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.swipelist.ItemClickListener;
import com.welnovik.heydo.tools.BitmapLoader;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.JidUtils;
import com.welnovik.heydo.view.CircleImageView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatRecyclerAdapter extends com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter {

    /**
     * VIEW_TYPE_DOUHUA selects the holder branch that looks up only chatRlDouhua;
     * onCreateChatViewHolder always passes VIEW_TYPE_NORMAL.
     */
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_DOUHUA = 2;

    private Context context;
    private CacheStore appConfig;
    private ItemClickListener listener;

    private List<HashMap<String, String>> items;

    /**
     * Off by default; when on, bindViewData rebuilds the spans from keyword on every bind.
     */
    private boolean highlightEnabled = false;
    private String keyword;

    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View view, int viewType) {
        return onCreateChatViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindChatViewHolder((ChatViewHolder) holder, position);
    }

    public ChatRecyclerAdapter(Context context){
        this.context = context;
        appConfig = CacheStore.getInstance(context);
    }

    /**
     * 设置所有item数据
     */
    public void setItems(List<HashMap<String, String >> items) {
        // A fresh copy, so changes to the caller's list are not shown until setItems is called
        // again.
        this.items = new ArrayList<HashMap<String, String >>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 获取所有item数据
     */
    public List<HashMap<String, String >> getItems() {
        // Returns the adapter's own list, so edits to it or its maps appear on the next bind
        // without any notification.
        return this.items;
    }

    /**
     * 为item设置点击事件监听接口
     */
    public void setOnItemClickListener(ItemClickListener listener){
        this.listener = listener;
    }

    /**
     * 根据点击的item的position返回对应item项的所有数据
     */
    public HashMap<String, String> getItem(int position) {
        return items.get(position);
    }



    @Override
    public int getItemCount() {
        return items==null ? 0 : items.size();
    }


    // 创建列表项的内容视图
    @Override
    public View onCreateContentView(ViewGroup parent, final int viewType) {
        // Inflated against the parent with attachToRoot false, so layout params come from the
        // parent while the RecyclerView does the attaching.
        return LayoutInflater.from(parent.getContext()).
                inflate(R.layout.dark_fra_chat_hitem, parent, false);
    }

    public ChatViewHolder onCreateChatViewHolder(View contentView, int viewType) {
        // The viewType argument is ignored, so every holder gets the normal row views and a click
        // handler.
        return new ChatViewHolder(contentView, VIEW_TYPE_NORMAL);
    }


    public void onBindChatViewHolder(ChatViewHolder holder, final int position) {

        // 装载数据
        bindViewData(holder, position);

    }

    private void bindViewData(ChatViewHolder holder, int position){
        // Set on every bind, so holders created before setOnItemClickListener still pick up the
        // current listener.
        holder.setClickListener(listener);
        HashMap<String, String> map = items.get(position);

        String jid=JidUtils.removeResourceSuffix(map.get("a0102"));
        String nickname=map.get("a0502");
        String remark=map.get("a0302");
        // Fallback name from the "a0102" value with suffix and server part removed; a remark wins
        // when present and not equal to that value, then a nickname.
        String name=JidUtils.removeServerPart(jid);

        // 设置好友头像和名字
        if (remark!=null&&remark.length()>0&&!remark.equals(jid)){ // 先看是否有备注名称
            name=remark;
        }
        else if (nickname!=null&&nickname.length()>0){ // 其次使用服务器昵称
            name=nickname;
        }

        // Reset before branching, because a recycled holder that last showed "heydo" would keep
        // the purple color.
        holder.nameTv.setTextColor(Color.rgb(142, 142, 147));

        if (name.equals("heydo")){
            holder.nameTv.setText(context.getString(R.string.douhua_nickname));
            holder.nameTv.setTextColor(Color.rgb(160, 155, 244));
            holder.headIv.setImageResource(R.drawable.douhua);
        }
        else{  // 其他好友
            BitmapLoader.getInstance().displayImageWithTask(jid, holder.headIv);
            holder.nameTv.setText(name);
        }

        // 设置聊天信息
        String msgStr = map.get("a0103");

        // Searches a copy of the original text without regard to case and colors the same offsets
        // in the original text. The keyword must already be lowercase, and it must not be null
        // while highlighting is on.
        if (highlightEnabled) {
            SpannableString strSpan = new SpannableString(msgStr); //原始文本
            SpannableString strSpan1 = new SpannableString(msgStr); //用于匹配的文本,忽略大小写
            // Pattern.quote makes the keyword literal, so "." or "*" match only themselves; for
            // example keyword "hi" in "Hi there, HI" colors offsets 0 to 2 and 10 to 12.
            Pattern pt = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            Matcher mc = pt.matcher(strSpan1);
            while (mc.find()) {
                int start = mc.start();
                int end = mc.end();
                strSpan.setSpan(new ForegroundColorSpan(
                        context.getResources().getColor(R.color.new_main_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // matches() resets the matcher and tests the whole message, so it succeeds only when
            // the message is just the keyword ignoring case, and then colors 0 to the keyword
            // length once more.
            if (mc.matches()) {
                strSpan.setSpan(new ForegroundColorSpan(
                        context.getResources().getColor(R.color.new_main_color)), 0, keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.msgTv.setText(strSpan);
        } else {
            holder.msgTv.setText(msgStr);
        }

        // 设置时间
        String time=map.get("a0106");
        long t = 0;
        if (time!=null){
            try {
                t = Long.parseLong(time);
            } catch (NumberFormatException e) {
            }
        }
        // Missing, unparseable, zero or negative times fall back to the current time.
        if (t<1){
            t=System.currentTimeMillis();
        }
        Date date = new Date(t);
        holder.timeTv.setText(CommonUtils.formatRelativeDate(context, date));

        // 设置未读提示
        long tip=0;
        try {
            // A null value also throws NumberFormatException from Long.parseLong, leaving tip at
            // 0.
            tip=Long.parseLong(map.get("a0105"));
        } catch (NumberFormatException e) {
        }

        // Here the count only decides visibility: positive shows the badge, zero or negative hides
        // it; the text of tipTv is not written in this method.
        if (tip>99l){
            tip=99l;
        }
        if (tip>0){
            holder.tipTv.setVisibility(View.VISIBLE);
        }
        else{
            holder.tipTv.setVisibility(View.GONE);
        }
    }

    /**
     * Views are found once per holder; in the normal branch the whole row is the click target.
     */
    static class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tipTv,msgTv,timeTv;
        TextView nameTv;
        CircleImageView headIv;
        RelativeLayout douhuaLayout;
        ItemClickListener clickListener;

        int viewType;

        public ChatViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;

            if (viewType==VIEW_TYPE_DOUHUA){
                douhuaLayout=(RelativeLayout)itemView.findViewById(R.id.chatRlDouhua);
            }
            else{
                itemView.setOnClickListener(this);
                nameTv=(TextView)itemView.findViewById(R.id.chatNameTv);
                msgTv=(TextView)itemView.findViewById(R.id.chatMsgTv);
                timeTv=(TextView)itemView.findViewById(R.id.chatTimeTv);
                tipTv=(TextView)itemView.findViewById(R.id.chatTip);
                headIv =(CircleImageView)itemView.findViewById(R.id.chatHeadIv);
            }
        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null){
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
                // removed or before layout; the listener receives that value unchanged.
                clickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Leaves keyword untouched, so enabling relies on a keyword set earlier through setHighlight;
     * visible rows change only when they are rebound.
     */
    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    public void setHighlight(boolean enabled, String keyword) {
        this.highlightEnabled = enabled;
        this.keyword = keyword;
    }

}
