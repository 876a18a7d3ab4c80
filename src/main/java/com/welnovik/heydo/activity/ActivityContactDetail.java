/*
 * Shows one contact's profile screen, chosen by the "user" intent extra, and lets the signed-in
 * account message, send an emoji or cheers invite to, rename, add or delete that contact. onCreate
 * reads the extra and uses isMyFriend against the local a03 table to decide which controls to
 * show. It then wires listeners and dialogs and starts two loads: fetchContactInfo reads the vcard
 * over the XMPP connection, and unbindXmppService posts an HTTP request for drinking statistics.
 * Vcard loading, memo saving and the add and delete tasks report back through messageHandler,
 * which updates views only while the activity is resumed. emojiResIds and emojiCodes are parallel
 * lists indexed by grid position, so they must keep the same order and length.
 */
package com.welnovik.heydo.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.florent37.viewanimator.ViewAnimator;
import com.welnovik.heydo.R;
import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.data2.Table01Contract;
import com.welnovik.heydo.profile.ChatMessage;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.task.AddFriendTask;
import com.welnovik.heydo.task.DeleteFriendTask;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.AsyncExecutor;
import com.welnovik.heydo.tools.AvatarAnimator;
import com.welnovik.heydo.tools.BitmapLoader;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.ChatUtils;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.ImmersiveHelper;
import com.welnovik.heydo.tools.JidUtils;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.view.CircleImageView;
import com.welnovik.heydo.view.PositionedDialog;
import com.welnovik.heydo.view.ViewDialogRegister;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.packet.RosterPacket;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * resumed, showProgressDialog, dismissProgressDialog, sendMessage, showSendResultToast and
 * applyPressAlphaEffect are not declared here, so they come from the superclass chain.
 */
public class ActivityContactDetail extends HdXmppActivity {
    private static final String TAG = "ActivityContactDetail";
    /**
     * Bound to the same view id as detailImvHead but looked up with findViewById in onCreate;
     * bindContactInfo draws the avatar through this reference.
     */
    private CircleImageView headImage;
    /**
     * Holds the "user" extra; it is never null past onCreate, because a null value finishes the
     * activity before anything else runs.
     */
    private String userId;

    @BindView(R.id.detail_imv_head)
    CircleImageView detailImvHead;
    @BindView(R.id.detail_tv_nickname)
    TextView detailTvNickname;
    @BindView(R.id.detail_imv_sex)
    ImageView detailImvSex;
    @BindView(R.id.detail_tv_username)
    TextView detailTvUsername;
    @BindView(R.id.detail_imv_message)
    ImageView detailImvMessage;
    @BindView(R.id.detail_imv_remind)
    ImageView detailImvRemind;
    @BindView(R.id.detail_imv_cheers)
    ImageView detailImvCheers;
    @BindView(R.id.detail_imv_emoji)
    ImageView detailImvEmoji;
    @BindView(R.id.detail_ll_choose)
    LinearLayout detailLlChoose;
    @BindView(R.id.detail_btn_add_friend)
    Button detailBtnAddFriend;
    @BindView(R.id.detail_drink_water)
    TextView detailDrinkWater;
    @BindView(R.id.detail_drink_water_imv)
    ImageView detailDrinkWaterImv;
    @BindView(R.id.detail_drink_water_rl)
    RelativeLayout detailDrinkWaterRl;
    @BindView(R.id.detail_cup_use_times)
    TextView detailCupUseTimes;
    @BindView(R.id.detail_cup_use_times_imv)
    ImageView detailCupUseTimesImv;
    @BindView(R.id.detail_tv_week_rank)
    TextView detailTvWeekRank;
    @BindView(R.id.detail_tv_week_rank_imv)
    ImageView detailTvWeekRankImv;

    /**
     * Shown by the cheers button when MainActivity.blueConnected is false.
     */
    private ViewDialogRegister registerDialog;
    /**
     * Created once by initDialogs (guarded by a null check); its content view is replaced on each
     * initDialogs call.
     */
    PositionedDialog deleteDialog;
    PositionedDialog emojiDialog;


