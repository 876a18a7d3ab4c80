/*
 * Chat screen for one conversation: it shows the stored history between the signed-in account and
 * the contact JID from the "user" extra, and lets the user send text, big emoticons and two fixed
 * invite messages. Outgoing content takes one of two routes: a contact whose local part is "heydo"
 * is written straight to the local store by saveMessage and announced with a broadcast, and any
 * other contact goes through the inherited three-argument sendMessage. While the receiver is
 * registered, each "notify:update:msg:recv:or:sent" broadcast, including the one saveMessage
 * sends, makes MsgReceiver call loadMessages. loadMessages queries the database off the main
 * thread and hands the rows back through handler as MSG_LOAD_HISTORY. The emoji footer, the cheers
 * panel and the send and plus buttons share visibility state through footer, actChatLlCheers and
 * panelHidden, so the listeners close one panel before opening the other.
 */
package com.welnovik.heydo.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.adapter.ChatAdapter;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.contact.SimpleTextWatcher;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.profile.ChatMessage;
import com.welnovik.heydo.profile.ChatMessageItem;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.AsyncExecutor;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.ChatUtils;
import com.welnovik.heydo.tools.EmoticonAnimator;
import com.welnovik.heydo.tools.EmotionManager;
import com.welnovik.heydo.tools.ImmersiveHelper;
import com.welnovik.heydo.tools.JidUtils;
import com.welnovik.heydo.tools.SoftInputHelper;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.view.PositionedDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityChat extends HdXmppActivity {
    private static final String TAG = "ActivityChat";
    /**
     * Handler message codes: MSG_SEND_EMOTION carries a big-emoticon body in msg.obj,
     * MSG_INSERT_EMOJI carries the text to insert or the "[DEL]" token, and MSG_LOAD_HISTORY
     * carries the row list read by loadMessages.
     */
    public static final int MSG_SEND_EMOTION = 4;
    public static final int MSG_INSERT_EMOJI = 5;
    public static final int MSG_LOAD_HISTORY = 0x1001;
    ArrayList<ChatMessageItem> msgList;
    ChatAdapter chatAdapter;
    ListView msgListView;
    EditText editContent;
    InputMethodManager inputMethodManager;
    View footer;
    ViewPager emojiPager;
    EmotionManager emotionManager;
    EmoticonAnimator emojiProcessor;
    SoftInputHelper keyboardHelper;
    CacheStore preferences;
    PositionedDialog chatDialog;
    PositionedDialog remindDialog;
    BleHelper bleHelper;
    BleConnector sessionManager;
    DatabaseManager database;
    MsgReceiver msgReceiver;
    /**
     * Contact JID taken from the "user" extra; the send and save paths do nothing while it is
     * null.
     */
    String friendId;
    String currentUser;
    /**
     * True while the cheers panel actChatLlCheers is closed; actChatSend's listener reads it to
     * choose between opening and closing, and hideCheersPanel sets it back to true.
     */
    boolean panelHidden = true;
    View chatDialogView;
    View remindDialogView;
    @BindView(R.id.chat_rl)
    RelativeLayout chatRl;
    @BindView(R.id.actChatSend)
    ImageView actChatSend;
    @BindView(R.id.actChatSendMsg)
    Button actChatSendMsg;
    @BindView(R.id.base_title_left_btn)
    Button baseTitleLeftBtn;
    @BindView(R.id.base_title_right_btn)
    Button baseTitleRightBtn;
    @BindView(R.id.actChatPlus)
    ImageView actChatPlus;
    @BindView(R.id.actChatDrinkRemind)
    ImageView actChatDrinkRemind;
    @BindView(R.id.actChatDrinkcheers)
    ImageView actChatDrinkcheers;
    @BindView(R.id.actChatLlCheers)
    LinearLayout actChatLlCheers;
    /**
     * Built during activity construction on the main thread, so the no-argument Handler is tied to
     * the main looper and loadMessages can post its result from the background executor to be
     * applied on the UI thread. The same handler is also passed to EmotionManager and to
     * EmoticonAnimator.display.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive while the activity is not resumed are dropped, except the
            // history result posted by loadMessages, which is always applied to the adapter.
            if (!resumed && msg.what != MSG_LOAD_HISTORY) {
                return;
            }
            switch (msg.what) {
                case MSG_SEND_EMOTION: {
                    ActivityChat.this.sendMessage((String) msg.obj, ChatMessage.MessageCallback.BIG_EMOTION);
                    footer.setVisibility(View.GONE);
                    break;
                }
                case MSG_INSERT_EMOJI: {
                    // The "[DEL]" token becomes a synthetic DEL key down and up pair, so the
                    // EditText deletes exactly as a backspace key press would at the cursor.
                    if ("[DEL]".equals((String) msg.obj)) {
                        KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL);
                        KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP,
                                KeyEvent.KEYCODE_DEL);
                        editContent.onKeyDown(KeyEvent.KEYCODE_DEL, keyDown);
                        editContent.onKeyUp(KeyEvent.KEYCODE_DEL, keyUp);
                    } else {
                        // getSelectionStart gives -1 when there is no cursor, and a cursor at or
                        // past the end appends. Any other position inserts at the cursor: for text
                        // "abc" with the cursor at 1, inserting "x" gives "axbc".
                        int loc = editContent.getSelectionStart();
                        Editable editable = editContent.getEditableText();
                        if (loc < 0 || loc >= editable.length()) {
                            editable.append((String) msg.obj);
                        } else {
                            editable.insert(loc, (String) msg.obj);
                        }
                        // The whole text is re-rendered after each insert so that emoticon codes
                        // in it are drawn by emojiProcessor.
                        emojiProcessor.display(editContent, editContent
                                .getText().toString(), handler);
                    }
                    break;
                }
                case MSG_LOAD_HISTORY: {
                    //noinspection unchecked
                    chatAdapter.setMessages((List<HashMap<String, String>>) msg.obj);
                    break;
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "进入聊天页面");
        // The "isInChatPage" flag in CacheStore is true only between this screen's onResume and
        // onPause.
        preferences.putBoolean("isInChatPage", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "离开聊天页面");
        preferences.putBoolean("isInChatPage", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView. ButterKnife.bind has to follow
        // setContentView so the @BindView fields are found in the inflated layout, and
        // keyboardHelper needs chatRl, so it is created after the bind.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dark_act_chat);
        ButterKnife.bind(this);
        ImmersiveHelper helper = new ImmersiveHelper(this);
        helper.hideBarsAndShow(findViewById(R.id.base_title_empty));
        keyboardHelper = new SoftInputHelper(this, chatRl);
        preferences = CacheStore.getInstance(this);
        Drawable nav_account_nor = this.getResources().getDrawable(R.mipmap.chat_nav_btn_account_n);
        // "from" decides what the right title button does, and "showName" is the title text, with
        // null shown as empty.
        final String from = this.getIntent().getStringExtra("from");
        final String showName = this.getIntent().getStringExtra("showName");
        this.getIntent().getStringExtra("externalType");
        currentUser = AccountManager.getInstance(this).getJid();
        friendId = this.getIntent().getStringExtra("user");
        TextView titleTv = (TextView) this.findViewById(R.id.base_title_tv);
        titleTv.setText(showName == null ? "" : showName);
        TextView titlePresence = (TextView) this.findViewById(R.id.base_title_presence);
        XmppVcard vcard = new XmppVcard(this);
        // The contact's profile is loaded over the current XMPP connection, and its hometown field
        // is then compared with "online" to choose the presence label.
        vcard.loadProfile(XmppManager.getInstance().getConnection(), friendId);
        vcard.refreshPresence();
        String status = vcard.getHometown();
        String stats = preferences.getString("heydoStat");
        baseTitleRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored for the contact whose showName equals the douhua_nickname
                // string; for any other contact handleRightButton acts on the "from" extra.
                if (!getString(R.string.douhua_nickname).equals(showName)) {
                    handleRightButton(v, from);
                }
            }
        });
        baseTitleLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // For the douhua_nickname contact, the presence label comes from the cached "heydoStat"
        // value instead of the vCard, and the right button gets no account icon.
        if (getString(R.string.douhua_nickname).equals(showName)) {
            if (stats != null && stats.equals("online")) {
                titlePresence.setText(getString(R.string.str_online));
            } else {
                titlePresence.setText(getString(R.string.str_unavailable));
            }
        } else {
            if (nav_account_nor != null) {
                // setCompoundDrawables draws nothing without bounds, so the icon is first given
                // its minimum width and height before it is placed on the right.
                nav_account_nor.setBounds(0, 0, nav_account_nor.getMinimumWidth(), nav_account_nor.getMinimumHeight());
                baseTitleRightBtn.setCompoundDrawables(null, null, nav_account_nor, null);
            }
            if ("online".equals(status)) {
                titlePresence.setText(getString(R.string.str_online));
            } else {
                titlePresence.setText(getString(R.string.str_unavailable));
            }
        }
        initViews(from);
        // Builds chatDialog and remindDialog. The invite buttons wired in initViews only use these
        // dialogs on click, which cannot happen before onCreate finishes.
        unbindXmppService();
        bindClickListeners();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("notify:update:msg:recv:or:sent");
        msgReceiver = new MsgReceiver();
        // The receiver stays registered until onDestroy, so history also reloads while the
        // activity is paused; the handler still applies MSG_LOAD_HISTORY in that state.
        registerReceiver(msgReceiver, intentFilter);
        // This is the initial history load. It completes asynchronously, so the list stays empty
        // until MSG_LOAD_HISTORY arrives.
        loadMessages();
    }

    /**
     * Inflates a fresh content view for both dialogs on each call, but creates each
     * PositionedDialog only when its field is still null. Both layouts contain a TextView with id
     * chat_tv, which just dismisses its own dialog.
     */
    private void unbindXmppService() {
        chatDialogView = LayoutInflater.from(ActivityChat.this).inflate(R.layout.view_chat_dialog, null);
        if (chatDialog == null) {
            chatDialog = new PositionedDialog(this, R.style.ActionSheet);
            chatDialog.getWindow().setWindowAnimations(R.style.ActionSheetAnimation);
            chatDialog.setCanceledOnTouchOutside(true);
        }
        chatDialog.setAnimations(android.R.style.Animation_InputMethod);
        chatDialog.setContentView(chatDialogView);
        TextView chat_tv = (TextView) chatDialogView.findViewById(R.id.chat_tv);
        chat_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatDialog.dismiss();
            }
        });
        remindDialogView = LayoutInflater.from(ActivityChat.this).inflate(R.layout.view_remind_dialog, null);
        if (remindDialog == null) {
            remindDialog = new PositionedDialog(this, R.style.ActionSheet);
            remindDialog.getWindow().setWindowAnimations(R.style.ActionSheetAnimation);
            remindDialog.setCanceledOnTouchOutside(true);
        }
        remindDialog.setAnimations(android.R.style.Animation_InputMethod);
        remindDialog.setContentView(remindDialogView);
        TextView remind_tv = (TextView) remindDialogView.findViewById(R.id.chat_tv);
        remind_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindDialog.dismiss();
            }
        });
    }

    private void initViews(String from) {
        // Finds the views that ButterKnife does not bind and wires all input listeners.
        // emojiProcessor has to exist before the ChatAdapter is built, because the adapter
        // receives it.
        msgListView = (ListView) findViewById(R.id.msg);
        footer = findViewById(R.id.chat_footer);
        emojiPager = (ViewPager) findViewById(R.id.chat_viewpager);
        View pagerIndex = findViewById(R.id.chat_pager_index);
        emotionManager = new EmotionManager(this, emojiPager, pagerIndex,
                findViewById(R.id.chat_pager_emoji_toolbar), handler);
        emojiProcessor = new EmoticonAnimator(this, EmotionManager.getEmotionKeys(),
                EmotionManager.getEmotionValues(), R.drawable.face);
        chatAdapter = new ChatAdapter(this, friendId, emojiProcessor, from);
        msgListView.setAdapter(chatAdapter);
        editContent = (EditText) findViewById(R.id.actChatContent);
        // A touch on the message list closes the emoji footer and the soft keyboard. Returning
        // false lets the ListView still scroll and handle the touch.
        msgListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (footer.getVisibility() == View.VISIBLE) {
                    footer.setVisibility(View.GONE);
                    setTouchEnabled(true);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            2
                    );
                }
                return false;
            }
        });

        editContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // toggleEmojiPanel(false) always closes the footer, so tapping the input never
                // leaves the emoji panel open under the keyboard. Returning false keeps the normal
                // focus and cursor handling.
                toggleEmojiPanel(false);
                keyboardHelper.attach();
                return false;
            }
        });
        editContent.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (editContent.getText().length() > 0) {
                    actChatSend.setVisibility(View.GONE);
                    // The scale-in runs only when the send button was hidden, so typing more
                    // characters does not replay it. An open cheers panel is closed because its
                    // toggle, actChatSend, is hidden while there is text.
                    if (!actChatSendMsg.isShown()) {
                        com.github.florent37.viewanimator.ViewAnimator
                                .animate(new View[]{actChatSendMsg})
                                .scale(0.0F, 1.0F)
                                .accelerate()
                                .duration(200L)
                                .start();
                    }
                    if (actChatLlCheers.isShown()) {
                        hideCheersPanel();
                    }
                    actChatSendMsg.setVisibility(View.VISIBLE);
                } else {
                    // When the text becomes empty, actChatSend comes back with a scale-in. This
                    // also happens right after a send, because the input is cleared.
                    actChatSendMsg.setVisibility(View.GONE);
                    com.github.florent37.viewanimator.ViewAnimator
                            .animate(new View[]{actChatSend})
                            .scale(0.0F, 1.0F)
                            .accelerate()
                            .duration(200L)
                            .start();
                    actChatSend.setVisibility(View.VISIBLE);
                }
            }
        });
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        actChatPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cheers panel is closed first so it and the emoji footer are never open
                // together. toggleEmojiPanel(true) opens the footer when it is closed and closes
                // it when it is open.
                if (actChatLlCheers.isShown()) {
                    hideCheersPanel();
                    panelHidden = true;
                }
                toggleEmojiPanel(true);
            }
        });
        actChatSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayMetrics dm = new DisplayMetrics();
                ActivityChat.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                float density = dm.density;
                // Opening the panel rotates actChatSend by 90 degrees and slides the panel up 100
                // px while fading it in; hideCheersPanel reverses both.
                if (panelHidden) {
                    panelHidden = false;
                    // the cheers panel sits above the emoji footer when that is open
                    if (footer.isShown()) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        // The margins are dp values multiplied by the screen density, so the panel
                        // sits above an open footer. At density 2.0 the right margin is 30 px and
                        // the bottom margin is 510 px here, against 90 px when the footer is
                        // closed.
                        params.setMargins(0, 0, (int) (15 * density), (int) (255 * density));
                        actChatLlCheers.setLayoutParams(params);
                    } else {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.setMargins(0, 0, (int) (15 * density), (int) (45 * density));
                        actChatLlCheers.setLayoutParams(params);
                    }
                    actChatLlCheers.setVisibility(View.VISIBLE);
                    com.github.florent37.viewanimator.ViewAnimator
                            .animate(new View[]{actChatSend})
                            .rotation(90.0F)
                            .andAnimate(new View[]{actChatLlCheers})
                            .translationY(new float[]{100.0F, 0.0F})
                            .alpha(0.0F, 1.0F)
                            .decelerate()
                            .duration(500L)
                            .start();
                } else {
                    panelHidden = true;
                    hideCheersPanel();
                }
            }
        });
        actChatDrinkRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friendId != null) {
                    // Calls the three-argument sendMessage directly, so this fixed body skips the
                    // local-storage branch and the result toast of the two-argument overload.
                    // Nothing happens without a contact.
                    sendMessage(friendId, ":emo:21:", ChatMessage.MessageCallback.BIG_EMOTION);
                    if (actChatLlCheers.isShown()) {
                        hideCheersPanel();
                    }
                    // The remind dialog is shown after the send, whatever the send returned.
                    remindDialog.showAt(Gravity.CENTER, 0, 30, -1, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
        });
        actChatDrinkcheers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friendId != null) {
                    // Same pattern as the remind button: the localized invite text is sent with
                    // type CHESS, and chatDialog is shown afterwards.
                    sendMessage(friendId, getString(R.string.str_sendcheers_invite), ChatMessage.MessageCallback.CHESS);
                    if (actChatLlCheers.isShown()) {
                        hideCheersPanel();
                    }
                    chatDialog.showAt(Gravity.CENTER, 0, 30, -1, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
        });
        actChatSendMsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("info---------->", editContent.getText().toString());
                // Only non-empty text is sent, but the input is cleared in every case, which fires
                // the text watcher and swaps actChatSendMsg back to actChatSend.
                if (!TextUtils.isEmpty(editContent.getText()))
                    bindXmppService();
                editContent.setText("");
            }
        });
    }

    private void bindClickListeners() {
        // Passes each title and action button to applyPressAlphaEffect; no click handlers are
        // attached here.
        applyPressAlphaEffect(baseTitleRightBtn);
        applyPressAlphaEffect(baseTitleLeftBtn);
        applyPressAlphaEffect(actChatSend);
        applyPressAlphaEffect(actChatSendMsg);
        applyPressAlphaEffect(actChatSendMsg);
        applyPressAlphaEffect(actChatPlus);
        applyPressAlphaEffect(actChatDrinkcheers);
        applyPressAlphaEffect(actChatDrinkRemind);
    }

    /**
     * Reverses the opening animation: actChatSend rotates back by -90 degrees, and the panel
     * slides down 100 px while fading out. Visibility and panelHidden are reset immediately, not
     * when the animation stops, and the onStop callback does nothing.
     */
    private void hideCheersPanel() {
        com.github.florent37.viewanimator.ViewAnimator
                .animate(new View[]{actChatSend})
                .rotation(-90.0F)
                .andAnimate(new View[]{actChatLlCheers})
                .translationY(new float[]{0.0F, 100.0F})
                .alpha(1.0F, 0.0F)
                .decelerate()
                .duration(500L)
                .onStop(new com.github.florent37.viewanimator.AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                    }
                })
                .start();
        actChatLlCheers.setVisibility(View.GONE);
        panelHidden = true;
    }

    /**
     * Sends one message to the current contact through the two routes and does nothing while
     * friendId is null. The handler calls it for MSG_SEND_EMOTION.
     */
    protected void sendMessage(String content,
                               ChatMessage.MessageCallback type) {
        if (friendId != null) {
            // messages to the cup are stored locally instead of being sent
            if (JidUtils.removeServerPart(friendId).equalsIgnoreCase("heydo")) {
                Log.i(TAG, "发送消息到水杯");
                saveMessage(content, type);
            } else {
                // A failed send shows its toast; a successful one shows nothing.
                int result = sendMessage(friendId, content, type);
                showSendResultToast(result, false);
            }
        }
    }

    /**
     * Sends the input text as PLANTEXT through the same two routes as sendMessage.
     * actChatSendMsg's listener calls it only for non-empty text and clears the input afterwards.
     */
    protected void bindXmppService() {
        if (friendId != null) {
            if (JidUtils.removeServerPart(friendId).equalsIgnoreCase("heydo")) {
                String content = editContent.getText().toString();
                saveMessage(content, ChatMessage.MessageCallback.PLANTEXT);
            } else {
                String content = editContent.getText().toString();
                ChatMessage.MessageCallback type = ChatMessage.MessageCallback.PLANTEXT;
                int result = sendMessage(friendId, content, type);
                showSendResultToast(result, false);
            }
        }
    }

    /**
     * Stores an outgoing message locally without any network send, then broadcasts so MsgReceiver
     * reloads the list. The columns are filled as follows: a0401 is the sender and a0402 the
     * recipient, both without a resource suffix; a0403 is the send time in milliseconds as text;
     * a0404 is the ChatMessage's string form.
     */
    protected void saveMessage(String content, ChatMessage.MessageCallback type) {
        ChatMessage msg = new ChatMessage();
        msg.setBody(content);
        msg.setType(type);
        String currentUser = AccountManager.getInstance(this).getJid();
        Long timestamp = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        Map<String, String> extras = new HashMap<>();
        values.put("a0401", JidUtils.removeResourceSuffix(currentUser));
        values.put("a0402", JidUtils.removeResourceSuffix(friendId));
        extras.put("from", JidUtils.removeResourceSuffix(currentUser));
        extras.put("to", JidUtils.removeResourceSuffix(friendId));
        // Without a signed-in JID, nothing is stored and nothing is broadcast.
        if (currentUser == null || currentUser.length() < 1)
            return;
        values.put("a0404", msg.toString());
        extras.put("a0404", msg.toString());
        // The same timestamp string goes into the row and into ChatUtils.saveMessage; a time of
        // 1234567 ms is stored as "1234567".
        values.put("a0403", String.valueOf(timestamp));
        ChatUtils.saveMessage(this, values, msg,
                JidUtils.removeResourceSuffix(currentUser),
                JidUtils.removeResourceSuffix(friendId),
                String.valueOf(timestamp));
        // The extras carry from, to and the message text. The action is the one registered in
        // onCreate, so this screen reloads its own history.
        ChatUtils.sendBroadcastWithExtras(this, "notify:update:msg:recv:or:sent", extras);
    }

    protected void handleRightButton(View view, String from) {
        // When the chat was opened from "fragmentChat" or "NotificationManager", the button opens
        // the contact's detail screen, passing the contact and "chatActivity" as the origin. From
        // any other origin the button just closes the chat.
        if (from.equals("fragmentChat") || from.equals("NotificationManager")) {
            Intent intent = new Intent(ActivityChat.this, ActivityContactDetail.class);
            intent.putExtra("user", friendId);
            intent.putExtra("from", "chatActivity");
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * First always hides the emoji pager and panel. It then opens the footer only when the footer
     * is closed and triggerByUser is true, and closes it in every other case: the plus button
     * closes an open footer, and a tap on the input closes it whatever its state. The keyboard is
     * hidden before the footer opens, and setTouchEnabled receives false while the footer is open
     * and true once it is closed.
     */
    private void toggleEmojiPanel(boolean triggerByUser) {
        emojiPager.setVisibility(View.GONE);
        emotionManager.hidePanel();
        if (footer.getVisibility() == View.GONE && triggerByUser) {
            inputMethodManager.hideSoftInputFromWindow(footer.getWindowToken(),
                    0);
            footer.setVisibility(View.VISIBLE);
            emojiPager.setVisibility(View.VISIBLE);
            emotionManager.showPanel();
            setTouchEnabled(false);
        } else {
            footer.setVisibility(View.GONE);
            setTouchEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sessionManager != null) {
            sessionManager.unbind(this);
        }
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(msgReceiver);
        emojiProcessor.stopAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, with repeat count 0, closes an open emoji footer and is
        // consumed. With the footer closed, back keeps its default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 && footer.getVisibility() == View.VISIBLE) {
            toggleEmojiPanel(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSqlValue(String value) {
        // For example, O'Neil becomes O''Neil. A null value becomes the text "null" through
        // String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    private void loadMessages() {
        // The database work runs on AsyncExecutor so it stays off the UI thread. Both JIDs are
        // escaped before they are concatenated into the WHERE clauses.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String currentUser = escapeSqlValue(AccountManager.getInstance(ActivityChat.this).getJid());
                String friend = escapeSqlValue(friendId);
                ContentValues values = new ContentValues();
                // Sets column a0105 to 0 in the a01 row for this user and contact before reading
                // the conversation.
                values.put("a0105", 0);
                DatabaseManager.getInstance(ActivityChat.this)
                        .update(
                                "a01", values,
                                "a0101='" + currentUser + "'"
                                        + " AND a0102='"
                                        + friend + "'", null);

                // Selects a04 rows in both directions: sender user with recipient contact, or
                // sender contact with recipient user. No sort order is passed.
                List<HashMap<String, String>> messages = DatabaseManager
                        .getInstance(ActivityChat.this).query(
                                "a04",
                                new String[]{"_id",
                                        "a0404", "a0403",
                                        "a0402", "a0401"},
                                "(a0401='" + currentUser + "'"
                                        + " AND a0402='"
                                        + friend + "')" + " or "
                                        + "(a0401='"
                                        + friend + "'" + " AND "
                                        + "a0402='"
                                        + currentUser + "')", null,
                                null);
                // The rows are delivered as MSG_LOAD_HISTORY. They are applied even if the activity
                // is not resumed when the message runs.
                handler.obtainMessage(MSG_LOAD_HISTORY, messages)
                        .sendToTarget();
            }
        });

    }

    private class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching broadcast reloads the whole history rather than appending, so the list
            // follows the database.
            if (intent.getAction().equals("notify:update:msg:recv:or:sent")) {
                Log.i("ActivityChat", "activitychat--MsgReceivedBroadcast--onReceive");
                loadMessages();
            }
        }

    }
}
