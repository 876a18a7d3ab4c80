/*
 * Displays roster entries grouped under named headers in an expandable list. setData copies the
 * group-name list and the name-to-entries map, then triggers a redraw. Group position i maps to
 * groupList.get(i), and that name keys childMap for the children. Group rows show the name. Child
 * rows show a chosen display name, a status line and an avatar, and are dimmed unless the entry is
 * online. Until setData runs, both collections are null and every count is zero.
 */
package com.welnovik.heydo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.profile.RosterEntry;
import com.welnovik.heydo.tools.BitmapLoader;
import com.welnovik.heydo.tools.JidUtils;
import com.welnovik.heydo.tools.ViewFinder;
import com.welnovik.heydo.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactExpandableAdapter extends BaseExpandableListAdapter{
    private final static String TAG = "AdapterContact";
    Activity activity;
    LayoutInflater inflater;
    /**
     * Keyed by group name; a group with no entry here counts as having zero children.
     */
    Map<String,List<RosterEntry>> childMap;
    /**
     * The order of this list fixes the group positions.
     */
    List<String> groupList;

    public ContactExpandableAdapter(Activity act)
    {
        this.activity = act;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Both copies are shallow: later changes to the caller's map or list don't change which groups
     * or keys are shown, but the entry lists inside the map are the same objects.
     */
    public void setData(Map<String,List<RosterEntry>> map,List<String> groupList)
    {
        this.childMap = new HashMap<>(map);
        this.groupList = new ArrayList<>(groupList);
        notifyDataSetChanged();
    }

    public Map<String,List<RosterEntry>> getChildMap(){return childMap;};
    public List<String> getGroupList(){
        return groupList;
    }

    @Override
    public int getGroupCount() {
        return groupList == null ? 0 : groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns zero when no data has been set or the group name has no entry in childMap. For
        // example, groups [a, b] with map {a: [x, y]} give 2 for position 0 and 0 for position 1.
        return childMap == null || groupList == null||childMap.get(groupList.get(groupPosition)) == null ? 0 : childMap.get(groupList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childMap.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.dark_act_contact_group, null);
        }
        TextView groupTv = (TextView) ViewFinder.findCachedView(convertView,R.id.dark_act_contact_group_tv);
        groupTv.setText(groupList.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.dark_act_contact_item, null);
        }
        LinearLayout rootLinear = (LinearLayout) ViewFinder.findCachedView(convertView,R.id.act_contact_root);
        TextView nameTv = (TextView) ViewFinder.findCachedView(convertView,R.id.act_contact_tv_name);
        TextView msgTv = (TextView) ViewFinder.findCachedView(convertView,R.id.act_contact_tv_msg);
        CircleImageView headImg = (CircleImageView) ViewFinder.findCachedView(convertView,R.id.act_contact_imv_head);

        RosterEntry rosterEntry = childMap.get(groupList.get(groupPosition)).get(childPosition);
        // Any status other than the exact string "online", including null, dims the whole row to
        // half opacity. The alpha is set in both branches, so a reused row never keeps the
        // previous entry's value.
        if ("online".equals(rosterEntry.getStatus()))
        {
            rootLinear.setAlpha(1.f);
        }else {
            rootLinear.setAlpha(0.5f);
        }

        // prefer the alias unless it is just the bare user part of the JID
        if (rosterEntry.getName() == null ||rosterEntry.getName().equals(JidUtils.removeServerPart(rosterEntry.getUser()))){
            // The fallback order is the nickname if present, otherwise the user value passed
            // through JidUtils.removeServerPart.
            if (rosterEntry.getNickname() != null) {
                nameTv.setText(rosterEntry.getNickname());
            } else {
                nameTv.setText(JidUtils.removeServerPart(rosterEntry.getUser()));
            }
        }else{
            nameTv.setText(rosterEntry.getName());
        }

        msgTv.setText(rosterEntry.getStatusText() == null? "" : rosterEntry.getStatusText());
        BitmapLoader.getInstance().displayImageWithTask(rosterEntry.getUser(), headImg);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