    private String todayYsl;//今日饮水量
    private String waterHabit;//喝水习惯
    private String rank;//排名
    /**
     * Set equal to userId in onCreate; its server part is stripped before it is sent as
     * friend_name in the drink-habit request.
     */
    private String friendUsername;
    InputMethodManager inputMethodManager;
    /**
     * Starts as userId and is overwritten with the name bindContactInfo finally shows; it fills
     * the delete dialog title and the chat's showName extra.
     */
    String displayName;
    /**
     * Null until contact info arrives, so startCheers and sendEmoji fall back to the bare username
     * until then.
     */
    String nickname;
    /**
     * Title view inside the delete dialog; it is assigned in initDialogs, so the delete button
     * only works after initDialogs has run.
     */
    TextView deleteTitle;
    Intent intent;
    View rootView;
    CacheStore prefs;

    /**
     * 18 drawables; index i must match emojiCodes.get(i), and the first 13 get wider padding in
     * EmojiAdapter than the last five.
     */
    private int[] emojiResIds = {R.drawable.emo_1, R.drawable.emo_2, R.drawable.emo_3, R.drawable.emo_4, R.drawable.emo_5,
            R.drawable.emo_6, R.drawable.emo_7, R.drawable.emo_8, R.drawable.emo_9, R.drawable.emo_10,
            R.drawable.emo_11, R.drawable.emo_12, R.drawable.emo_13,
            R.drawable.emo_59, R.drawable.emo_61, R.drawable.emo_63, R.drawable.emo_65, R.drawable.emo_67};
    /**
     * Built lazily by bindXmppService; entries are the text codes sent for each grid position.
     */
    private ArrayList<String> emojiCodes;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity
     * (the main thread); this lets background tasks post results that then touch views.
     */
    private Handler messageHandler=new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Runs for every message, including ones with no case below, so any posted message
            // closes a showing progress dialog.
            dismissProgressDialog();

