/*
 * Lets the user choose which of four list entries a Bluetooth device shows, and in what order,
 * then sends that choice to the device. loadOrder reads the saved order from CacheStore into the
 * `order` list, which the SwipeListAdapter displays. Drag moves rearrange that list in place, and
 * the swipe menu buttons flip per-entry flags in the same store. A switch toggles between
 * automatic mode, with a fixed order, all entries and dragging off, and manual mode. Saving turns
 * the choice into frame codes for bleHelper.setCustomUi, and the device's answer arrives in
 * bleCallback; bleHelper is set only after onStart's BleConnector reports onConnected.
 */
package com.welnovik.heydo.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.swipelist.DividerDecoration;
import com.welnovik.heydo.swipelist.ItemClickListener;
import com.welnovik.heydo.swipelist.SwipeListAdapter;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityCustomUi extends HdBaseTitleActivity {
    private final static String TAG = "ActivityCustom";
    private ViewDialogRegister dialog;
    /**
     * Stays null until BleConnector calls onConnected and is cleared again in onDestroy; while it
     * is null, saving stores the choice but shows the failure dialog instead of sending.
     */
    private BleHelper bleHelper;
    /**
     * True means automatic mode: every row is greyed, dragging is off, the swipe buttons only show
     * a dialog, and saving sends the fixed frame set. It is loaded from is_system_auto_choose and
     * written back only when a save reaches the send step.
     */
    private boolean systemAutoChoose;
   private ImageView switchView;

    private CacheStore preferences;
    /**
     * Row labels in display order; this is the list given to the adapter, and onItemMove swaps its
     * entries before notifying the adapter, so saving writes the order the user dragged into.
     */
    private List<String> order;
    private SwipeMenuRecyclerView recyclerView;
    private SwipeListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced in onStart whenever it is not bound; its bound flag decides both whether onStart
     * connects and whether onDestroy unbinds.
     */
    private BleConnector bleConnectionManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_activity_custom_ui);
        title = getString(R.string.custom_ui);
        super.onCreate(savedInstanceState);
        setSwipeEnabled(false);
        rightButton.setText(R.string.save);
        ViewGroup.LayoutParams layoutParam = rightButton.getLayoutParams();
        layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightButton.setLayoutParams(layoutParam);
        dialog = new ViewDialogRegister(ActivityCustomUi.this, R.style.MyDialog);
        preferences = CacheStore.getInstance(this);
        // Must run before initViews, because the adapter is built from order.
        order = loadOrder();
        // initViews assigns switchView, so it has to come before setupSwitch attaches a listener
        // to it.
        initViews();
        setupSwitch();
    }

    /**
     * Each tap flips the mode in memory only. Manual mode recolours rows from the stored flags and
     * enables dragging; automatic mode greys every row and disables dragging. The mode is
     * persisted only when the user saves.
     */
    private void setupSwitch() {
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (systemAutoChoose) {
                    switchView.setImageResource(R.mipmap.remind_manual);
                    systemAutoChoose = false;
                    updateItemColors(false);
                    recyclerView.setLongPressDragEnabled(true);
                } else {

                    switchView.setImageResource(R.mipmap.remind_automatic);
                    systemAutoChoose = true;
                    updateItemColors(true);
                    recyclerView.setLongPressDragEnabled(false);
                }
            }
        });
    }

    private void initViews() {
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.id_swap_list_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration());
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        adapter = new SwipeListAdapter(order, preferences, this);
        adapter.setClickListener(adapterListener);
        recyclerView.setAdapter(adapter);
        // Provisional; the stored mode read below overrides this drag setting.
        recyclerView.setLongPressDragEnabled(true);
        recyclerView.setOnItemMoveListener(itemMoveListener);
        switchView = (ImageView) findViewById(R.id.custom_switch);
        // With nothing stored yet, the screen opens in automatic mode.
        systemAutoChoose = preferences.getBooleanOrDefault("is_system_auto_choose", true);
        if (systemAutoChoose) {
            switchView.setImageResource(R.mipmap.remind_automatic);
            recyclerView.setLongPressDragEnabled(false);

        } else {
            switchView.setImageResource(R.mipmap.remind_manual);
            recyclerView.setLongPressDragEnabled(true);
        }
    }

    private OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            Collections.swap(order, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int position) {
        }
    };

    /**
     * Builds order from save_ui_order and also assigns the field. A stored "0" gives the default
     * sequence main, three, two, one, which is the same sequence an automatic save writes. Any
     * other value is parsed as a JSON array, and each entry is mapped back to the current
     * localized label. For example, [custom_main text, "x"] becomes [custom_main, custom_three].
     */
    private List<String> loadOrder() {
        String uiOrder = preferences.getString("save_ui_order");
        order = new ArrayList<>();
        if ("0".equals(uiOrder)) {
            order.add(getString(R.string.custom_main));
            order.add(getString(R.string.custom_three));
            order.add(getString(R.string.custom_two));
            order.add(getString(R.string.custom_one));
        } else {
            try {
                JSONArray jsonArray = new JSONArray(uiOrder);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String s = jsonArray.getString(i);

                    // Saved entries may also hold the fixed Chinese labels
                    if (getString(R.string.custom_main).equals(s) || "桌面".equals(s)) {
                        order.add(getString(R.string.custom_main));
                    } else if (getString(R.string.custom_one).equals(s) || "今日饮水量(ml)".equals(s)) {
                        order.add(getString(R.string.custom_one));
                    } else if (getString(R.string.custom_two).equals(s) || "当前水温(℃/℉)".equals(s)) {
                        order.add(getString(R.string.custom_two));
                    } else {
                        order.add(getString(R.string.custom_three));
                    }
                }

            } catch (JSONException e) {
                // On a parse error the list keeps only the entries added before the failure, which
                // can leave it empty.
                e.printStackTrace();
            }
        }
        return order;
    }


    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // The same dimension is used for both width and height, so each button is square.
            int width = getResources().getDimensionPixelSize(R.dimen.item_height);
            SwipeMenuItem deleteItem = new SwipeMenuItem(ActivityCustomUi.this)
                    .setBackgroundDrawable(R.drawable.selector_red)
                    .setText(getString(R.string.custom_ui_no_show))
                    .setTextSize(15)
                    .setWidth(width)
                    .setHeight(width);
            // The hide button goes in first, at menu position 0; menuItemClickListener clears the
            // flag for position 0 and sets it for any other position.
            rightMenu.addMenuItem(deleteItem);

            SwipeMenuItem cancelItem = new SwipeMenuItem(ActivityCustomUi.this)
                    .setBackgroundDrawable(R.drawable.selector_green)
                    .setText(getString(R.string.custom_ui_show))
                    .setTextSize(15)
                    .setWidth(width)
                    .setHeight(width);
            rightMenu.addMenuItem(cancelItem);

        }
    };
    private ItemClickListener adapterListener = new ItemClickListener() {
        @Override
        public void onItemClick(int position) {

        }
    };
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            closeable.smoothCloseMenu();
            View view = recyclerView.getChildAt(adapterPosition);
            TextView textView = (TextView) view.findViewById(R.id.custom_ui_item_tv);
            // Only direction -1 is handled; both buttons are added to the right menu only.
            if (direction == -1) {
                // Picks the preference flag for the row's label, falling back to the ppm key for
                // anything else, just as loadOrder falls back to custom_three.
                String key = null;
                if (getString(R.string.custom_main).equals(order.get(adapterPosition))) {
                    key = "is_desktop_choose";
                } else if (getString(R.string.custom_one).equals(order.get(adapterPosition))) {
                    key = "is_drink_choose";
                } else if (getString(R.string.custom_two).equals(order.get(adapterPosition))) {
                    key = "is_water_temp_choose";
                } else {
                    key = "is_water_ppm_choose";
                }
                if (!systemAutoChoose) {
                    if (menuPosition == 0) {
                        textView.setTextColor(getResources().getColor(R.color.new_droplet_text_color2));
                        // The flag is written to preferences at once, not at save time. The two
                        // colours mirror updateItemColors: color2 marks a hidden entry and color
                        // marks a shown one.
                        preferences.putBoolean(key, false);
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.new_droplet_text_color));
                        preferences.putBoolean(key, true);
                    }

                } else {
                    // In automatic mode the flags stay untouched and only a notice is shown.
                    dialog.setDialogTitle(getString(R.string.custom_ui_system_choose)).setChooseVisible(true).show();

                }
            }
        }
    };


    @Override
    protected void onRightBtnClick(View view) {
        super.onRightBtnClick(view);
        Log.i(TAG, "list = " + order);
        Log.i(TAG, "preference.getBoolean(Const.IS_DESKTOP_CHOOSE) = " + preferences.getBoolean("is_desktop_choose"));
        Log.i(TAG, "preference.getBoolean(Const.IS_DRINK_CHOOSE) = " + preferences.getBoolean("is_drink_choose"));
        Log.i(TAG, "preference.getBoolean(Const.IS_WATER_TEMP_CHOOSE) = " + preferences.getBoolean("is_water_temp_choose"));
        Log.i(TAG, "preference.getBoolean(Const.IS_WATER_PPM_CHOOSE) = " + preferences.getBoolean("is_water_ppm_choose"));
        int[] frames;
        if (systemAutoChoose) {
            // These are the four codes in the default order's sequence: main, three, two, one.
            frames = new int[]{31, 17, 15, 20};
            preferences.putBoolean("is_desktop_choose", true);
            preferences.putBoolean("is_drink_choose", true);
            preferences.putBoolean("is_water_temp_choose", true);
            preferences.putBoolean("is_water_ppm_choose", true);
            JSONArray jsonArray = new JSONArray();
            try {
                jsonArray.put(0, getString(R.string.custom_main));
                jsonArray.put(1, getString(R.string.custom_three));
                jsonArray.put(2, getString(R.string.custom_two));
                jsonArray.put(3, getString(R.string.custom_one));
                preferences.putString("save_ui_order", jsonArray.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            List<Integer> list = new ArrayList<>();
            for (int j = 0; j < order.size(); j++) {
                if (order.get(j).equals(getString(R.string.custom_main)) && preferences.getBoolean("is_desktop_choose")) {
                    list.add(31);
                } else if (order.get(j).equals(getString(R.string.custom_one)) && preferences.getBoolean("is_drink_choose")) {
                    list.add(20);
                } else if (order.get(j).equals(getString(R.string.custom_two)) && preferences.getBoolean("is_water_temp_choose")) {
                    list.add(15);
                } else if (order.get(j).equals(getString(R.string.custom_three)) && preferences.getBoolean("is_water_ppm_choose")) {
                    list.add(17);
                }
            }
            Log.i(TAG, "list1 = " + list.toString());
            // With no entry enabled, nothing is stored or sent.
            if (list.size() == 0) {
                dialog.setDialogTitle(getString(R.string.custom_ui_0)).setChooseVisible(true).show();
                return;
            } else {
                frames = new int[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    frames[i] = list.get(i);
                }
                JSONArray jsonArray = new JSONArray();
                try {
                    // Writes exactly four entries, so order must hold at least four here.
                    jsonArray.put(0, order.get(0));
                    jsonArray.put(1, order.get(1));
                    jsonArray.put(2, order.get(2));
                    jsonArray.put(3, order.get(3));
                    preferences.putString("save_ui_order", jsonArray.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // The order and flags are already stored at this point, even though nothing can be sent.
        if (bleHelper == null) {
            dialog.setDialogTitle(getString(R.string.setFail)).setChooseVisible(true).show();
            return;
        }
        // bleCallback dismisses this dialog when the device answers.
        showCancelableProgressDialog();
        // Unused slots are sent as 0xFF
        if (frames.length == 3) {
            bleHelper.setCustomUi(frames[0], frames[1], frames[2], 0xFF);
        } else if (frames.length == 2) {
            bleHelper.setCustomUi(frames[0], frames[1], 0xFF, 0xFF);
        } else if (frames.length == 1) {
            bleHelper.setCustomUi(frames[0], 0xFF, 0xFF, 0xFF);
        } else {
            bleHelper.setCustomUi(frames[0], frames[1], frames[2], frames[3]);
        }
        // The mode is stored as soon as the send is issued, before any reply arrives.
        preferences.putBoolean("is_system_auto_choose", systemAutoChoose);
    }

    /**
     * Recolours the first four child rows by matching each row's text against the labels. In
     * manual mode, a row whose flag is false gets color2 and every other row gets the normal
     * colour; in automatic mode every row gets color2.
     */
    private void updateItemColors(boolean switchisChecked) {
        if (!switchisChecked) {
            for (int i = 0; i < 4; i++) {
                View view = recyclerView.getChildAt(i);
                TextView textView = (TextView) view.findViewById(R.id.custom_ui_item_tv);
                if (getString(R.string.custom_main).equals(textView.getText().toString()) && !(preferences.getBoolean("is_desktop_choose"))) {
                    textView.setTextColor(getResources().getColor(R.color.new_droplet_text_color2));
                } else if (getString(R.string.custom_one).equals(textView.getText().toString()) && !(preferences.getBoolean("is_drink_choose"))) {
                    textView.setTextColor(getResources().getColor(R.color.new_droplet_text_color2));
                } else if (getString(R.string.custom_two).equals(textView.getText().toString()) && !(preferences.getBoolean("is_water_temp_choose"))) {
                    textView.setTextColor(getResources().getColor(R.color.new_droplet_text_color2));
                } else if (getString(R.string.custom_three).equals(textView.getText().toString()) && !(preferences.getBoolean("is_water_ppm_choose"))) {
                    textView.setTextColor(getResources().getColor(R.color.new_droplet_text_color2));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.new_droplet_text_color));
                }
            }
        } else {
            for (int i = 0; i < 4; i++) {
                Log.i(TAG, "mListView == null =" + (recyclerView == null));
                Log.i(TAG, "mListView getChildCount =" + recyclerView.getChildCount());
                View view = recyclerView.getChildAt(i);
                TextView t = (TextView) view.findViewById(R.id.custom_ui_item_tv);
                t.setTextColor(getResources().getColor(R.color.new_droplet_text_color2));
            }
        }
    }

    private BleCallback bleCallback = new BleCallback() {
        @Override
        protected void answerCustomUiShow(BleMessage e) {
            super.answerCustomUiShow(e);
            Log.d(TAG, "answerCustomUiShow msg:" + e);
            if (e.data[0] == 0) {
                Log.i(TAG, "自定义界面设置成功");
                if (isProgressShowing()) {
                    dismissProgressDialog();
                }

                dialog.setDialogTitle(getString(R.string.setSuccess)).setChooseVisible(true)
                        .setCertainListener(new ViewDialogRegister.ClickListener() {
                            @Override
                            public void onClick(final ViewDialogRegister dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
            } else {
                Log.i(TAG, "自定义界面设置失败");
                if (isProgressShowing()) {
                    dismissProgressDialog();
                }
                dialog.setDialogTitle(getString(R.string.setFail)).setChooseVisible(true).show();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        if (bleConnectionManager == null) {
            bleConnectionManager = new BleConnector();
        }
        if (MainActivity.blueConnected && !bleConnectionManager.bound) {
            bleConnectionManager = new BleConnector();
            bleConnectionManager.connect(this, bleCallback, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    bleHelper = bleConnectionManager.getBleHelper();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnect happens whenever connect was called, whether or not it reached
        // onConnected.
        if (bleConnectionManager != null && bleConnectionManager.bound) {
            bleConnectionManager.unbind(this);
            // Once this is cleared, a save shows the failure dialog instead of sending.
            bleHelper = null;
        }
    }
}
