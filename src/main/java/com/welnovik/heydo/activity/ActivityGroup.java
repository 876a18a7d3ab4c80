/*
 * Lets the user manage device groups: it lists group names, marks the selected one, deletes by
 * swipe and adds new names through ActivityGroupName. The names live in groupNames and are
 * persisted as a JSON array string under "group_all"; the selected name is stored under
 * "device_group". Each delete or selection calls DeviceInfoSync.refreshDevice. Leaving the screen
 * broadcasts a device-info change when device data is stored.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.adapter.GroupAdapter;
import com.welnovik.heydo.swipelist.DividerDecoration;
import com.welnovik.heydo.swipelist.ItemClickListener;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.DeviceInfoSync;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityGroup extends HdBaseTitleActivity{
    private static final String LOG_TAG = "ActivityGroup";
    @BindView(R.id.group_listView)
    SwipeMenuRecyclerView mConversationListView;
    private LinearLayoutManager layoutManager;
    private GroupAdapter adapter;
    private ViewDialogRegister dialog;
    /**
     * Source of the row titles; after an add or remove it is pushed to the adapter with setTitles
     * and written whole into "group_all".
     */
    private List<String> groupNames = new ArrayList<>();
    private String groupName;
    private CacheStore prefs;
    //设置滑动菜单
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // Each row gets one right-side delete item, as wide as it is tall, using the group row
            // height.
            int size = getResources().getDimensionPixelSize(R.dimen.group_item_height);
            SwipeMenuItem deleteItem = new SwipeMenuItem(ActivityGroup.this)
                    .setBackgroundDrawable(R.drawable.selector_red)
                    .setText(ActivityGroup.this.getString(R.string.new_message_delete))
                    .setTextSize(15)
                    .setWidth(size)
                    .setHeight(size);
            rightMenu.addMenuItem(deleteItem);
        }
    };
    private OnSwipeMenuItemClickListener swipeMenuItemClickListener = new OnSwipeMenuItemClickListener() {
        /**
         * @param closeable 用于关闭菜单
         * @param adapterPosition 菜单所在Item的位置
         * @param menuPosition 被点击的菜单项的位置
         * @param direction 菜单方向
         */
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            closeable.smoothCloseMenu();
            // Direction -1 is the right-hand menu, which holds the only item.
            if (direction == -1) {
                //前两个默认分组不可删除
                if (adapterPosition > 1) {
                    removeGroup(adapterPosition);
                } else {
                    dialog.setDialogTitle(getString(R.string.new_group_default)).setChooseVisible(true).show();
                }
            }
        }
    };

    /**
     * Removes the row, moves the selection one row up if the removed row was the selected one,
     * then rewrites the stored list and refreshes devices. Callers pass positions above 1, so
     * position - 1 is at least 1.
     */
    public void removeGroup(int position) {
        groupNames.remove(position);
        if (position == adapter.getSelectedPosition()) {
            groupName = adapter.getTitle(position - 1);
            adapter.setSelectedTitle(groupName);
            prefs.putString("device_group",groupName);
        }
        adapter.setTitles(groupNames);
        // The stored JSON is rebuilt from the whole list each time, e.g. ["A","B","C"] with row 2
        // removed becomes ["A","B"].
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < groupNames.size(); i++) {
                jsonArray.put(i, groupNames.get(i));
            }
            prefs.putString("group_all",jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DeviceInfoSync.refreshDevice(this);
    }

    //group  选中事件
    private ItemClickListener groupSelectListener = new ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Selecting a row stores its name as "device_group", redraws the list to move the mark
            // and refreshes devices.
            if (adapter != null && adapter.getItemCount() >= position) {
                groupName = groupNames.get(position);
                adapter.setSelectedTitle(groupName);
                prefs.putString("device_group",groupName);
                adapter.notifyDataSetChanged();
                DeviceInfoSync.refreshDevice(ActivityGroup.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = getString(R.string.new_group_title);
        setContentView(R.layout.activity_group);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        // Turns the title bar's right icon button into a wrap-content text button for adding a
        // group.
        rightButton.setCompoundDrawables(null, null, null, null);
        rightButton.setText(R.string.new_group_new);
        ViewGroup.LayoutParams layoutParams = rightButton.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightButton.setLayoutParams(layoutParams);

        prefs = CacheStore.getInstance(this);
        dialog = new ViewDialogRegister(this, R.style.MyDialog);
        // The group chosen on the calling screen arrives as the "group" extra and is marked as
        // selected before the titles load.
        groupName = getIntent().getStringExtra("group");
        initRecyclerView();
        loadGroups();
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        mConversationListView.setLayoutManager(layoutManager);
        mConversationListView.setHasFixedSize(true);
        mConversationListView.setItemAnimator(new DefaultItemAnimator());
        mConversationListView.addItemDecoration(new DividerDecoration());
        mConversationListView.setSwipeMenuCreator(swipeMenuCreator);
        mConversationListView.setSwipeMenuItemClickListener(swipeMenuItemClickListener);
        adapter = new GroupAdapter(this);
        adapter.setListener(groupSelectListener);
        adapter.setSelectedTitle(groupName);
        mConversationListView.setAdapter(adapter);
        // Long-press dragging is off, so row order changes only through adding and deleting.
        mConversationListView.setLongPressDragEnabled(false);
    }

    private void loadGroups() {
        String groups = prefs.getString("group_all");
        // A stored "0" means no list yet; the two default groups are shown but not written back
        // until an add or a delete.
        if ("0".equals(groups)) {
            groupNames.add(getString(R.string.new_group_1));
            groupNames.add(getString(R.string.new_group_2));
        } else {
            try {
                JSONArray jsonArray = new JSONArray(groups);
                for (int i = 0; i < jsonArray.length(); i++) {
                    groupNames.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapter.setTitles(groupNames);
    }

    @Override
    protected void onRightBtnClick(View view) {
        super.onRightBtnClick(view);
        Intent intent = new Intent(this, ActivityGroupName.class);
        intent.putExtra("oldString", "");
        // Request code 5 with an empty "oldString" asks ActivityGroupName for a new name; the
        // answer is handled in onActivityResult.
        startActivityForResult(intent, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityGroupName sends result code 5 only for a name not found in the stored list, so
        // the name is appended and the full list persisted.
        if (requestCode == 5 && resultCode == 5) {
            String newGroup = data.getStringExtra("group");
            groupNames.add(newGroup);
            adapter.setTitles(groupNames);
            JSONArray jsonArray = new JSONArray();
            try {

                for (int i = 0; i < groupNames.size(); i++) {
                    jsonArray.put(i, groupNames.get(i));
                }
                prefs.putString("group_all",jsonArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The broadcast is sent only when "device_all" holds something other than the "0" default.
        if (!"0".equals(prefs.getString("device_all"))) {
            Intent intent = new Intent();
            intent.setAction("notify:device:info:change");
            sendBroadcast(intent);
            Log.i(LOG_TAG,"发送group广播");
        }

    }
}