            switch (msg.what) {
                case Const.MSG_LOAG_USEREXTERNAL_FIN:
                    // Results that arrive after the activity stops being resumed are dropped, so
                    // no views or dialogs are touched then.
                    if (resumed) {
                        XmppVcard vcard = (XmppVcard) msg.obj;
                        bindContactInfo(vcard);

                    }
                    break;

                case Const.MSG_DELETE_FRIEND_SUCCESS:
                    if (resumed) {
                        Toasty.info(ActivityContactDetail.this, getString(R.string.delete_friend_success), Toast.LENGTH_LONG, true).show();
                        // msg.obj carries the removed contact's name as a String; local data is
                        // cleared before the screen closes.
                        deleteFriendData((String) msg.obj);
                        deleteDialog.dismiss();
                        // Posts the value 1 under the "refresh_trophy" tag so EventBus subscribers
                        // can refresh; the same tag is used after a memo change.
                        EventBus.getDefault().post(1, "refresh_trophy");
                        finish();

                    }
                    break;
                case Const.MSG_DELETE_FRIEND_FAIL:
                    if (resumed) {
                        Logger.getInstance().info("删除好友失败");
                        Toasty.info(ActivityContactDetail.this, getString(R.string.delete_friend_fail), Toast.LENGTH_LONG, true).show();
                    }
                    break;
                case Const.MSG_ADD_FRIEND_SUCCESS:
                    if (resumed) {
                        Toasty.info(ActivityContactDetail.this, getString(R.string.add_friend_success), Toast.LENGTH_LONG, true).show();
                        // msg.obj is the requested name; the local row is written with the
                        // signed-in account's jid as owner.
                        addFriendLocally((String) msg.obj, AccountManager.getInstance(ActivityContactDetail.this).getJid());
                    }
                    break;
                case Const.MSG_ADD_FRIEND_FAILED:
                    if (resumed) {
                        Logger.getInstance().info("添加好友失败");
                        Toasty.info(ActivityContactDetail.this, getString(R.string.add_friend_fail), Toast.LENGTH_LONG, true).show();
                    }
                    break;

                // Posted by saveMemo after both the roster rename and the database update succeed;
                // 32785 is posted when either throws.
                case 32784:
                    if (resumed) {
                        Toasty.info(ActivityContactDetail.this, getString(R.string.str_change_memo_success_tip), Toast.LENGTH_LONG, true).show();
                        EventBus.getDefault().post(1, "refresh_trophy");
                    }
                    break;
                case 32785:
                    if (resumed) {
                        Toasty.info(ActivityContactDetail.this, getString(R.string.str_change_memo_fail_tip), Toast.LENGTH_LONG, true).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Fills the header from a loaded vcard; the special "heydo" account gets a fixed avatar,
     * nickname, colour and female icon, and every other user gets data from the vcard and roster.
     */
    protected void bindContactInfo(XmppVcard vcard) {
        AvatarAnimator avatarAnimator=new AvatarAnimator();

//        添加逗花信息
        if (JidUtils.removeServerPart(vcard.getJid()).equals("heydo")) {
            headImage.setImageResource(R.drawable.douhua);
            avatarAnimator.animate(headImage);
            detailTvUsername.setText(JidUtils.removeServerPart(vcard.getJid()));
            nickname = getString(R.string.douhua_nickname);
            detailTvNickname.setText(nickname);
            detailTvNickname.setTextColor(Color.rgb(160, 155, 244));
            detailImvSex.setImageResource(R.drawable.profile_icon_female);
        } else {
            BitmapLoader.getInstance().displayImageWithTask(vcard.getJid(), headImage);
            // The avatar animation plays once per activity instance: the flag is set to true here
            // and reset to false in onDestroy.
            if(!prefs.getBoolean("contact_detail_head_animation")){
                avatarAnimator.animate(headImage);
                prefs.putBoolean("contact_detail_head_animation",true);
            }
            detailTvUsername.setText(JidUtils.removeServerPart(vcard.getJid()));
            // A null vcard nickname falls back to the bare username, e.g. a user "tom" on some
            // server shows "tom".
            nickname = vcard.getNickname() == null ? JidUtils.removeServerPart(vcard.getJid()) : vcard.getNickname();
            detailTvNickname.setText(nickname);
            if (vcard.getSex() != null) {
                if (vcard.getSex().equals("f")) {
                    detailImvSex.setImageResource(R.drawable.profile_icon_female);
                } else {
                    detailImvSex.setImageResource(R.drawable.profile_icon_male);
                }
            }

            // A roster name replaces the nickname only if it is non-empty and differs from the
            // bare username; otherwise the vcard nickname stays.
            String name = ChatUtils.getRosterName(this, vcard.getJid());
            if (name != null && !name.equals("") && !name.equals(JidUtils.removeServerPart(vcard.getJid()))) {
                detailTvNickname.setText(name);
            } else {
                detailTvNickname.setText(nickname);
            }

        }
        // Reads back what the view ended up showing, so displayName follows whichever of the name
        // rules above applied.
        displayName = detailTvNickname.getText().toString();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // memName is read but not used further in onCreate; from decides how the message button
        // behaves.
        userId = getIntent().getStringExtra("user");
        String memName = getIntent().getStringExtra("memName");
        String from = getIntent().getStringExtra("from");
        // finish() does not stop onCreate, so everything else stays inside the else branch to
        // avoid using a null userId.
        if (userId == null) {
            Toast.makeText(this, R.string.error_data_tip, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            displayName = userId;
            friendUsername = userId;

            // setContentView and ButterKnife.bind must come before any bound field is touched,
            // since those fields are null until bind runs.
            setContentView(R.layout.dark_act_detail);
            ButterKnife.bind(this);
            Drawable deleteFriend = getResources().getDrawable(R.drawable.profile_nav_btn_delete_n);
            String titleName = getResources().getString(R.string.actDetail);
            prefs = CacheStore.getInstance(this);

            Button rightButton = (Button) findViewById(R.id.base_title_right_btn);
            registerDialog = new ViewDialogRegister(this, R.style.MyDialog);

            // The drawable's bounds are set to its minimum size because setCompoundDrawables,
            // unlike the WithIntrinsicBounds variant, draws nothing without bounds.
            if (deleteFriend != null) {
                deleteFriend.setBounds(0, 0, deleteFriend.getMinimumWidth(),
                        deleteFriend.getMinimumHeight());
                rightButton.setCompoundDrawables(null, null, deleteFriend, null);
            }

            ((TextView) findViewById(R.id.base_title_tv)).setText(titleName == null ? "" : titleName);


            // Relies on deleteTitle and deleteDialog, which initDialogs sets later in onCreate; a
            // click can only happen after onCreate returns.
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteTitle.setText(getString(R.string.act_detail_delete_title, displayName));
                    deleteDialog.showAt(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20,
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });

            findViewById(R.id.base_title_left_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            rootView = findViewById(R.id.root);
            new ImmersiveHelper(this).hideBarsAndShow(findViewById(R.id.base_title_empty));
            headImage = (CircleImageView) findViewById(R.id.detail_imv_head);

            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            // Non-friends see only the add button: the action row, drink-stat icons and delete
            // button are hidden.
            if (!isMyFriend(userId)) {
                detailLlChoose.setVisibility(View.GONE);
                detailBtnAddFriend.setVisibility(View.VISIBLE);
                detailDrinkWaterImv.setVisibility(View.GONE);
                detailCupUseTimesImv.setVisibility(View.GONE);
                detailTvWeekRankImv.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                // The "heydo" account is never sent a request; instead its action row is shown
                // again and the add button hidden.
                if (!userId.equals("heydo")) {
                    detailBtnAddFriend.setText(getString(R.string.add_friend_requst));
                    detailBtnAddFriend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgressDialog();
                            sendFriendRequest(userId);
                        }
                    });
                } else {
                    detailLlChoose.setVisibility(View.VISIBLE);
                    detailBtnAddFriend.setVisibility(View.GONE);
                }

                // Viewing your own profile hides add and delete but shows the drink-stat icons
                // again.
                if (userId.equals(AccountManager.getInstance(ActivityContactDetail.this).getJid())) {
                    rightButton.setVisibility(View.GONE);
                    detailBtnAddFriend.setVisibility(View.GONE);
                    detailDrinkWaterImv.setVisibility(View.VISIBLE);
                    detailCupUseTimesImv.setVisibility(View.VISIBLE);
                    detailTvWeekRankImv.setVisibility(View.VISIBLE);
                }
            }

            // Listeners and dialogs are set up before the loads start; the vcard load is
            // asynchronous, and its result arrives later through messageHandler.
            setClickListeners(userId, from);
            initDialogs(userId);
            bindXmppService();
            fetchContactInfo(userId);
            unbindXmppService();
            showActionButtons(userId);
        }
    }

