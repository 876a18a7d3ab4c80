/*
 * Builds a fixed two-level side menu for an ExpandableListView. The constructor fills childArray
 * once, with five VoSideItem entries in the first group and three in the second; each entry pairs
 * a drawable id with a label. Every count, lookup and id method reads that nested list, so the
 * outer index is the group position and the inner index is the child position. Group rows are
 * plain TextViews built in code, with no text and a background chosen by group. Child rows inflate
 * a layout and keep their subviews in a ChildHolder stored as the view's tag.
 */
package com.welnovik.heydo.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.vo.VoSideItem;

import java.util.ArrayList;
import java.util.List;

public class AdapterExpandableListView extends BaseExpandableListAdapter {  
	
     LayoutInflater inflater;  
     Activity activity; //定义列表的Activity  
     
       
     /**
      * Outer index is the group position and inner index the child position; filled only in the
      * constructor and not changed afterwards, so the counts stay the same for the adapter's
      * lifetime.
      */
     private List<List<VoSideItem>> childArray = null;// 列表子项数据数组  
       
     //初始化  
     public AdapterExpandableListView(Activity  expendListView){  
         activity = expendListView;  
         
         // Created from the activity and used only by getChildView to inflate child rows.
         inflater = LayoutInflater.from(activity);  
         childArray = new ArrayList<List<VoSideItem>>();  
         
         List<VoSideItem> childlist = new ArrayList<VoSideItem>();
         VoSideItem item = new VoSideItem(R.drawable.dark_shot_f_2_3x, "饮水目标设定");
         childlist.add(item);
         item = new VoSideItem(R.drawable.dark_bars_3x, "饮水数据");
         childlist.add(item);
         item = new VoSideItem(R.drawable.dark_ppm_3x, "水杯监控记录");
         childlist.add(item);
         item = new VoSideItem(R.drawable.dark_remind_icon_3x, "水杯辅助提醒");
         childlist.add(item);
         item = new VoSideItem(R.drawable.dark_coffee_icon_3x, "咖啡浓度分析");
         childlist.add(item);
         
         // The order of these add calls fixes the positions: this list becomes group 0, and its
         // items take child positions 0 to 4 in the order they were added.
         childArray.add(childlist);  
         
         childlist = new ArrayList<VoSideItem>();
         item = new VoSideItem(R.drawable.dark_heydo_set_3x, "嘿逗设置");
         childlist.add(item);
         item = new VoSideItem(R.drawable.dark_search_3x, "寻找我的水杯");
         childlist.add(item);
         item = new VoSideItem(R.drawable.dark_about_3x, "关于嘿逗");
         childlist.add(item);
         // Second list becomes group 1 with child positions 0 to 2, which gives getGroupCount a
         // result of 2.
         childArray.add(childlist);

      }  
    
     //返回一级列表的个数  
     @Override  
     public int getGroupCount() {  
         return childArray.size();  
     }  
       
     //返回二级列表中的组件个数   
     @Override  
     public int getChildrenCount(int groupPosition) {  
         return  childArray.get(groupPosition).size();  
     }  
       
     //返回一级列表的单个item（返回的是对象）  
     @Override  
     public Object getGroup(int groupPosition) {  
    	 
    	 // The group has no data object of its own, so the whole child list for that group is
    	 // returned.
    	 return childArray.get(groupPosition);  
     }  
       
     //返回二级列表中的单个item（返回的是对象）  
     @Override  
     public Object getChild(int groupPosition, int childPosition) {  
    	 return childArray.get(groupPosition).get(childPosition);
     }  
       
     //返回一级列表单个item所处于的位置  
     @Override  
     public long getGroupId(int groupPosition) {  
         return groupPosition;  
     }  

     //返回二级列表中单个item所处于的位置  
     @Override  
     public long getChildId(int groupPosition, int childPosition) {  
         return childPosition;  
     }  
       
     //设置一级列表是否拥有稳定的ID  
     @Override  
     public boolean hasStableIds() {  
         return false;  
     }  
       
