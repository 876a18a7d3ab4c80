/*
 * Builds a two-level device list from JSON strings in CacheStore: loadData reads the group names
 * under "group_all" and, for each name, the devices under "device_all" whose device_group equals
 * it. The result is two parallel lists, groupNames and groupedDevices, indexed by group position,
 * which the group and child methods read directly. A child row shows the device name and turns
 * white when its MAC equals the stored "BleMac" while MainActivity.blueConnected is true. The
 * constructor loads once; refresh reloads and then notifies the list.
 */
package com.welnovik.heydo.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.profile.DeviceInfo;
import com.welnovik.heydo.tools.CacheStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 自定义BaseExpandableListAdapter---可展开ListView的适配器
 *
 */
public class ExpandableDeviceAdapter extends BaseExpandableListAdapter {

    private static final String LOG_TAG = "AdaptervExpandable";

    Activity activity;
    LayoutInflater inflater;

    /**
     * One list per group in "group_all" order; a group without devices still gets an empty list,
     * keeping indexes aligned with groupNames.
     */
    private List<List<DeviceInfo>> groupedDevices;
    private List<String> groupNames;
    private Resources resources;

    private CacheStore appConfig;



    public ExpandableDeviceAdapter(Activity activity) {
        this.activity = activity;
        this.inflater=LayoutInflater.from(this.activity);
        this.resources=this.activity.getResources();

        appConfig=CacheStore.getInstance(activity);

        loadData();
    }


    public void refresh() {

        // Data is rebuilt before notifyDataSetChanged because the list asks for counts and views
        // right after that call.
        loadData();

        this.notifyDataSetChanged();
    }


    private String getResString(int resId) {
        return resources.getString(resId);
    }



    // 返回指定父项中的子项数据
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupedDevices.get(groupPosition).get(childPosition);
    }

    @Override
    //返回指定父项中的某个子项的子项ID
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds is false, so an id may refer to a different
        // device after refresh.
        return childPosition;
    }

    //返回指定父项中的某个子项View
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder=null;

        if(convertView!=null){
            // Reuses the holder stored as the tag when this view was first inflated.
            holder=(ChildViewHolder)convertView.getTag();
        }else{
            //填充子布局并设置对应的Tag
            convertView=inflater.inflate(R.layout.dark_expends_listview_item, null);
            holder=new ChildViewHolder();
            holder.selectedIv=(ImageView)convertView.findViewById(R.id.sideSelectedIv);
            holder.tipTv=(TextView)convertView.findViewById(R.id.sideTipTv);
            holder.endIv=(ImageView)convertView.findViewById(R.id.sideEndIv);
            holder.tipLayout=(RelativeLayout)convertView.findViewById(R.id.sideTipRl);
            convertView.setTag(holder);
        }
        // For a null entry the text and color stay as the reused view had them, and only a log
        // line is written.
        if (groupedDevices.get(groupPosition).get(childPosition)!=null){
            // A device matching the stored "BleMac" still uses new_expandable_text_color while
            // blueConnected is false.
            if (appConfig.getString("BleMac").equals(groupedDevices.get(groupPosition).get(childPosition).getMac())
                    && MainActivity.blueConnected){
                holder.tipTv.setTextColor(activity.getResources().getColor(R.color.white));
            }else{
                holder.tipTv.setTextColor(activity.getResources().getColor(R.color.new_expandable_text_color));
            }
            holder.tipTv.setText(groupedDevices.get(groupPosition).get(childPosition).getDeviceName());
            Log.i(LOG_TAG,"SideTipTv = "+groupedDevices.get(groupPosition).get(childPosition).getDeviceName());
        }else {
            Log.i(LOG_TAG,"SideTipTv = "+"为空");
        }


        return convertView;
    }

    //返回指定父项中的子项数目
    @Override
    public int getChildrenCount(int groupPosition) {
        return groupedDevices.get(groupPosition).size();
    }

    @Override
    //返回指定的父项数据
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    //返回父项的数目
    public int getGroupCount() {
        // Counts groupedDevices rather than groupNames; if parsing stops after a name is added but
        // before its device list, that last name is not shown.
        return groupedDevices.size();
    }

    @Override
    //返回父项ID
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    //返回指定父项的view
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        GroupViewHolder holder=null;

        if(convertView==null){
            convertView=inflater.inflate(R.layout.expandlist_group_item, null);
            holder=new GroupViewHolder();
            holder.groupNameTv=(TextView)convertView.findViewById(R.id.group_item_ex_tv);
            convertView.setTag(holder);
        }else{
            holder=(GroupViewHolder)convertView.getTag();
        }

        holder.groupNameTv.setText(groupNames.get(groupPosition));

        return convertView;
    }

    @Override
    //是否具有稳定ID
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }


    /**
     * 设备数据加载
     */
    private void loadData(){
        // New lists on each call, so a refresh drops earlier data even if parsing then fails
        // partway.
        groupedDevices = new ArrayList<>();
        groupNames = new ArrayList<>();

        try {

            //获取分组名
            JSONArray jsonArray_grou=new JSONArray(appConfig.getString("group_all"));

            Log.i(LOG_TAG," Const.GROUP_ALL = "+appConfig.getString("group_all"));
            //逐个读取分组
            for(int i=0;i<jsonArray_grou.length();i++) {
                groupNames.add(jsonArray_grou.getString(i));

                List<DeviceInfo> deviceInfos=new ArrayList<>();

                // The string "0" stands for no devices; every group then gets an empty list.
                if (!"0".equals(appConfig.getString("device_all"))){
                    // Parsed again for each group, so work grows with groups times devices; a
                    // group name listed twice yields two groups holding the same devices.
                    JSONArray jsonArray = new JSONArray(appConfig.getString("device_all"));
                    //读取所有设备
                    for (int j = 0; j < jsonArray.length(); j++) {

                        JSONObject json = jsonArray.getJSONObject(j);
                        // 只添加属于当前分组的设备
                        if (json.getString("device_group").equals(jsonArray_grou.getString(i))) {

                            // getString and getInt throw JSONException on a missing key or a
                            // non-number value, which ends the whole load at that device.
                            deviceInfos.add(new DeviceInfo(
                                    // 设备MAC地址
                                    json.getString("BleMac"),
                                    // 设备名称
                                    json.getString("device_name"),
                                    // 设备分组
                                    json.getString("device_group"),
                                    //设备类型
                                    json.getInt("device_type"),
                                    //保存记录数量
                                    json.getInt("drinkRecords_index"),
                                    //设备加水状态
                                    json.getInt("device_add_water")
                            ));
                        }

                    }
                }

                groupedDevices.add(deviceInfos);
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public class GroupViewHolder{
        TextView groupNameTv;
    }

    public class ChildViewHolder{
        public ImageView selectedIv;
        /**
         *设备名称
         */
        public TextView tipTv;
        public ImageView endIv;
        public RelativeLayout tipLayout;

    }

}
