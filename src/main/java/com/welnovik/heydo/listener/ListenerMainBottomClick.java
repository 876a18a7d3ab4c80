/*
 * Drives the three-tab bottom bar of MainActivity. Clicks on the droplet, trophy and chat
 * containers become page indices 0 to 2, and changeTab restyles the old and new tab and swaps the
 * fragment in the center container. currentPage and lastPage are the shared state: change only
 * acts when they differ, and changeTab sets lastPage last. style picks between two sets of icons
 * and colors.
 */
package com.welnovik.heydo.listener;

import android.app.FragmentManager;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.fragment.FragmentChat;
import com.welnovik.heydo.fragment.FragmentDroplet;
import com.welnovik.heydo.fragment.FragmentNear;
import com.welnovik.heydo.fragment.FragmentTrophy;
import com.welnovik.heydo.main.MainActivity;

public class ListenerMainBottomClick  implements View.OnClickListener{
	LinearLayout center, bottomBar;
	RelativeLayout guideBar;
	int id;
	
	/**
	 * Both start at 0, so the first tab already counts as shown, and a click on it does nothing
	 * until another tab has been chosen.
	 */
	int currentPage = 0 ;
	int lastPage = 0;
	int style = 0;
	//图片资源(浅color)
	int [] imgRes = new int []{R.drawable.droplet_tab_bar_3x, R.drawable.droplet_3x, R.drawable.trophy_tab_bar_3x, R.drawable.trophy_tab_bar_2_3x,
			                       R.drawable.chat_1_3x, R.drawable.chat2_3x} ;
	//图片资源(深color)
	int[] dark_imgRes = new int[]{R.drawable.dark_droplet_tab_bar_3x, R.drawable.dark_droplet_tab_bar_2_3x, R.drawable.dark_trophy_tab_bar_3x,
			                              R.drawable.dark_trophy_tab_bar_2_3x, R.drawable.dark_chat_3x, R.drawable.dark_chat2_3x};

	MainActivity mainActivity ;
	FragmentManager fragmentManager;
	Resources resources;
	
	LinearLayout[] actbarTip;// 标题上的提示图片
	TextView[] bottomTextView;// 底部的描述文字
	ImageView[] bottomImageView;// 底部的图片
	ImageView[] rightTopImg;

	public ListenerMainBottomClick(int style,  MainActivity activity) {
		this.style = style;
		this.mainActivity = activity;
		this.fragmentManager = activity.getFragmentManager();
		resources = activity.getResources();
		// All four view arrays are indexed by page 0 to 2 in droplet, trophy, chat order, matching
		// the indices that onClick passes to change.
		actbarTip = new LinearLayout[] {
				(LinearLayout) activity.findViewById(R.id.act_cus_dro),
				(LinearLayout) activity.findViewById(R.id.act_cus_rank),
				(LinearLayout) activity.findViewById(R.id.act_cus_chat), };

		bottomTextView = new TextView[] {
				(TextView) activity.findViewById(R.id.tv_droplet),
				(TextView) activity.findViewById(R.id.tv_trophy),
				(TextView) activity.findViewById(R.id.tv_chat), };

		bottomImageView = new ImageView[] { (ImageView) activity.findViewById(R.id.droplet),
				(ImageView) activity.findViewById(R.id.trophy),
				(ImageView) activity.findViewById(R.id.chat), };

		rightTopImg = new ImageView[] { 
				(ImageView) activity.findViewById(R.id.share1),
				(ImageView) activity.findViewById(R.id.share2),
				(ImageView) activity.findViewById(R.id.contact),};

	}

	@Override
	public void onClick(View v) {
	
		  id = v.getId();
		switch (id) {
		
		//水滴
		case R.id.droplet_linLa:
			change(0);
			break;
		//奖杯
		case R.id.trophy_linLa:
			change(1);
			break;
		//聊天
		case R.id.chat_linLa:
			change(2);
			break;
		default:
			break;
		}
		
	}
	//Tab切换
	private void change( int curPage) {
		// The tag string passed on is used only as the fragment tag; the page index in currentPage
		// is what drives changeTab.
		currentPage = curPage ;
		if(lastPage != currentPage) {
		switch(currentPage) {
		case 0:
			changeTab("droplet");
			break;
		case 1:
			changeTab("trophy");
			break;
		case 2:
			changeTab("chat");
			break;
			default:
				break;
			
		}
		}
	}

	/**根据当前的页，切换Tab*/
	private void changeTab(String tag) {
		// The image arrays hold two drawables per tab: lastPage*2 goes on the tab being left and
		// currentPage*2+1 on the new one. Moving from droplet to chat in style 0 sets droplet to
		// dark_imgRes[0] and chat to dark_imgRes[5].
		if(style == 0) {//深样式
			actbarTip[lastPage].setVisibility(View.GONE);
			actbarTip[currentPage].setVisibility(View.VISIBLE);
			
			bottomImageView[lastPage].setImageResource(dark_imgRes[lastPage * 2]);
			bottomImageView[currentPage].setImageResource(dark_imgRes[currentPage *2+1]);
			
			bottomTextView[lastPage].setTextColor(resources.getColor(R.color.dark_tipColor));
			bottomTextView[currentPage].setTextColor(resources.getColor(R.color.dark_tabColor));
			
			//右上角右图片设置
			rightTopImg[lastPage].setVisibility(View.GONE);
			rightTopImg[currentPage].setVisibility(View.VISIBLE);
		}else {//浅样式
			actbarTip[lastPage].setVisibility(View.GONE);
			actbarTip[currentPage].setVisibility(View.VISIBLE);
			
			bottomImageView[lastPage].setImageResource(imgRes[lastPage*2]);
			bottomImageView[currentPage].setImageResource(imgRes[currentPage*2 +1]);
			
			bottomTextView[lastPage].setTextColor(resources.getColor(R.color.tipColor));
			bottomTextView[currentPage].setTextColor(resources.getColor(R.color.tabColor));
			
		}
		
		
		// Each case commits a replace of R.id.myCenter with a freshly created fragment instance,
		// tagged with the tag string except for the near case.
		switch(currentPage) {
		case 0:
				fragmentManager
				.beginTransaction()

				.replace(R.id.myCenter, new FragmentDroplet(),
						tag).commit();
			break;
		case 1:
				fragmentManager.beginTransaction().replace(R.id.myCenter, new FragmentTrophy(), tag).commit();
			break;
		case 2:
			// The chat tab shows FragmentChat only while getFragmentIndex() is 0. Otherwise it shows
			// FragmentNear under the tag "near".
			if(mainActivity.getFragmentIndex() == 0)
			{
				fragmentManager.beginTransaction().replace(R.id.myCenter, new FragmentChat(), tag).commit();
			}else {
					fragmentManager.beginTransaction().replace(R.id.myCenter, new FragmentNear(), "near").commit();
			}
			break;
		}
		
		// This is updated only after restyling, because the lines above need the old value to
		// reset the tab being left.
		lastPage = currentPage ;
		
		}

	
	/**
	 * Shifts lastPage to another index so the check in change passes, and the current tab is
	 * redrawn and its fragment replaced again. With currentPage 2 and lastPage 2, lastPage becomes
	 * 0: tab 0 is styled unselected, tab 2 selected, and the chat branch runs again.
	 */
	public void back() {

		  lastPage =(lastPage+1)%3;
			change( currentPage); 
		
	}
	
	/**
	 * True on the droplet and trophy tabs, false on chat.
	 */
	public boolean isShare() {
		return currentPage!=2;
		
	}
}