     //返回一级列表的单个控件对象（显示数据）  
     @Override  
     public View getGroupView(int groupPosition, boolean isExpanded,  
             View convertView, ViewGroup parent) {  
         View rv = convertView;  
         // A recycled group view is returned unchanged; the background color is applied only when
         // getGenericView creates a new view.
         if (rv == null) {  
             rv = getGenericView(groupPosition);  
         }  
         return rv;  
     }  
          
     //返回二级列表的单个控件对象（显示数据）  
     @Override  
     public View getChildView(int groupPosition, int childPosition,  
             boolean isLastChild, View convertView, ViewGroup parent) {  
    		
    	 
    	ChildHolder cHolder;  //单个item里显示多个控件，使用holder  
    	View view;
    	// The reuse path relies on the tag set below, so the cast holds only for views that this
    	// method inflated.
    	if (convertView != null) {  
             view = convertView;  
             cHolder = (ChildHolder) view.getTag();  
         }else {  
             view = inflater.inflate(R.layout.dark_expends_listview_item, null);  
             cHolder = new ChildHolder();  
             cHolder.selectedIv = (ImageView) view.findViewById(R.id.sideSelectedIv);
             cHolder.bottomIv = (ImageView) view.findViewById(R.id.sideBottomIv);
             cHolder.sideTipIv = (ImageView) view.findViewById(R.id.sideTipIv);
             cHolder.sideTipTv = (TextView) view.findViewById(R.id.sideTipTv);
             cHolder.sideEndIv = (ImageView) view.findViewById(R.id.sideEndIv);
             view.setTag(cHolder);  
 
       }
         
         // Line image and row contents are written on every call, because a recycled row still
         // shows the values of whatever child it displayed before.
         cHolder.bottomIv.setImageResource(R.drawable.dark_line_3x);  
         //设置item里控件的值  
         cHolder.sideTipTv.setText(childArray.get(groupPosition).get(childPosition).getSideTipTv());  
         cHolder.sideTipIv.setImageResource(childArray.get(groupPosition).get(childPosition).getSideTipIv());
         // The last child of each group hides the divider line (child 4 of group 0 and child 2 of
         // group 1). The else branch must restore VISIBLE, because a recycled view may come from a
         // row that was last in its group.
         if (isLastChild) {
        	cHolder.bottomIv.setVisibility(View.GONE);
        	Log.d("ExpandableListViewaAdapter","groupPosition:"+groupPosition+" childPosition:"+childPosition);
         } else {
        	cHolder.bottomIv.setVisibility(View.VISIBLE);
         }
          
         return view;  
     }  
       
     //返回一即列表单个item的返回的单个控件（TextView）  
     private TextView getGenericView(int groupPosition) {
         // Width fills the list and height wraps the content; AbsListView.LayoutParams is used
         // because the row's parent is the list itself.
         AbsListView.LayoutParams lp = new AbsListView.LayoutParams(  
                 ViewGroup.LayoutParams.MATCH_PARENT ,  
                 ViewGroup.LayoutParams.WRAP_CONTENT);  
         TextView textView = new TextView(activity);  
         textView.setLayoutParams(lp);  
         textView.setGravity(Gravity.CENTER_VERTICAL |Gravity.LEFT );
         Log.d("ExpandableListViewaAdapter","groupPosition:"+groupPosition);
         // Group 0 gets 0xff333333 and group 1 gets 0xff383838; any other position would keep the
         // TextView's default background.
         if (groupPosition==0) 
        	 textView.setBackgroundColor(0xff333333);
         if (groupPosition==1) 
        	 textView.setBackgroundColor(0xff383838);
         return textView;  
     }  
     
     public class ChildHolder {  
         public ImageView selectedIv;
         public ImageView bottomIv;
         public ImageView sideTipIv;
         public TextView  sideTipTv;
         public ImageView sideEndIv;
      } 
     
     //这个类方法，重写这个方法，使点击二级列表的按钮有效  
     @Override  
     public boolean isChildSelectable(int groupPosition, int childPosition) {  
    	 // Returning true lets the ExpandableListView deliver taps on child rows to its child
    	 // click listener; with false, those taps would be ignored.
    	 return true;
     }  
    
}
