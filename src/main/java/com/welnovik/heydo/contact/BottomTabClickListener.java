/*
 * Switches the main screen between three bottom tabs. A click on one of three tab views maps to an
 * index from 0 to 2. selectTab records it as currentIndex, and only when it differs from
 * shownIndex does switchFragment run. That method restyles the bar (indicator layout, icon, label
 * color, badge), hides every tagged fragment, adds or shows the one for the new index, and
 * commits. Afterwards shownIndex equals currentIndex. Icons come from loadTabIcons, chosen by the
 * stored device_type, and each switch saves a back_fragment value in CacheStore.
 */
package com.welnovik.heydo.contact;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.fragment.FragmentDroplet;
import com.welnovik.heydo.fragment.FragmentMine;
import com.welnovik.heydo.fragment.FragmentTrophy;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.CacheStore;

/**
 * 点击底部导航
 */
public class BottomTabClickListener implements View.OnClickListener {

    private static final String TAG = "ListenerMainBottomClick";

    /**
     * Tags used to find existing fragments and to add new ones to the myCenter container; within
     * switchFragment the fragment under TAG_CHAT is only hidden, while tab 2 adds or shows the one
     * under TAG_MINE.
     */
    public static final String TAG_DROPLET = "droplet";
    public static final String TAG_TROPHY = "trophy";
    public static final String TAG_CHAT = "chat";
    public static final String TAG_MINE = "mine";

    LinearLayout dropletLinLayout;
    LinearLayout trophyLinLayout;
    RelativeLayout chatRelaLayout;
    int clickedId;                        //点击tab的ID

    //顶部信息根布局
    View contentRoot;
    //tab布局
    LinearLayout[] tabLayouts;
    //tab文本
    TextView[] tabLabels;
    //tab图标
    ImageView[] tabIcons;
    //选中tab的标记图标
    ImageView[] tabBadges;
    //当前选中的下标
    int currentIndex = 0;
    //当前显示的fragment的下标
    int shownIndex = 0;

    MainActivity mainActivity;
    FragmentManager fragmentManager;
    Resources resources;
    ImageView msgTipIcon;
    LinearLayout chatLinLayout;
    TextView msgText;
    TextView nearText;
    LinearLayout cupNameLayout;

    //internal resources
    int[] tabIconResIds;        //底部导航图标的ID资源数组

    private CacheStore prefs;

    /**
     * Caches views, FragmentManager, Resources and CacheStore and fills tabIconResIds before any
     * switch can happen; nothing is selected here and both indices start at 0.
     */
    public BottomTabClickListener(int fragmentIndex, MainActivity activity) {
        this.mainActivity = activity;

        fragmentManager = mainActivity.getFragmentManager();
        resources = mainActivity.getResources();

        prefs = CacheStore.getInstance(this.mainActivity);

        //获取fragment根布局
        contentRoot = mainActivity.findViewById(R.id.content_root);

        //获取底部导航栏
        tabLayouts = new LinearLayout[3];
        // Array position fixes the tab index: 0 is act_cus_dro, 1 act_cus_chat, 2 act_cus_rank,
        // and the label, icon and badge arrays follow the same order.
        this.tabLayouts[0] = (LinearLayout) mainActivity.findViewById(R.id.act_cus_dro);
        this.tabLayouts[1] = (LinearLayout) mainActivity.findViewById(R.id.act_cus_chat);
        this.tabLayouts[2] = (LinearLayout) mainActivity.findViewById(R.id.act_cus_rank);

        this.tabLabels = new TextView[3];
        this.tabLabels[0] = (TextView) mainActivity.findViewById(R.id.tv_droplet);
        this.tabLabels[1] = (TextView) mainActivity.findViewById(R.id.tv_trophy);
        this.tabLabels[2] = (TextView) mainActivity.findViewById(R.id.tv_chat);

        this.tabIcons = new ImageView[3];
        this.tabIcons[0] = (ImageView) mainActivity.findViewById(R.id.droplet);
        this.tabIcons[1] = (ImageView) mainActivity.findViewById(R.id.trophy);
        this.tabIcons[2] = (ImageView) mainActivity.findViewById(R.id.chat);

        this.tabBadges = new ImageView[3];
        this.tabBadges[0] = (ImageView) mainActivity.findViewById(R.id.share1);
        this.tabBadges[1] = (ImageView) mainActivity.findViewById(R.id.share2);
        this.tabBadges[2] = (ImageView) mainActivity.findViewById(R.id.contact);

        msgTipIcon = (ImageView) mainActivity.findViewById(R.id.main_iv_msg_tip);
        // Same id as tabLayouts[1], so both fields refer to one view; tab 1 sets its background
        // while switching also toggles its visibility.
        chatLinLayout = (LinearLayout) activity.findViewById(R.id.act_cus_chat);
        msgText = (TextView) activity.findViewById(R.id.act_cus_msg);
        nearText = (TextView) activity.findViewById(R.id.act_cus_near);
        cupNameLayout = (LinearLayout)activity.findViewById(R.id.main_ll_cup_name);



        //加载tab图标
        loadTabIcons();
    }

