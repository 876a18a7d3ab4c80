/*
 * Displays a ranking of VoInfoRank users, each row showing the rank number, avatar, name and water
 * value. setItems copies the list and triggers a redraw. Ranks 1, 2 and 3 get their own text
 * colour and head background, while other ranks get a plain colour and no background. The water
 * value is shown in ml or oz depending on the "unit_weight_choose" integer, which is read from
 * CacheStore for each row.
 */
package com.welnovik.heydo.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.vo.VoInfoRank;
import com.welnovik.heydo.tools.BitmapLoader;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.JidUtils;
import com.welnovik.heydo.tools.ViewFinder;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class TrophyRankAdapter extends BaseAdapter {
    private final static String TAG = "AdapterRank";
    List<VoInfoRank> items;
    private LayoutInflater inflater;
    private Context context;
    private CacheStore settings;

    public TrophyRankAdapter(Context context, Handler handler) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        settings = new CacheStore(context);
    }

    public void setItems(List<VoInfoRank> items) {
        // This is a shallow copy; row order follows the given list, while the rank shown comes
        // from each item.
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
            arg1 = inflater.inflate(R.layout.dark_fragment_trophy_item, null);
        }
        TextView rankTv = (TextView) ViewFinder.findCachedView(arg1, R.id.fragment_trophy_tv_rank);
        CircleImageView headImg = (CircleImageView) ViewFinder.findCachedView(arg1, R.id.fragment_trophy_tv_head);
        TextView nameTv = (TextView) ViewFinder.findCachedView(arg1, R.id.fragment_trophy_tv_name);
        TextView waterTv = (TextView) ViewFinder.findCachedView(arg1, R.id.fragment_trophy_tv_waterV);
        ImageView headBack = (ImageView) ViewFinder.findCachedView(arg1, R.id.fragment_trophy_head_back);

        VoInfoRank user = items.get(arg0);
        BitmapLoader.getInstance().displayImageWithTask(user.getName() + "@" + XmppManager.getServerName(), headImg);

        if (user.getRank() == 1) {
            rankTv.setTextColor(context.getResources().getColor(R.color.new_friend_first));
            headBack.setImageResource(R.drawable.friend_frist_head_bg);
        } else if (user.getRank() == 2) {
            rankTv.setTextColor(context.getResources().getColor(R.color.new_friend_sec));
            headBack.setImageResource(R.drawable.friend_second_head_bg);
        } else if (user.getRank() == 3) {
            rankTv.setTextColor(context.getResources().getColor(R.color.new_friend_third));
            headBack.setImageResource(R.drawable.friend_third_head_bg);
        } else {
            rankTv.setTextColor(context.getResources().getColor(R.color.new_droplet_text_color));
            // Resource id 0 clears the background, so a reused row that showed a top-three rank
            // loses it.
            headBack.setImageResource(0);
        }

        // Concatenating with "" turns the int into text, so 4 becomes "4". Passing the int
        // straight to setText would treat it as a string resource id.
        rankTv.setText(user.getRank() + "");
        // The show name is used when it is not null, otherwise the name; either one passes through
        // JidUtils.removeServerPart.
        nameTv.setText(user.getShowName() == null ? JidUtils.removeServerPart(user.getName()) : JidUtils.removeServerPart(user.getShowName()));
        // A setting of 0 shows the raw value followed by "ml". Any other setting shows
        // CommonUtils.toScaledPercent of the value, with trailing zeros stripped, followed by
        // "oz".
        if (settings.getInt("unit_weight_choose") == 0) {
            waterTv.setText(user.getWaterValue() + "ml");
        } else {
            waterTv.setText(CommonUtils.stripTrailingZeros(CommonUtils.toScaledPercent(user.getWaterValue())) + "oz");
        }

        return arg1;
    }
}
