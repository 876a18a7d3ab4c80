/*
 * Handles clicks in the main side menu's expandable list. Each click first moves the selected look
 * from the previous child row to the clicked one, then opens the activity for that group and child
 * position with no transition animation. Selection state lives in lastGroupId, lastChildId and
 * lastSideItem, which changeItemImg reads to restore the old row and then overwrites.
 */
package com.welnovik.heydo.listener;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityAboutHeydo;
import com.welnovik.heydo.activity.ActivityAssist;
import com.welnovik.heydo.activity.ActivityCoffee;
import com.welnovik.heydo.activity.ActivityCupMonitor;
import com.welnovik.heydo.activity.ActivityDrinkData;
import com.welnovik.heydo.activity.ActivityDrinkGoal;
import com.welnovik.heydo.activity.ActivitySeekCup;
import com.welnovik.heydo.activity.ActivitySeting;
import com.welnovik.heydo.adapter.AdapterExpandableListView;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.view.DragLayout;

import java.util.ArrayList;
import java.util.List;

public class ListenerMainOnChildClick  implements ExpandableListView.OnChildClickListener{
	private static final String TAG = "MainOnChildClickListener";
	private Resources resource;
	MainActivity activity;
	/**
	 * -1 marks that no child has been selected yet; together with lastSideItem being null, this
	 * makes the first click skip restoring an old row.
	 */
	int lastGroupId = -1;
	int lastChildId = -1;
	DragLayout dragLayout;
	View lastSideItem;
	/**侧边栏的item对应的图片*/
	ArrayList<List<Integer>> sideImgRes;
	
	public ListenerMainOnChildClick(MainActivity mainActivity) {
		activity = mainActivity;
		resource = activity.getResources();
		dragLayout = activity.getDragLayout();
		
		// One list per group, two drawables per child: index child*2 is the unselected icon and
		// child*2+1 the selected one. Group 0 holds five pairs and group 1 four. For example,
		// group 1 child 2 uses index 4 when unselected and 5 when selected.
		sideImgRes = new ArrayList<List<Integer>>();
		List<Integer> groupImgRes1 = new ArrayList<Integer>();
		//第一组
		groupImgRes1.add(R.drawable.dark_shot_f_2_3x);
		groupImgRes1.add(R.drawable.dark_shot_f_3x);
		
		groupImgRes1.add(R.drawable.dark_bars_3x);
		groupImgRes1.add(R.drawable.dark_bars_2_3x);
		
		groupImgRes1.add(R.drawable.dark_ppm_3x);
		groupImgRes1.add(R.drawable.dark_ppm_2_3x);
		
		groupImgRes1.add(R.drawable.dark_remind_icon_3x);
		groupImgRes1.add(R.drawable.dark_remind_icon_2_3x);
		
		groupImgRes1.add(R.drawable.dark_coffee_icon_3x);
		groupImgRes1.add(R.drawable.dark_coffee_icon_2_3x);
		
		sideImgRes.add(groupImgRes1);
		
		//第二组
		List<Integer> groupImgRes2 = new ArrayList<Integer>();
		groupImgRes2.add(R.drawable.dark_heydo_set_3x);
		groupImgRes2.add(R.drawable.dark_heydo_set_2_3x);
		
		groupImgRes2.add(R.drawable.dark_search_3x);
		groupImgRes2.add(R.drawable.dark_search_2_3x);
		
		groupImgRes2.add(R.drawable.dark_about_3x);
		groupImgRes2.add(R.drawable.dark_about_2_3x);
		
		groupImgRes2.add(R.drawable.dark_evaluate_3x);
		groupImgRes2.add(R.drawable.dark_evaluate_2_3x);
		
		sideImgRes.add(groupImgRes2);
	}
	
	/**
	 * Re-clicking the child that is already selected changes nothing. The clicked view's tag must
	 * be an AdapterExpandableListView.ChildHolder or the cast fails. The previous row is restored
	 * through its stored view and positions before they are replaced.
	 */
	void changeItemImg(int groupPosition, int childPosition, View v) {
		if(lastGroupId!=groupPosition || lastChildId != childPosition)
		{
			AdapterExpandableListView.ChildHolder cHolder = (AdapterExpandableListView.ChildHolder) v.getTag();
			cHolder.selectedIv.setVisibility(View.VISIBLE);
			
			//设置选中与未选中
			cHolder.sideTipIv.setImageResource(sideImgRes.get(groupPosition).get(childPosition*2+1));
			cHolder.sideTipTv.setTextColor(resource.getColor(R.color.dark_sideSelectTextColor));
			
			cHolder.sideEndIv.setImageResource(R.drawable.dark_untitled_3x);
			if(lastSideItem != null) {
				AdapterExpandableListView.ChildHolder lastHolder = (AdapterExpandableListView.ChildHolder) lastSideItem.getTag();
				lastHolder.selectedIv.setVisibility(View.GONE);
				lastHolder.sideTipIv.setImageResource(sideImgRes.get(lastGroupId).get(lastChildId*2));
				lastHolder.sideTipTv.setTextColor(resource.getColor(R.color.dark_sideTextColor));
				
				lastHolder.sideEndIv.setImageResource( R.drawable.dark_untitled_2_3x);
				
			}
			lastSideItem = v;
			lastGroupId = groupPosition;
			lastChildId = childPosition;
			
		}
	}
	
	/**
	 * Styling runs before navigation. Returning true tells ExpandableListView the click was
	 * handled.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		
		changeItemImg(groupPosition, childPosition, v);
		setClick( groupPosition, childPosition, v, id);
		return true;
	}

	/**
	 * Groups 0 and 1 map child positions to activities started from MainActivity. A position
	 * without a case starts nothing but still reaches the transition override and the log line.
	 */
	private void setClick(int groupPosition, int childPosition, View v, long id) {
		//第一组 饮水管理
		if(groupPosition == 0) {
			switch(childPosition) {
			
			//设置饮水目标
			case 0:
				mainHide();
				activity.startActivity(new Intent(activity, ActivityDrinkGoal.class));
				break;
			//设置饮水数据
			case 1:
				mainHide();
				activity.startActivity(new Intent(activity, ActivityDrinkData.class));
				break;
			//水杯监视器
			case 2:
				mainHide();
				activity.startActivity(new Intent(activity, ActivityCupMonitor.class));
				break;
			//饮水辅助
			case 3:
				mainHide();
				activity.startActivity(new Intent(activity, ActivityAssist.class));
				break;
			//咖啡因
			case 4:
				mainHide();
				activity.startActivity(new Intent(activity, ActivityCoffee.class));
				break;
			}
			
		}
		//第二组 系统
		if(groupPosition == 1) {
			
			switch(childPosition) {
			//Heydo设置
			case 0:
				activity.startActivity(new Intent(activity, ActivitySeting.class));
				mainHide();
				break;
			//寻找水杯
			case 1:
				mainHide();
				activity.startActivity(new Intent(activity, ActivitySeekCup.class));
				break;
			//关于Hedyo
			case 2:
				mainHide();
				activity.startActivity(new Intent(activity, ActivityAboutHeydo.class));
				break;
			}
			}
		
		// Passing 0 for both animations turns off the enter and exit transition of any activity
		// just started.
		activity.overridePendingTransition(0, 0);
		
		Log.d(TAG, "groupPosition:"+ groupPosition+" childPosition:" +childPosition+ " id:"+id);
	}

	private void mainHide() {
	}

	

}
