/*
 * Shows the signed-in account's conversation rows in a swipe-enabled RecyclerView and keeps them
 * current. loadChatList reads table a01 on a background executor. fillContactInfo then drops the
 * "heydo" rows, adds names from a03 and the vCard nickname and signature, and posts the list to
 * the handler, which replaces chatList and the adapter items on the handler's thread. Search
 * filtering, swipe-delete and row taps all work from chatList or the adapter's current rows.
 * Tapping an add-request row opens an accept/reject dialog; the choice sends a presence packet,
 * deletes the request rows and reloads, while registered broadcasts trigger reloads and toasts.
 */
package com.welnovik.heydo.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityChat;
import com.welnovik.heydo.adapter.ChatRecyclerAdapter;
import com.welnovik.heydo.application.HdApplication;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.data2.Table01Contract.MessageType;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.swipelist.DividerDecoration;
import com.welnovik.heydo.swipelist.ItemClickListener;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.AsyncExecutor;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.ChatUtils;
import com.welnovik.heydo.tools.JidUtils;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.SearchBarHelper;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * The host activity must be a MainActivity: onCreateView casts it, and the MSG_LOAD_LIST case
 * calls hideMsgTip on it.
 */
public class FragmentChat extends Fragment {

    /**
     * ButterKnife.bind in onCreateView fills these three views through FragmentChat_ViewBinding;
     * recyclerView is looked up by hand instead.
     */
    @BindView(R.id.chatDouHua)
    RelativeLayout chatDouHua;
    @BindView(R.id.chat_have_msg)
    LinearLayout chatHaveMsg;
    @BindView(R.id.chat_no_message)
    LinearLayout chatNoMessage;
    SwipeMenuRecyclerView recyclerView;

    protected static final String TAG = "FragmentChat";
    ViewDialogRegister dialog;
    /**
     * Set in onAttach, which runs before onCreateView, so prefs, the database and intents all get
     * a non-null context.
     */
    Context context;
    HdApplication app;
    CacheStore prefs;
    MessageReceiver receiver;
    MainActivity mainActivity;
    Intent chatIntent;

