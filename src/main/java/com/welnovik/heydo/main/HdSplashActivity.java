/*
 * Runs a three-page swipe-through splash. The pager adapter builds two image pages and one final
 * page, and each time a page is selected its gif is reset and started. The fragments array links
 * adapter and listener: instantiateItem fills it so the listener can reach the live fragment at
 * each position.
 */
package com.welnovik.heydo.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;

import com.welnovik.heydo.R;
import com.welnovik.heydo.splash.BaseSplashFragment;
import com.welnovik.heydo.splash.SplashImageFragment;
import com.welnovik.heydo.splash.SplashLashFragment;
import com.welnovik.heydo.tools.ImmersiveHelper;

import java.util.ArrayList;
import java.util.List;

public class HdSplashActivity extends FragmentActivity {
	/**
	 * Only its size is read, as the page count, and that count must not exceed the three slots in
	 * fragments.
	 */
	List<Integer> pageIds = new ArrayList<Integer>();
	BaseSplashFragment[] fragments = new BaseSplashFragment[3];
	class SplashPagerAdapter extends FragmentStatePagerAdapter {

		public SplashPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Positions 0 and 1 get image pages with that index; every other position gets the final
		 * page.
		 */
		@Override
		public Fragment getItem(int arg0) {
			if (arg0 == 0) {
				Log.d("draw", "getItem - arg0 == "+arg0);
				fragments[arg0] = new SplashImageFragment(0,HdSplashActivity.this);
				return fragments[arg0];
			} else if (arg0 == 1){
				Log.d("draw", "getItem - arg0 == "+arg0);
				fragments[arg0] = new SplashImageFragment(1,HdSplashActivity.this);
				return fragments[arg0];
			} else {
				Log.d("draw", "getItem - arg0 == "+arg0);
				fragments[arg0] = new SplashLashFragment(HdSplashActivity.this,arg0);
				return fragments[arg0];
			}
		}

		/**
		 * When the FragmentManager already holds a restored fragment, super returns it without
		 * calling getItem, so recording it here keeps the array correct in that case too.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			fragments[position] = (BaseSplashFragment) item;
			return item;
		}

		@Override
		public int getCount() {
			return pageIds.size();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ImmersiveHelper(this).hideBars();//隐藏状态栏
		// Filled before setAdapter because the adapter's getCount reads it.
		pageIds.add(1);
		pageIds.add(2);
		pageIds.add(3);
		setContentView(R.layout.splash);
		ViewPager pager = (ViewPager) findViewById(R.id.splash_pager);
		pager.setAdapter(new SplashPagerAdapter(getSupportFragmentManager()));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				Log.d("draw", "onPageSelected");
				Log.d("draw", "arg0 = "+arg0);
				// A page restored with the screen is selected before instantiateItem makes it; it
				// starts its own gif when it is made.
				if(fragments[arg0] == null){
					return;
				}
				// Resetting before starting makes the gif play from its beginning each time the
				// page is shown.
				if(arg0 == 0){
					Log.d("draw", "arg0 = "+arg0);
					Log.d("draw", "fragments[arg0].rePlayGif(arg0) = "+fragments[arg0].getSplashGif(arg0));
					fragments[arg0].getSplashGif(arg0).reset();//先走一遍停止
					fragments[arg0].getSplashGif(arg0).start();
				}else if(arg0 == 1){
					fragments[arg0].getSplashGif(arg0).reset();//先走一遍停止
					fragments[arg0].getSplashGif(arg0).start();
				}else{
					fragments[arg0].getSplashGif(arg0).reset();//先走一遍停止
					fragments[arg0].getSplashGif(arg0).start();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

}
