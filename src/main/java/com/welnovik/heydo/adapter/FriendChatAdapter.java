/*
 * Shows nearby users in the chat row layout: the distance in the time slot, the nickname or
 * username as the name, a sex icon, the signature or a fallback tip, and an avatar. setItems
 * copies the list and triggers a redraw. Rows are inflated only when none is passed in for reuse.
 */
package com.welnovik.heydo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.profile.NearbyUser;
import com.welnovik.heydo.tools.BitmapLoader;
import com.welnovik.heydo.tools.ViewFinder;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FriendChatAdapter extends BaseAdapter {
    List<NearbyUser> items;
    private LayoutInflater inflater;
    private Context context;
    private String emptyTip;

    public FriendChatAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        // Built once by joining two string resources, and shown for any user whose signature is
        // null or empty.
        emptyTip = context.getString(R.string.has_none_tip) + context.getString(R.string.actSign);
        this.context = context;
    }

    public void setItems(List<NearbyUser> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int arg0) {

        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {

        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {

        if (arg1 == null) {
            arg1 = inflater.inflate(R.layout.dark_fra_chat_hitem, null);
        }
        CircleImageView headImg = (CircleImageView) ViewFinder.findCachedView(arg1, R.id.chatHeadIv);
        TextView msgTv = (TextView) ViewFinder.findCachedView(arg1, R.id.chatMsgTv);
        TextView nameTv = (TextView) ViewFinder.findCachedView(arg1, R.id.chatNameTv);
        TextView timeTv = (TextView) ViewFinder.findCachedView(arg1, R.id.chatTimeTv);
        ImageView sexImg  = (ImageView) ViewFinder.findCachedView(arg1, R.id.fragment_chat_iv_sex);

        NearbyUser nearbyUser = items.get(arg0);

        timeTv.setText(formatDistance(nearbyUser.getDistance()));
        String name = nearbyUser.getNickname();
        nameTv.setText(name == null ? nearbyUser.getUsername() : name);

        // A null or empty value hides the icon. "f" and "m" pick the female and male images, and
        // any other value shows the icon with whatever image the reused row had.
        if (nearbyUser.getSex()!= null && !nearbyUser.getSex().equals("") )
        {
            sexImg.setVisibility(View.VISIBLE);
            if (nearbyUser.getSex().equals("f")) {
                sexImg.setImageResource(R.drawable.dark_female_3x);
            } else if (nearbyUser.getSex().equals("m")) {
                sexImg.setImageResource(R.drawable.dark_male_3x);
            }
        }else
        {
            sexImg.setVisibility(View.GONE);
        }

        nameTv.setText(nearbyUser.getNickname() == null ? nearbyUser.getUsername() : nearbyUser.getNickname() );
        msgTv.setText((nearbyUser.getSignature() == null|| nearbyUser.getSignature().equals(""))? emptyTip : nearbyUser.getSignature());

        BitmapLoader.getInstance().displayImageWithTask(nearbyUser.getUsername()+"@" + XmppManager.getServerName(), headImg);

        return arg1;
    }

    /**
     * Parses the text as a whole number and shows it in km, using integer division, only above
     * 1000. For example, "2500" gives "2km", "1000" gives "1000m" and "-5" gives "-5m". Null,
     * unparsable text and exactly "-1" all give an empty string.
     */
    private String formatDistance(String distance) {
        long nd = -1;
        try {
            nd = distance != null ? Long.parseLong(distance) : -1;
        } catch (NumberFormatException e) {

        }
        return nd != -1 ? (nd > 1000 ? (nd / 1000 + "km") : (nd + "m")) : "";
    }

}