    private LinearLayoutManager layoutManager;
    ChatRecyclerAdapter adapter;
    protected int position = 0;
    /**
     * True from onAttach until after onDestroy; the handler drops messages while it is false, so a
     * background result that arrives late does not touch the views.
     */
    boolean attached = false;
    private static final int MSG_LOAD_LIST = 1;
    private static final int MSG_REFRESH = 2;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment; background runnables post their results here so that view changes run
     * on that thread.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (attached) {
                switch (msg.what) {
                    case MSG_LOAD_LIST:
                        // Becomes true if any row has a nonzero a0105.
                        boolean flag = false;
                        // This replaces chatList. Swipe-delete removes rows from it and clearing
                        // the search restores it.
                        chatList = (List<HashMap<String, String>>) msg.obj;
                        // On an empty list the adapter keeps its old items; only the two
                        // containers are swapped.
                        if (chatList.size() > 0) {
                            Log.i("FragmentChat","HaveMsg");
                            chatHaveMsg.setVisibility(View.VISIBLE);
                            chatNoMessage.setVisibility(View.GONE);
                            adapter.setHighlightEnabled(false);
                            adapter.setItems(chatList);
                        }else{
                            Log.i("FragmentChat","noMessage");
                            chatHaveMsg.setVisibility(View.GONE);
                            chatNoMessage.setVisibility(View.VISIBLE);
                        }
                        for (int i = 0; i < chatList.size(); i++) {
                            // Long.parseLong needs every row's a0105 to be a decimal number.
                            if (Long.parseLong(chatList.get(i).get("a0105")) != 0) {
                                flag = true;
                            }
                        }
                        // The tip is hidden only when every a0105 is 0, which includes an empty
                        // list; for example, values "0" and "3" set flag, so the tip stays.
                        if (!flag) {
                            mainActivity.hideMsgTip();
                        }
                        break;
                    case MSG_REFRESH:
                        refresh();
                        break;
                }
            }
        }
        ;
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's root layout_ attributes are not applied
        // against a parent.
        View rootView = inflater.inflate(R.layout.dark_fragment_chat, null);
        ButterKnife.bind(this, rootView);
        prefs = CacheStore.getInstance(context);
        dialog = new ViewDialogRegister(getActivity(), R.style.MyDialog);
        app = (HdApplication) getActivity().getApplication();
        mainActivity = (MainActivity) getActivity();
        // onSearch passes the raw key to filterChats; onClear turns highlighting off and shows the
        // full chatList again.
        new SearchBarHelper(rootView, getActivity()).setListener(new SearchBarHelper.OnSearchListener() {
            @Override
            public void onSearch(String key) {
                filterChats(key);
            }

            @Override
            public void onClear() {
                if (adapter != null) {
                    adapter.setHighlightEnabled(false);
                }
                adapter.setItems(chatList);
            }
        });
        // Only looked up here; initRecyclerView, called from onActivityCreated, creates the
        // adapter, so adapter stays null until then.
        recyclerView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.dark_lv_chat);
        updateDouHuaVisibility();
        setupDouHuaClick();
        // Starts the first load; initRecyclerView copies chatList into the adapter if a result has
        // already replaced it.
        loadChatList();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered on the activity here and unregistered in onDestroy, so the two calls must
        // stay paired across these callbacks.
        receiver = new MessageReceiver();
        IntentFilter iF = new IntentFilter();
        iF.addAction("notify:update:msg:recv:or:sent");
        iF.addAction("notify:add:friend:fail");
        iF.addAction("notify:add:friend:success");
        getActivity().registerReceiver(receiver, iF);
        // Runs after onCreateView, so recyclerView is already found.
        initRecyclerView();
    }

    private void updateDouHuaVisibility() {
        // A device_type of 0 or 2 shows the chatDouHua entry; any other value hides it.
        // onHiddenChanged checks again each time the fragment is shown.
        if (prefs.getInt("device_type") == 0 || prefs.getInt("device_type") == 2) {
            chatDouHua.setVisibility(View.VISIBLE);
        } else {
            chatDouHua.setVisibility(View.GONE);
        }
    }

    private void setupDouHuaClick() {
        chatDouHua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("FragmentChat","click");
                // Opens the fixed user "heydo"; fillContactInfo drops that contact's rows from the
                // list, so this entry is the way into that chat.
                Intent intent = new Intent(context, ActivityChat.class);
                intent.putExtra("user", "heydo");
                intent.putExtra("showName", getString(R.string.douhua_nickname));
                intent.putExtra("from", "fragmentChat");
                context.startActivity(intent);
            }
        });
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration());
        // The creator and listener are field initializers, so they already exist when this runs.
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(swipeMenuItemClickListener);
        adapter = new ChatRecyclerAdapter(context);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        // Shows rows that a load has already put into chatList.
        if (chatList.size() > 0) {
            Log.i("FragmentChat","initSwipeRecycleView  datas.size() > 0");
            adapter.setHighlightEnabled(false);
            adapter.setItems(chatList);
        }
        // Long-press drag is off; the move listener accepts any move and does nothing on dismiss.
        recyclerView.setLongPressDragEnabled(false);
        recyclerView.setOnItemMoveListener(onItemMoveListener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        attached = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads every time the fragment starts, in addition to the load in onCreateView.
        loadChatList();
    }

    private void refresh() {

    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super; attached turns false last, so handler
        // messages that are still pending are dropped.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
        attached = false;
    }

    /**
     * This filters the whole chatList, whatever an earlier search shows. An empty list returns
     * without changing highlighting.
     */
    public void filterChats(final String txt) {
        // Does nothing before initRecyclerView has created the adapter.
        if (adapter != null) {
            List<HashMap<String, String>> datas = chatList;
            if (datas == null || datas.size() <= 0) {
                return;
            }
            List<HashMap<String, String>> filtered = new ArrayList<HashMap<String, String>>();
            // Only a0103 is lowercased before matching; a0302, the bare account and a0502 are
            // matched as stored. For example, the key "Ann" becomes "ann", and an a0302 of "Ann"
            // does not match.
            String text = txt.toLowerCase();
            for (int i = 0; i < datas.size(); i++) {
                HashMap<String, String> map = datas.get(i);
                String user = map.get("a0103");
                String remak = map.get("a0302");
                String nickname = map.get("a0502");
                String account = JidUtils.removeServerPart(map.get("a0102"));
                Log.i("test","fragmentChat--->user = "+ remak);
                Log.i("test","fragmentChat--->account = "+ account);
                Log.i("test","fragmentChat--->nickname = "+ nickname);
                user = user.toLowerCase();
                //支持豆花查询
                if (text.equals(getString(R.string.douhua_nickname))) {
                    String sender = map.get("a0102");
                    if ((user != null && user.contains(text)) || sender.equals("heydo")) {
                        filtered.add(map);
                    }
                } else {
                    // The checks are tried in order and the first match adds the row, so each row
                    // is added at most once.
                    if ((user != null && user.contains(text)) || (remak != null && remak.contains(text))) {
                        filtered.add(map);
                    } else if (account != null && account.contains(text)) {
                        filtered.add(map);
                    } else if (nickname != null && map.get("a0502").contains(text)){
                        filtered.add(map);
                    }
                }

            }
            // The filtered list is a new list of the same map objects; chatList is untouched, so
            // onClear can restore it, and swipe-delete can find the row in it.
            adapter.setHighlight(true, text);
            adapter.setItems(filtered);
        }
    }


    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The three actions match the filter set up in onActivityCreated; addFriend's notify
            // methods send the two friend actions that end up here.
            if (intent.getAction().equals("notify:update:msg:recv:or:sent")) {
                Log.i(TAG,"fragentChat--MsgReceivedBroadcast--onReceive");
                loadChatList();
            } else if (intent.getAction().equals("notify:add:friend:fail")) {

                Toast.makeText(getActivity(), R.string.add_friend_fail, Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("notify:add:friend:success")) {

                Toast.makeText(getActivity(), R.string.add_friend_success, Toast.LENGTH_SHORT).show();

                // A success means a new a03 row was inserted, so the list is reloaded to pick up
                // its name.
                loadChatList();
            }
        }
    }

    /**
     * Starts as an empty list and is only replaced on the handler's thread with the posted list,
     * so it is never null.
     */
    List<HashMap<String, String>> chatList = new ArrayList<HashMap<String, String>>();

    /**
     * Reads the a01 rows whose a0101 equals the current jid, newest first by a0106, then passes
     * them to fillContactInfo as a separate executor task.
     */
    public void loadChatList() {
        AsyncExecutor.getInstance().executeRestarting(new Runnable() {
            public void run() {
                // The jid is placed inside quotes in the selection, and ORDER BY is appended to
                // the selection string, not passed as an order argument.
                List<HashMap<String, String>> chats = DatabaseManager.getInstance(context).query("a01", new String[]{"_id", "a0101", "a0102", "a0103", "a0104", "a0105", "a0106"}, "a0101='" + AccountManager.getInstance(context).getJid() + "' ORDER BY a0106 DESC", null, null);
                fillContactInfo(chats);
            }
        }, true);
    }

    private void fillContactInfo(final List<HashMap<String, String>> chats) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    String ourJid = AccountManager.getInstance(context).getJid();
                    for (int i = 0; i < chats.size(); i++) {
                        // 豆花数据不需要显示
                        HashMap<String, String> chat = chats.get(i);
                        String contactNumber = chat.get("a0102");
                        // Removing at i shifts the next row into i, so i-- keeps it from being
                        // skipped; for example, with [heydo, bob], heydo is removed, i becomes -1,
                        // and the loop then checks bob at index 0.
                        if (JidUtils.removeServerPart(contactNumber).equals("heydo")) {
                            chats.remove(i);
                            i--;
                            continue;
                        }
                        // Looks up a03 rows for this contact and our jid; a non-empty a0302 that
                        // differs from the bare account is copied onto the chat, and a later match
                        // overwrites an earlier one.
                        List<HashMap<String, String>> friends = DatabaseManager
                                .getInstance(context).query(
                                        "a03",
                                        new String[]{"a0302"},
                                        "a0301=? and a0305=?",
                                        new String[]{String.valueOf(contactNumber), String.valueOf(ourJid)}, null);
                        for (HashMap<String, String> contact : friends) {
                            String nick = contact.get("a0302");
                            if (nick != null && nick.length() > 0
                                    && !nick.equals(JidUtils.removeServerPart(contactNumber))) {
                                chat.put("a0302", nick);
                            }
                        }

                        // Loads one vCard per row over the current XMPP connection inside this
                        // background task; the nickname goes to a0502 and the signature to a0508,
                        // which filterChats and the row tap read.
                        XmppVcard profile = new XmppVcard(context);
                        profile.loadProfile(XmppManager.getInstance().getConnection(),chats.get(i).get("a0102"));
                        String nickname = profile.getNickname();
                        if (nickname != null) {
                            chat.put("a0502", nickname);
                        }
                        String signature = profile.getSignature();
                        if(signature != null){
                            chat.put("a0508", signature);
                        }
                    }
                    // If any step throws, nothing is posted and the displayed list stays as it
                    // was.
                    handler.obtainMessage(MSG_LOAD_LIST, chats).sendToTarget();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("FragmentChat","onHiddenChanged --->"+hidden);
        // When the fragment is shown again, this checks device_type again and reloads.
        if (!hidden) {
            updateDouHuaVisibility();
            loadChatList();
        }
    }

    /**
     * RecyclerView拖拽事件
     */
    private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            return true;
        }

        @Override
        public void onItemDismiss(int position) {
        }
    };

    /**
     * 创建滑动菜单
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // The height equals the width, so the delete item is square.
            int width = getResources().getDimensionPixelSize(R.dimen.new_chat_item);
            int height = width;
            Log.i("FragmentChat", "SwipeMenuCreator viewType = " + viewType);
            SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                    .setBackgroundDrawable(R.drawable.selector_red)
                    .setText(getString(R.string.new_message_delete))
                    .setTextSize(15)
                    .setWidth(width)
                    .setHeight(height);
            // Only the right menu gets an item, so the direction -1 branch below is the only one
            // that acts.
            rightMenu.addMenuItem(deleteItem);
        }
    };
    /**
     * 滑动菜单点击事件
     */
    private OnSwipeMenuItemClickListener swipeMenuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, int position, int menuPosition, int direction) {
            closeable.smoothCloseMenu(); // 关闭被点击的菜单。
            // -1: 右侧菜单
            if (direction == -1) {
                // position is an adapter position: during a search the adapter shows only the
                // matching rows, so the row is taken from the adapter.
                HashMap<String, String> row = adapter.getItem(position);
                // HashMap.remove by equality finds the same map object, because the filtered rows
                // are the maps from chatList.
                String userId = row.get("a0102");
                chatList.remove(row);
                // Any active search result is replaced by the full list with highlighting off.
                if (chatList.size() > 0) {
                    adapter.setHighlightEnabled(false);
                    adapter.setItems(chatList);
                } else {
                    chatHaveMsg.setVisibility(View.GONE);
                    chatNoMessage.setVisibility(View.VISIBLE);
                }
                // The row is removed from memory and the view first; the stored chat for userId is
                // deleted after that.
                ChatUtils.deleteChatAndConversation(context, userId);
            }
        }
    };

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (adapter == null || adapter.getItemCount() < position) {
                return;
            }
            HashMap<String, String> map = adapter.getItem(position);
            // parseInt also throws NumberFormatException on a null value, so a missing a0105
            // counts as 0 and a missing a0104 counts as 1.
            int status = 0;//是否阅读
            int messageType = 1;//消息类型 在线消息或好友新邀请
            try {
                status = Integer.parseInt(map.get("a0105"));
            } catch (NumberFormatException e1) {
                status = 0;
            }
            try {
                messageType = Integer.parseInt(map.get("a0104"));
            } catch (NumberFormatException e1) {
                messageType = 1;
            }

            final String userId = map.get("a0102");
            // Only an add request with a nonzero a0105 opens the dialog; an add request with 0
            // goes on to the CHAT_RECORD check and does nothing unless the two codes are equal.
            if (messageType == MessageType.ENTRY_ADD_REQUEST.getCode()
                    && status != 0) {
                // "Yes" calls acceptFriend and "No" calls rejectFriend; both go into addFriend
                // with the same jid.
                new ViewDialogRegister(context, R.style.MyDialog)
                        .setDialogTitle(getString(R.string.str_entry_add_agree))
                        .setChooseVisible(true)
                        .setCertainText(getString(R.string.str_yes))
                        .setCertainListener(new ViewDialogRegister.ClickListener() {
                            @Override
                            public void onClick(ViewDialogRegister dialog) {
                                acceptFriend(userId);
                            }
                        })
                        .setCancelVisible(true)
                        .setCancelText(getString(R.string.str_no))
                        .setCancelListener(new ViewDialogRegister.ClickListener() {
                            @Override
                            public void onClick(ViewDialogRegister dialog) {
                                rejectFriend(userId);
                            }
                        })
                        .show();

            } else if (messageType == MessageType.CHAT_RECORD.getCode()) {//raw item
                Intent intent = new Intent(context, ActivityChat.class);
                intent.putExtra("user", userId);
                intent.putExtra("from", "fragmentChat");
                String remark = map.get("a0502");
                String nickname = map.get("a0302");
                String account = JidUtils.removeServerPart(userId);
                String showName = "";
                // The title takes a0302 first, then a0502, then the bare account; for example,
                // with no a0302 and an a0502 of "Ann", the chat opens titled "Ann".
                if (nickname != null && nickname.length() > 0) {
                    showName = nickname;
                } else if (remark != null && remark.length() > 0) {
                    showName = remark;
                } else {
                    showName = account;
                }
                intent.putExtra("showName", showName);
                startActivity(intent);
            }
        }

        protected void rejectFriend(String user) {
            addFriend(user, false);
        }
    };

    /**
     * Runs on the executor thread: it sends subscribed or unsubscribed presence to jid, inserts an
     * a03 row only when accepting, and then deletes the request. If sending fails on a reject,
     * nothing is reported and the request stays.
     */
    final void addFriend(final String jid, final boolean accept) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            public void run() {
                try {

                    org.jivesoftware.smack.Connection connection = XmppManager.getInstance().getConnection();

                    Presence presence = null;
                    if (accept) {
                        presence = new Presence(
                                Presence.Type.subscribed);
                    } else {
                        presence = new Presence(
                                Presence.Type.unsubscribed);
                    }
                    presence.setTo(jid);
                    connection.sendPacket((Packet) presence);

                    if (accept) {
                        String ourJid = AccountManager.getInstance(context).getJid();
                        try {
                            //只有当数据库不存在，才加入数据库
                            List<HashMap<String, String>> list = DatabaseManager.getInstance(context).query("a03",
                                    new String[]{"_id"},
                                    "a0304=0 and a0301=? and a0305=?",
                                    new String[]{String.valueOf(jid), String.valueOf(ourJid)}, null);
                            // The insert and the success broadcast happen only when no a03 row
                            // with a0304=0 already exists for this jid and account; an existing
                            // row gives no broadcast at all.
                            if (list.size() < 1) {
                                XmppVcard profile = new XmppVcard(context);
                                profile.loadProfileOrVcard(XmppManager.getInstance().getConnection(), jid, true);
                                ContentValues values = new ContentValues();
                                values.put("a0304", Long.valueOf(0L));
                                values.put("a0301", jid);
                                // a0302 starts as the bare account; fillContactInfo ignores a nick
                                // equal to the bare account, so this default never replaces the
                                // shown name.
                                values.put("a0302", JidUtils.removeServerPart(jid));
                                values.put("a0303", RosterPacket.ItemType.both.toString());
                                values.put("a0305", ourJid);
                                DatabaseManager.getInstance(context).insert("a03", values);
                                Logger.getInstance().debugMessage("XmppAddEntryRunnable");
                                notifyAddFriendSuccess();
                            }
                        } catch (Exception e) {
                            notifyAddFriendFail();
                        }
                    }
                    Log.i(TAG,"添加好友成功");
                    // Runs for both accept and reject once the presence is sent, even when the
                    // inner insert failed.
                    removeAddRequest(jid);
                } catch (Exception e) {
                    if (accept)
                        notifyAddFriendFail();
                }
            }
        });
    }

    final void acceptFriend(final String user) {
        addFriend(user, true);
    }

    private void removeAddRequest(String jid) {
        // Matches our jid with its resource removed and the request's jid, then deletes each
        // matching row by _id.
        List<HashMap<String, String>> list = DatabaseManager.getInstance(context).query("a01",
                new String[]{"_id"},
                "a0101='" + JidUtils.removeResourceSuffix(AccountManager.getInstance(context).getJid()) + "' AND a0102=? AND a0104=? ",
                new String[]{jid, MessageType.ENTRY_ADD_REQUEST.toString()}, null);
        if (list.size() > 0) {
            for (HashMap<String, String> map : list) {
                long id = Long.parseLong(map.get("_id"));
                DatabaseManager.getInstance(context).delete("a01", "_id=" + id, null);
            }
        }
        // Reloads even when no rows were deleted.
        loadChatList();
    }

    private void notifyAddFriendFail() {
        final Intent intent = new Intent("notify:add:friend:fail");
        // Sent through the context; MessageReceiver gets it only while it is registered.
        context.sendBroadcast(intent);
    }

    private void notifyAddFriendSuccess() {
        final Intent intent = new Intent("notify:add:friend:success");
        context.sendBroadcast(intent);
    }

}
