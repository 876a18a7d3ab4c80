/*
 * Shows a shareable card with one day's drink amount, rank and date from the launching intent,
 * plus the current user's avatar and nickname, and lets the user post a screenshot of it to a
 * social platform. onCreate fills the card from the intent and preferences, starts a background
 * vcard load whose result comes back through the handler, and builds the share popup. Each
 * onResume posts a delayed message that shows the popup, and makes the title bar visible again.
 * Tapping a popup option checks for the target app, captures the root view as a bitmap with the
 * title bar hidden, and hands it to an Umeng ShareAction whose callback toasts the outcome.
 */
package com.welnovik.heydo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.AsyncExecutor;
import com.welnovik.heydo.tools.AvatarAnimator;
import com.welnovik.heydo.tools.BitmapLoader;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.JidUtils;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.view.CircleImageView;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ActivityShare extends HdBaseTitleActivity {

    protected static final String TAG = "ActivityShare";

    /**
     * Read from the launching intent in fillContent; drink and rank default to 0 when the extras
     * are absent, and date is shown as given.
     */
    private String date;
    private int rank, drink;

    @BindView(R.id.share_img_title)
    ImageView shareImgTitle;

    @BindView(R.id.share_img_head)
    CircleImageView shareImgHead;

    @BindView(R.id.share_tv_username)
    TextView shareTvUsername;
    @BindView(R.id.share_tv_drink)
    TextView shareTvDrink;
    @BindView(R.id.share_tv_unit)
    TextView shareTvUnit;
    @BindView(R.id.share_tv_date)
    TextView shareTvDate;
    @BindView(R.id.share_tv_rank)
    TextView shareTvRank;
    @BindView(R.id.activity_share)
    LinearLayout activityShare;

    @BindView(R.id.share_scroll)
    ScrollView shareScroll;

    @BindView(R.id.share_tv_title)
    TextView shareTvTitle;
    @BindView(R.id.share_tv_tip1)
    TextView shareTvTip1;
    @BindView(R.id.share_tv_tip2)
    TextView shareTvTip2;
    @BindView(R.id.share_tv_tip3)
    TextView shareTvTip3;

    /**
     * Created once in initPopup and shown from the handler on every resume; onDestroy dismisses it
     * if it is still showing.
     */
    protected PopupWindow popupWindow;
    /**
     * The four platform rows of the popup; they all share one ShareClickListener, which tells them
     * apart by view id.
     */
    private LinearLayout[] shareOptions;

    /**
     * Filled on the background thread by loadUserInfo, then handed to the UI thread as the message
     * object.
     */
    private XmppVcard info;
    /**
     * One dialog, reused for every missing-app case in ShareClickListener.
     */
    private ViewDialogRegister dialog;

    private CacheStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout, view binding and title are all in place before super.onCreate runs;
        // fillContent and showUserInfo use the bound views, so binding has to come first.
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);
        title = getString(R.string.new_share_title);
        super.onCreate(savedInstanceState);
        setSwipeEnabled(true);
        prefs = CacheStore.getInstance(this);
        String userId = AccountManager.getInstance(this).getJid();
        info = new XmppVcard(this);
        dialog = new ViewDialogRegister(this, R.style.MyDialog);
        // The synchronous card content comes first, then the asynchronous profile load, then the
        // popup; the popup only appears later, from the message posted in onResume.
        fillContent();
        loadUserInfo(userId);
        initPopup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the title bar that captureShareImage hides before taking the screenshot.
        setTitleBarVisible(true);
        // The 500 ms delay lets the activity window attach before showAtLocation uses its root
        // view. Because this runs on every resume, the popup reappears each time the user comes
        // back, including when a share target returns.
        handler.sendEmptyMessageDelayed(0, 500);
    }

    private void fillContent() {
        date = getIntent().getStringExtra("date");
        drink = getIntent().getIntExtra("drink", 0);
        rank = getIntent().getIntExtra("rank", 0);
        // Unit preference 0 means millilitres, and the raw integer is shown: drink 250 shows "250"
        // with "ml". Any other value is converted through CommonUtils.toScaledPercent, parsed back
        // as a double and shown as a float with "oz".
        if (prefs.getInt("unit_weight_choose") == 0) {
            shareTvDrink.setText(drink + "");
            shareTvUnit.setText("ml");
        } else {
            shareTvDrink.setText((float) Double.parseDouble(CommonUtils.toScaledPercent(drink)) + "");
            shareTvUnit.setText("oz");
        }
        shareTvDate.setText(date);
        shareTvRank.setText(rank + "");

        //人群标题
        if (prefs.getString("lifestyle").equals(getString(R.string.new_person_data_normal)) || prefs.getString("lifestyle").equals("0")) {
            // A lifestyle equal to the normal string or to "0" picks the general icon, and the
            // secondary string picks the common icon; every other value falls through to the sport
            // icon.
            shareImgTitle.setImageResource(R.mipmap.data_share_icon_general_n);
        } else if (prefs.getString("lifestyle").equals(getString(R.string.new_person_data_secondary))) {
            shareImgTitle.setImageResource(R.mipmap.data_share_icon_common_n);
        } else {
            shareImgTitle.setImageResource(R.mipmap.data_share_icon_sport_n);
        }

        //显示Tip
        int i = (int) (Math.random() * 8);
        // Math.random() * 8 truncates to 0..7, each with equal chance; for example 0.3 gives 2.4,
        // so i is 2. Only i == 1 fills all four text views. Values 2 through 7, and 0 through the
        // else branch, set the title and first tip and hide the other two.
        if (i == 1) {
            shareTvTitle.setText(getString(R.string.new_share_tip1));
            shareTvTip1.setText(getString(R.string.new_share_tip2));
            shareTvTip2.setText(getString(R.string.new_share_tip3));
            shareTvTip3.setText(getString(R.string.new_share_tip4));
        } else if (i == 2) {
            shareTvTitle.setText(getString(R.string.new_share_tip5));
            shareTvTip1.setText(getString(R.string.new_share_tip6));
            shareTvTip2.setVisibility(View.GONE);
            shareTvTip3.setVisibility(View.GONE);
        } else if (i == 3) {
            shareTvTitle.setText(getString(R.string.new_share_tip7));
            shareTvTip1.setText(getString(R.string.new_share_tip8));
            shareTvTip2.setVisibility(View.GONE);
            shareTvTip3.setVisibility(View.GONE);
        } else if (i == 4) {
            shareTvTitle.setText(getString(R.string.new_share_tip9));
            shareTvTip1.setText(getString(R.string.new_share_tip10));
            shareTvTip2.setVisibility(View.GONE);
            shareTvTip3.setVisibility(View.GONE);
        } else if (i == 5) {
            shareTvTitle.setText(getString(R.string.new_share_tip11));
            shareTvTip1.setText(getString(R.string.new_share_tip12));
            shareTvTip2.setVisibility(View.GONE);
            shareTvTip3.setVisibility(View.GONE);
        } else if (i == 6) {
            shareTvTitle.setText(getString(R.string.new_share_tip13));
            shareTvTip1.setText(getString(R.string.new_share_tip14));
            shareTvTip2.setVisibility(View.GONE);
            shareTvTip3.setVisibility(View.GONE);
        } else if (i == 7) {
            shareTvTitle.setText(getString(R.string.new_share_tip15));
            shareTvTip1.setText(getString(R.string.new_share_tip16));
            shareTvTip2.setVisibility(View.GONE);
            shareTvTip3.setVisibility(View.GONE);
        } else {
            shareTvTitle.setText(getString(R.string.new_share_tip17));
            shareTvTip1.setText(getString(R.string.new_share_tip18));
            shareTvTip2.setVisibility(View.GONE);
            shareTvTip3.setVisibility(View.GONE);
        }

    }

    /**
     * Runs the vcard load on AsyncExecutor because it goes over the XMPP connection. Any exception
     * is swallowed and the finish message is still posted with the same vcard object, so
     * showUserInfo runs whether or not loading succeeded.
     */
    private void loadUserInfo(final String userId) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    info.loadProfile(XmppManager.getInstance().getConnection(), userId);
                } catch (Exception e) {
                }
                // profile loaded
                handler.obtainMessage(Const.MSG_LOAG_USEREXTERNAL_FIN, info).sendToTarget();
            }
        });
    }

    /**
     * Carries work back to the main thread: what 0 is the delayed popup request from onResume, and
     * MSG_LOAG_USEREXTERNAL_FIN carries the loaded vcard. Both kinds can arrive late, so messages
     * delivered after the activity is destroyed are dropped by the isActivityDestroyed check.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isActivityDestroyed()) return;
            switch (msg.what) {
                case 0:
                    showPopup(activityShare);
                    break;
                case Const.MSG_LOAG_USEREXTERNAL_FIN:
                    XmppVcard user = (XmppVcard) msg.obj;
                    showUserInfo(user);
                    break;
                default:
                    break;
            }
        };
    };

    protected void showUserInfo(XmppVcard user) {
        // The avatar is looked up by the user's JID.
        BitmapLoader.getInstance().displayImageWithTask(user.getJid(), shareImgHead);
        // The animation plays only while the stored flag is false, and the flag is written right
        // after, so it plays once across launches rather than once per visit.
        if(!prefs.getBoolean("person_head_animation")){
            new AvatarAnimator().animate(shareImgHead);
            prefs.putBoolean("person_head_animation",true);
        }
        // Falls back to the JID without its server part when the vcard has no nickname.
        String nickName = user.getNickname() == null ? JidUtils.removeServerPart(user.getJid()) : user.getNickname();
        shareTvUsername.setText(nickName);
    }

    protected void showPopup(View v) {
        // Anchored at the bottom of the root window, at the full width set in initPopup.
        popupWindow.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps a still-showing popup from outliving its
        // activity window.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    private void initPopup() {
        View addView=LayoutInflater.from(this).inflate(R.layout.dark_main_share, null);
        // The constructor makes it focusable, but setFocusable(false) below overrides that; with
        // outside touches also off, tapping elsewhere does not dismiss it.
        popupWindow = new PopupWindow(addView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_about_local));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the window alpha to fully opaque whenever the popup goes away.
                setWindowAlpha(1.0f);
            }
        });

        // The array order plays no part in dispatch, because the listener switches on view id.
        shareOptions = new LinearLayout[]{
                (LinearLayout) addView.findViewById(R.id.weiXin),
                (LinearLayout) addView.findViewById(R.id.pengYou),
                (LinearLayout) addView.findViewById(R.id.qq),
                (LinearLayout) addView.findViewById(R.id.sina)
        };
        int length = shareOptions.length;
        ShareClickListener shareClickListener = new ShareClickListener();
        for (int i = 0; i < length; i++) {
            shareOptions[i].setOnClickListener(shareClickListener);
        }
    }
    /**
     * Dispatches by the tapped row's id. The WEIXIN and WEIXIN_CIRCLE rows both require the
     * com.tencent.mm package, QQ requires com.tencent.mobileqq, and SINA is shared with no install
     * check. When the package is missing, the reused dialog is shown instead of sharing.
     */
    public class ShareClickListener implements View.OnClickListener {
        int clickedId;

        @Override
        public void onClick(View v) {
            clickedId = v.getId();
            switch (clickedId) {
                case R.id.weiXin:
                    if (isPackageInstalled(ActivityShare.this, "com.tencent.mm")) {
                        shareWeixin();
                    } else {
                        dialog.setDialogTitle(getString(R.string.new_share_no_exit))
                                .setChooseVisible(true).show();
                    }
                    break;
                case R.id.pengYou:
                    if (isPackageInstalled(ActivityShare.this, "com.tencent.mm")) {
                        shareWeixinCircle();
                    } else {
                        dialog.setDialogTitle(getString(R.string.new_share_no_exit))
                                .setChooseVisible(true).show();
                    }
                    break;
                case R.id.qq:
                    if (isPackageInstalled(ActivityShare.this, "com.tencent.mobileqq")) {
                        shareQq();
                    } else {
                        dialog.setDialogTitle(getString(R.string.new_share_no_exit))
                                .setChooseVisible(true).show();
                    }

                    break;
                case R.id.sina:
                    shareSina();
                    break;
            }
        }

        /**
         * The four share methods differ only in the SHARE_MEDIA platform; each takes a fresh
         * screenshot at tap time and reports through shareListener.
         */
        private void shareWeixinCircle() {
            new ShareAction(ActivityShare.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(captureShareImage()).setCallback(shareListener).share();
        }
        private void shareWeixin() {
            new ShareAction(ActivityShare.this).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(captureShareImage()).setCallback(shareListener).share();
        }
        private void shareSina() {
            new ShareAction(ActivityShare.this).setPlatform(SHARE_MEDIA.SINA)
                    .withMedia(captureShareImage()).setCallback(shareListener).share();
        }
        private void shareQq() {
            new ShareAction(ActivityShare.this).setPlatform(SHARE_MEDIA.QQ)
                    .withMedia(captureShareImage()).setCallback(shareListener).share();
        }

        /**
         * Builds the shared picture from the live screen. The scroll view goes back to the top and
         * the title bar is hidden, so the capture shows the top of the card without the title bar.
         * The root view is then measured and laid out at exactly its current size, and its drawing
         * cache is read as the bitmap. The title bar stays hidden until onResume shows it again.
         */
        private UMImage captureShareImage() {
            shareScroll.scrollTo(0, 0);
            setTitleBarVisible(false);
            View decorView = ActivityShare.this.activityShare.getRootView();
            decorView.measure(View.MeasureSpec.makeMeasureSpec(decorView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(decorView.getHeight(), View.MeasureSpec.EXACTLY));
            decorView.layout(decorView.getLeft(), decorView.getTop(), decorView.getRight(), decorView.getBottom());
            decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache();
            Bitmap bitmap = decorView.getDrawingCache();
            return new UMImage(ActivityShare.this, bitmap);
        }
    }

    /**
     * Umeng callback for every share: onStart does nothing, and the other three toast a fixed
     * success, failure (with the throwable's message) or cancel text.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ActivityShare.this, "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ActivityShare.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ActivityShare.this, "取消 了", Toast.LENGTH_LONG).show();
        }
    };

}