    /**
     * Gives the title buttons and the action icons the press-alpha effect; the drink row only gets
     * it where its click listener actually opens something.
     */
    private void showActionButtons(String userId) {
        applyPressAlphaEffect(findViewById(R.id.base_title_left_btn));
        applyPressAlphaEffect(findViewById(R.id.base_title_right_btn));
        applyPressAlphaEffect(detailBtnAddFriend);
        applyPressAlphaEffect(detailImvCheers);
        applyPressAlphaEffect(detailImvRemind);
        applyPressAlphaEffect(detailImvEmoji);
        applyPressAlphaEffect(detailImvMessage);
        // Same condition as the drink row's click listener: friend with mutual status, or the
        // signed-in account itself.
        if (isMyFriend(userId) ||
                userId.equals(
                AccountManager.getInstance(this).getJid())) {
            applyPressAlphaEffect(detailDrinkWaterRl);
        }
    }

    View dialogDeleteView;
    View emojiView;
    TextView cancelButton;
    /**
     * Builds the delete action sheet and the emoji sheet; userId is captured by the remove and
     * emoji listeners, so each click acts on this contact.
     */
    private void initDialogs(final String userId) {
        dialogDeleteView = LayoutInflater.from(this).inflate(R.layout.dark_act_detail_delete, null);
        if (deleteDialog == null) {
            deleteDialog = new PositionedDialog(this, R.style.ActionSheet);
            deleteDialog.getWindow().setWindowAnimations(R.style.ActionSheetAnimation);
            deleteDialog.setCanceledOnTouchOutside(true);
        }
        // Applied on every call, even when the dialog already existed and its window animation was
        // set.
        deleteDialog.setAnimations(android.R.style.Animation_InputMethod);
        deleteDialog.setContentView(dialogDeleteView);

        deleteTitle = (TextView) dialogDeleteView.findViewById(R.id.act_detail_delete_tv_title);

        TextView removeButton = (TextView) dialogDeleteView.findViewById(R.id.act_detail_delete_tv_remove);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This starts the friend deletion. The result arrives as 32771
                // or 32770.
                deleteFriend(userId);
            }
        });

        cancelButton = (TextView) dialogDeleteView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        emojiView = LayoutInflater.from(this).inflate(R.layout.dark_act_detail_emoji, null);
        if (emojiDialog == null) {
            emojiDialog = new PositionedDialog(this, R.style.ActionSheet);
            emojiDialog.getWindow().setWindowAnimations(R.style.ActionSheetAnimation);
            emojiDialog.setCanceledOnTouchOutside(true);
        }
        emojiDialog.setAnimations(android.R.style.Animation_InputMethod);
        emojiDialog.setContentView(emojiView);
        // Grid position becomes the index into emojiCodes in sendEmoji, so the adapter's order
        // must match that list.
        GridView emojiGrid = (GridView) emojiView.findViewById(R.id.emoji_grid);
        emojiGrid.setAdapter(new EmojiAdapter(this, emojiResIds));
        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "position = " + position);
                sendEmoji(userId, position);
            }
        });

        TextView emojiClose = (TextView) emojiView.findViewById(R.id.detail_emoji_close);
        emojiClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiDialog.dismiss();
            }
        });
    }

    /**
     * Fills emojiCodes once; a repeat call with the list already set does nothing.
     */
    private void bindXmppService() {
        if (emojiCodes == null) {
            emojiCodes = new ArrayList<String>();
            // i runs 1..13 and adds 39, giving ":emo:40:" to ":emo:52:" for grid positions 0 to
            // 12.
            for (int i = 1; i < 14; i++) {
                emojiCodes.add(String.format(Locale.US, ":emo:%d:", i + 39));
            }
            // i takes 59, 61, 63, 65, 67, giving ":emo:59@60:" to ":emo:67@68:" for positions 13
            // to 17, 18 codes in all to match emojiResIds.
            for (int i = 59; i < 69; i += 2) {
                emojiCodes.add(String.format(Locale.US, ":emo:%d@%d:", i, i + 1));
            }
        }
    }

    private void setClickListeners(final String userId, final String from) {
        detailImvCheers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cheers invite is sent only while the cup is connected; otherwise
                // registerDialog shows the cupNotConnect title.
                if (MainActivity.blueConnected) {
                    startCheers(userId);
                } else {
                    registerDialog.setDialogTitle(getString(R.string.cupNotConnect)).setChooseVisible(true).show();
                }
            }
        });
        detailImvRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 21 is outside emojiCodes; sendEmoji treats it as a special case and
                // sends ":emo:21:" directly.
                sendEmoji(userId, 21);
            }
        });
        detailImvEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiDialog.showAt(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        detailImvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null from the button does nothing; "chatActivity" just closes this
                // screen, since that chat is already open beneath it.
                if (from != null) {
                    if (from.equals("chatActivity")) {
                        finish();
                    } else {
                        intent = new Intent(ActivityContactDetail.this, ActivityChat.class);
                        intent.putExtra("user", userId);
                        intent.putExtra("from", "ContactDetail");
                        // When the shown nickname is the fixed "逗花" text, that text is passed as
                        // showName; any other name uses displayName.
                        if (detailTvNickname.getText().equals("逗花")) {
                            intent.putExtra("showName", "逗花");
                        } else {
                            intent.putExtra("showName", displayName);
                        }

                        startActivity(intent);
                    }
                }
            }
        });

        detailDrinkWaterRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Friends and the signed-in account open the drink data screen with the same
                // extra; anyone else gets no response.
                if (isMyFriend(userId)) {
                    intent = new Intent(ActivityContactDetail.this, ActivityDrinkDataNew.class);
                    intent.putExtra("user", userId);
                    startActivity(intent);
                } else if (userId.equals(AccountManager.getInstance(ActivityContactDetail.this).getJid())) {
                    intent = new Intent(ActivityContactDetail.this, ActivityDrinkDataNew.class);
                    intent.putExtra("user", userId);
                    startActivity(intent);
                }
            }
        });
        detailTvNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming is offered only for other users; request code 1 is matched in
                // onActivityResult.
                if (!userId.equals(AccountManager.getInstance(ActivityContactDetail.this).getJid())) {
                    intent = new Intent(ActivityContactDetail.this, ActivityMemoName.class);
                    intent.putExtra("oldString", detailTvNickname.getText().toString());
                    startActivityForResult(intent, 1);
                }


            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 from the memo screen counts as a rename; data is read without a null
        // check, so that screen must return an intent.
        if (requestCode == 1 && resultCode == 2) {
            String memoname = data.getStringExtra("memoname");
            detailTvNickname.setText(memoname);
            saveMemo(userId, memoname);
        }
    }

    /**
     * Runs off the main thread because it talks to the XMPP connection and the database, and
     * reports through messageHandler.
     */
    protected void saveMemo(final String user, final String nickname) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The rename goes to the server roster first; if this throws, the database is
                    // left unchanged.
                    XmppManager.getInstance().getConnection().getRoster().getEntry(user).setName(nickname);
                    ContentValues values = new ContentValues();
                    values.put("a0302", nickname);
                    String sqlWhere = "a0305=? and a0301=?";

                    // Updates only the row owned by the signed-in account (a0305) for this contact
                    // (a0301); a roster rename already made is not undone if this update throws.
                    DatabaseManager.getInstance(ActivityContactDetail.this).update("a03",
                            values, sqlWhere,
                            new String[]{AccountManager.getInstance(ActivityContactDetail.this).getJid(), user});

                    messageHandler.obtainMessage(32784).sendToTarget();
                } catch (Exception e) {
                    messageHandler.obtainMessage(32785).sendToTarget();
                }
            }
        });

    }

    /**
     * Sends the cheers invite as a chat message and, when sendMessage returns 0, opens the chat
     * with externalType "chess"; any other code is shown by showSendResultToast.
     */
    private void startCheers(String userId) {
        int result = sendMessage(userId,
                getString(R.string.str_sendcheers_invite), ChatMessage.MessageCallback.CHESS);

        if (result == 0) {
            intent = new Intent(ActivityContactDetail.this, ActivityChat.class);
            intent.putExtra("user", userId);
            intent.putExtra("from", "ContactDetail");
            intent.putExtra("showName", nickname == null ? JidUtils.removeServerPart(userId) : nickname);
            intent.putExtra("externalType", "chess");

            startActivity(intent);
        } else {
            showSendResultToast(result, true);
        }
    }

    /**
     * Valid positions are 0 to 17 (indexes into emojiCodes) plus 21 for the remind button; any
     * other value makes emojiCodes.get throw.
     */
    private void sendEmoji(String userId, int position) {
        int result;
        if (position == 21) {
            result = sendMessage(userId,
                    ":emo:21:", ChatMessage.MessageCallback.BIG_EMOTION);
        } else {
            result = sendMessage(userId,
                    emojiCodes.get(position), ChatMessage.MessageCallback.BIG_EMOTION);
        }

        if (result == 0) {
            intent = new Intent(ActivityContactDetail.this, ActivityChat.class);
            intent.putExtra("user", userId);
            intent.putExtra("from", "ContactDetail");
            intent.putExtra("showName", nickname == null ? JidUtils.removeServerPart(userId) : nickname);
            intent.putExtra("externalType", "Emoji");
            startActivity(intent);
            // The check is needed because the remind button sends without the emoji sheet open.
            if (emojiDialog.isShowing()) {
                emojiDialog.dismiss();
            }
        } else {
            showSendResultToast(result, true);
        }
    }

    /**
     * 删除好友
     */

    protected void deleteFriend(String memName) {
        // The task gets messageHandler and reports through the delete success and fail cases
        // there.
        String token = AccountManager.getInstance(this).getToken();
        DeleteFriendTask task = new DeleteFriendTask(messageHandler, memName, token);
        AsyncExecutor.getInstance().execute(task);
    }

    /**
     * Started after the click handler shows a progress dialog; the handler's add success or fail
     * case dismisses it.
     */
    private void sendFriendRequest(String username) {
        AccountManager prefHelper = AccountManager.getInstance(this);
        AddFriendTask task = new AddFriendTask(messageHandler);
        task.setFriendName(username);
        task.setToken(prefHelper.getToken());
        // The request note is the signed-in account's jid.
        task.setNote(AccountManager.getInstance(this).getJid());
        AsyncExecutor.getInstance().execute(task);
    }

    /**
     * Runs on messageHandler's thread after a successful add, first inserting a local a03 row and
     * then marking pending add requests in a01.
     */
    private void addFriendLocally(String memName, String myId) {
        try {
            List<HashMap<String, String>> strings= DatabaseManager.getInstance(this).query("a03",
                    new String[]{"_id"},
                    "a0304=0 and a0301=? and a0305=?",
                    new String[]{memName, myId}, null);
            Log.i(TAG, "addfriend---->data.size() = " + strings.size());
            // Skips the insert if a row for this contact and owner with a0304=0 already exists, so
            // repeated successes add no duplicates.
            if (strings.size() < 1) {
//            获取名片
                XmppVcard vcard = new XmppVcard(this);
                // The vcard is loaded before the row is written; if it throws, the catch below
                // skips the insert.
                vcard.loadProfileOrVcard(XmppManager.getInstance().getConnection(), memName, true);

//            插入好友表

                ContentValues values = new ContentValues();
                // The row is stored with ItemType.from, not "both", so isMyFriend still returns
                // false for it.
                values.put("a0304", 0L);
                values.put("a0301", memName);
                values.put("a0302", JidUtils.removeServerPart(memName));
                values.put("a0303", RosterPacket.ItemType.from.toString());
                values.put("a0305", myId);
                DatabaseManager.getInstance(this).insert("a03", values);
                Log.i(TAG, "addfriend---->ItemType.none.toString() " + RosterPacket.ItemType.none.toString());
                Log.i(TAG, "addfriend---->RosterManager 插入好友成功 " + memName);
            }
        } catch (Exception e) {
            Log.i(TAG, "addfriend---->RosterManager 插入好友成功 " + memName);
        }


//        更新申请状态为同意

        List<HashMap<String, String>> requests = DatabaseManager.getInstance(this).query(
                "a01",
                new String[]{"_id"},
                "a0101=? AND a0102=? AND a0104=? AND a0105!=0",
                new String[]{myId, memName, Table01Contract.MessageType.ENTRY_ADD_REQUEST.toString()}, null);
        // Each a01 row from this contact of type ENTRY_ADD_REQUEST with nonzero a0105 is set to 0,
        // one update per row by _id.
        if (requests.size() > 0) {
            for (HashMap<String, String> map : requests) {
                ContentValues statusValues = new ContentValues();
                statusValues.put("a0105", 0);
                DatabaseManager.getInstance(this).update("a01", statusValues, BaseColumns._ID + "="
                        + Long.parseLong(map.get(BaseColumns._ID)), null);
            }
        }
    }

    /**
     * True when a03 has at least one row owned by the signed-in account for this user whose a0303
     * is exactly 'both'.
     */
    private boolean isMyFriend(String userId) {
        Log.i("ActivityContactDetail", "isMyFriend  ----->" + AccountManager.getInstance(this).getJid());
        Log.i("ActivityContactDetail", "isMyFriend  ----->" + userId);
        List<HashMap<String, String>> list = DatabaseManager.getInstance(this).query(
                "a03",
                new String[]{BaseColumns._ID},
                "(a0305=? AND a0303='both' AND a0301=?)",
                new String[]{AccountManager.getInstance(this).getJid(), userId}, null);
        Log.i("ActivityContactDetail", "isMyFriend-->data.size()  ----->" + list.size());
        if (list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // prefs is null when onCreate finished early on a null user; resetting the flag lets the
        // next detail screen animate its avatar again.
        if (prefs != null) {
            prefs.putBoolean("contact_detail_head_animation",false);
        }
    }

    /**
     * Loads the profile and presence off the main thread, then hands the vcard to messageHandler.
     */
    private void fetchContactInfo(final String userId) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                XmppVcard vcard = new XmppVcard(ActivityContactDetail.this);
                // Failures are swallowed and the vcard is still posted, so bindContactInfo runs
                // with whatever fields loaded.
                try {
                    vcard.loadProfile(XmppManager.getInstance().getConnection(), userId);
                    vcard.refreshPresence();

                } catch (Exception e) {

                }
                messageHandler.obtainMessage(Const.MSG_LOAG_USEREXTERNAL_FIN, vcard).sendToTarget();
            }
        });
    }

    /**
     * 删除好友的本地数据
     */
    protected void deleteFriendData(String memName) {
        // Each removal has its own try, so a failure in one still lets the other two run: chat
        // records, then conversation, then roster.
        try {
            ChatUtils.deleteChatRecord(this, memName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ChatUtils.deleteConversation(this, memName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ChatUtils.deleteRoster(this, memName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unbindXmppService() {
        // Posts act and friend_name to the drink service; a response goes to parseDrinkHabit, and
        // on error the views stay as they are.
        com.zhy.http.okhttp.OkHttpUtils.post()
                .url("http://www.drinkservice.example/api2.php")
                .addParams("act", "act_drink_habit2")
                .addParams("friend_name", JidUtils.removeServerPart(friendUsername))
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    // On failure the call is cancelled and not sent again.
                    @Override
                    public void onError(okhttp3.Call call, Exception exception, int id) {
                        call.cancel();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parseDrinkHabit(response);
                    }
                });
    }

    private void parseDrinkHabit(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // Only a "success" result, in any letter case, fills the fields; a missing key throws
            // JSONException, which is caught, so nothing is shown.
            if (json.getString("result").equalsIgnoreCase("success")) {
                JSONObject json1 = json.getJSONObject("info");
                todayYsl = json1.getString("today_ysl");
                waterHabit = json1.getString("waterhabit");
                rank = json1.getString("rangking");
                showDrinkHabit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDrinkHabit() {
        // A unit choice of 0 shows the raw value in ml; any other value converts it with
        // CommonUtils.toScaledPercent and shows oz.
        if (prefs.getInt("unit_weight_choose") == 0) {//公
            detailDrinkWater.setText(todayYsl + "ml");
        } else {
            // A non-integer today_ysl throws NumberFormatException here, which parseDrinkHabit's
            // catch absorbs, leaving the other two views unset.
            detailDrinkWater.setText(CommonUtils.toScaledPercent(Integer.parseInt(todayYsl)) + "oz");
        }

        detailCupUseTimes.setText(waterHabit + "%");
        detailTvWeekRank.setText(rank + getString(R.string.new_friend_rang));
        // messageHandler has no case for 36873, so handling it only calls dismissProgressDialog.
        messageHandler.sendEmptyMessageDelayed(36873, 500);
        // The three values fade from alpha 0 to 1 together over 500 ms.
        ViewAnimator
                .animate(detailDrinkWater)
                .alpha(0.0F, 1.0F)
                .andAnimate(detailCupUseTimes)
                .alpha(0.0F, 1.0F)
                .andAnimate(detailTvWeekRank)
                .alpha(0.0F, 1.0F)
                .duration(500L)
                .start();
        detailDrinkWater.setVisibility(View.VISIBLE);
        detailCupUseTimes.setVisibility(View.VISIBLE);
        detailTvWeekRank.setVisibility(View.VISIBLE);
    }

    /**
     * Supplies the emoji grid, one ImageView per resource id, using the screen density to size the
     * padding.
     */
    class EmojiAdapter extends BaseAdapter {
        private Context context;
        private int[] resIds;
        private float density;

        EmojiAdapter(Context context, int[] resIds) {
            this.context = context;
            this.resIds = resIds;
            DisplayMetrics dm = new DisplayMetrics();
            // Uses the enclosing activity's WindowManager, so the adapter must be created while
            // the activity is running.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            density = dm.density;
            Log.i(TAG, "density = " + density);
        }

        @Override
        public int getCount() {
            return resIds.length;
        }

        @Override
        public Object getItem(int position) {
            return resIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Padding is set only when a new view is made; a recycled convertView keeps the
            // padding it got for its first position.
            if (convertView == null) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Positions 13 to 17 get 10 density units and the rest 15; the cast applies to
                // density alone, so density 2.75 gives 2 * 10 = 20 px, not 27.
                if (position > 12) {
                    imageView.setPadding((int) density * 10, (int) density * 10, (int) density * 10, (int) density * 10);
                } else {
                    imageView.setPadding((int) density * 15, (int) density * 15, (int) density * 15, (int) density * 15);
                }
            } else {
                imageView = (ImageView) convertView;
            }
            // Runs for both new and recycled views so the image always matches the current
            // position.
            imageView.setImageResource(resIds[position]);
            return imageView;
        }
    }

}