    @Override
    public void onClick(View v) {

        // Only the three tab container ids map to 0, 1 and 2; any other view is ignored, though
        // clickedId still records it.
        clickedId = v.getId();

        switch (clickedId) {
            //tab1被选中
            case R.id.droplet_linLa:
                selectTab(0);
                break;
            //tab2被选中
            case R.id.trophy_linLa:
                selectTab(1);
                break;
            case R.id.chat_relaLa:
                selectTab(2);
                break;
            default:
                break;
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * A click on the tab already shown does nothing because index equals shownIndex; since both
     * start at 0, a first click on tab 0 also does nothing.
     */
    private void selectTab(int index) {

        Log.d(TAG, "change 1 realState:" + MainActivity.blueConnected);

        currentIndex = index;

        //check if index updated
        if (shownIndex != currentIndex) {

            switch (currentIndex) {
                case 0:
                    switchFragment(TAG_DROPLET);
                    break;
                case 1:
                    switchFragment(TAG_TROPHY);
                    break;
                case 2:
                    switchFragment(TAG_CHAT);
                    break;
                default:
                    break;
            }

        }

        Log.d(TAG, "change 2 realState:" + MainActivity.blueConnected);
    }

    //switch the shown fragment to the selected tab
    private void switchFragment(String className) {

        //get bottom bar indicators
        tabLayouts[shownIndex].setVisibility(View.GONE);
        // shownIndex still names the previous tab here and is overwritten only after the fragments
        // are arranged, so every old-tab reset must come before that.
        tabLayouts[currentIndex].setVisibility(View.VISIBLE);

        //get bottom bar icons and color
        tabIcons[shownIndex].setImageResource(tabIconResIds[shownIndex * 2]);
        // Each tab owns two adjacent icon entries, index*2 for the deselected look and index*2+1
        // for the selected one; switching from tab 0 to tab 2 gives tab 0 tabIconResIds[0] and tab
        // 2 tabIconResIds[5].
        tabIcons[currentIndex].setImageResource(tabIconResIds[currentIndex * 2 + 1]);
        tabLabels[shownIndex].setTextColor(resources.getColor(R.color.new_droplet_text_color2));
        tabLabels[currentIndex].setTextColor(resources.getColor(R.color.new_main_color));
        tabBadges[shownIndex].setVisibility(View.GONE);
        tabBadges[currentIndex].setVisibility(View.VISIBLE);

        // Every fragment already added under the four tags is hidden first, so after the commit
        // only the one for currentIndex is visible, whatever was shown before; a missing fragment
        // is created and added with its tag so later switches just show it.
        FragmentTransaction ft = fragmentManager.beginTransaction();

        Fragment dropletFragment = fragmentManager.findFragmentByTag(TAG_DROPLET);
        Fragment trophyFragment = fragmentManager.findFragmentByTag(TAG_TROPHY);
        Fragment chatFragment = fragmentManager.findFragmentByTag(TAG_CHAT);
        Fragment accountFragment = fragmentManager.findFragmentByTag(TAG_MINE);

        //hide existed fragment first
        if (dropletFragment != null) ft.hide(dropletFragment);
        if (trophyFragment != null) ft.hide(trophyFragment);
        if (chatFragment != null) ft.hide(chatFragment);
        if (accountFragment != null) ft.hide(accountFragment);

        switch (currentIndex) {
            case 0:
                cupNameLayout.setVisibility(View.VISIBLE);
                // back_fragment becomes droplet, trophy or near for tabs 0, 1 and 2; cupNameLayout
                // is visible for tabs 0 and 2 and hidden for tab 1.
                prefs.putString("back_fragment", TAG_DROPLET);
                contentRoot.setBackgroundColor(Color.argb(255, 69, 71, 94));

                if (dropletFragment == null) {
                    dropletFragment = new FragmentDroplet();

                    ft.add(R.id.myCenter, dropletFragment, TAG_DROPLET);
                } else {
                    ft.show(dropletFragment);
                }

                break;
            case 1:
                cupNameLayout.setVisibility(View.GONE);
                prefs.putString("back_fragment", TAG_TROPHY);
                contentRoot.setBackgroundColor(Color.WHITE);
                chatLinLayout.setBackgroundResource(R.drawable.dark_header_msg);
                msgText.setTextColor(mainActivity.getResources().getColor(R.color.new_main_color));
                nearText.setTextColor(mainActivity.getResources().getColor(R.color.white));

                if (trophyFragment == null) {
                    trophyFragment = new FragmentTrophy();

                    ft.add(R.id.myCenter, trophyFragment, TAG_TROPHY);
                } else {
                    ft.show(trophyFragment);
                }

                // Tab 1 also resets the activity's fragment index to 0 after setting the chat
                // layout background and the msg and near label colors.
                mainActivity.setFragmentIndex(0);
                break;
            case 2:
                cupNameLayout.setVisibility(View.VISIBLE);
                prefs.putString("back_fragment", "near");
                contentRoot.setBackgroundColor(Color.WHITE);

                if (accountFragment == null) {
                    accountFragment = new FragmentMine();

                    ft.add(R.id.myCenter, accountFragment, TAG_MINE);
                } else {
                    ft.show(accountFragment);
                }
                break;
            default:
                break;
        }

        shownIndex = currentIndex;

        ft.commit();
    }

    /**
     * Re-applies the current tab: (shownIndex + 1) % 3 never equals the old shownIndex, so when it
     * matched currentIndex, selectTab now runs switchFragment. With both at 1, shownIndex becomes
     * 2, tab 2 is styled as deselected and tab 1 is set up again.
     */
    public void selectNextTab() {
        shownIndex = (shownIndex + 1) % 3;

        selectTab(currentIndex);
    }


    public void loadTabIcons() {
        // device_type 0 or 2 picks the first icon set and every other value the child set, each
        // six entries in switchFragment's per-tab order; the choice is made only when this runs.
        if (prefs.getInt("device_type") == 0 || prefs.getInt("device_type") == 2){
            tabIconResIds = new int[]{
                    R.mipmap.dashboard_tabbar_btn_n,
                    R.mipmap.dashboard_tabbar_btn_s,
                    R.mipmap.friend_tabbar_btn_n,
                    R.mipmap.friend_tabbar_btn_s,
                    R.mipmap.account_tabbar_btn_n,
                    R.mipmap.account_tabbar_btn_s
            };
        }else {
            tabIconResIds = new int[]{
                    R.mipmap.child_dashboard_tabbar_btn_n,
                    R.mipmap.child_dashboard_tabbar_btn_s,
                    R.mipmap.child_friend_tabbar_btn_n,
                    R.mipmap.child_friend_tabbar_btn_s,
                    R.mipmap.child_account_tabbar_btn_n,
                    R.mipmap.child_account_tabbar_btn_s
            };
        }
    }

}
