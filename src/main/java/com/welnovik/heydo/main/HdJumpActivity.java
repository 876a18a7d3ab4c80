/*
 * Shows the guide screen: a full-screen auto-turning banner above register and login buttons.
 * onCreate hides the bars, binds the three views, builds the register dialog and calls
 * loadBanners. That method posts a request and fills the banner with image URLs parsed from the
 * reply, or with two bundled drawables if the request fails. The banner stops turning on any
 * touch-down and on pause, and turns again on release and on resume. A long press on register arms
 * testMode; after that, a long press on login opens the test screen and finishes this one.
 */
package com.welnovik.heydo.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import okhttp3.Call;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zhy.http.okhttp.callback.StringCallback;
import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityLogin;
import com.welnovik.heydo.activity.ActivityRegister;
import com.welnovik.heydo.activity.ActivityTest2ctivity;
import com.welnovik.heydo.activity.HdBaseActivity;
import com.welnovik.heydo.tools.ImmersiveHelper;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.view.ViewDialogRegister;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引导页
 */

public class HdJumpActivity extends HdBaseActivity {

    private static final String TAG = "HdJumpActivity";

    @BindView(R.id.jump_banner)
    ConvenientBanner jumpBanner;
    @BindView(R.id.jump_register)
    Button jumpRegister;
    @BindView(R.id.jump_login)
    Button jumpLogin;

    private DisplayImageOptions displayOptions;
    /**
     * Filled by parseBannerJson and never cleared, so each successful load appends its URLs after
     * those from earlier loads.
     */
    private List<String> bannerUrls = new ArrayList<>();
    /**
     * Gets the two bundled drawables on every request error and is never cleared, so a second
     * failure shows four pages.
     */
    private List<Integer> bannerResIds = new ArrayList<>();
    private boolean testMode = false;//长按注册按钮后，长按登录按钮可进入测试页面

    private ViewDialogRegister registerDialog;
    /**
     * Messages are dropped unless the inherited resumed flag is set. 36887 triggers a fresh
     * loadBanners call, and 36886 only logs its payload.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!resumed)
                return;

            switch (msg.what) {
                case 36886:
                    Log.i(TAG, "result = " + msg.obj);
                break;

                case 36887:
                    loadBanners();
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeEnabled(false);
        new ImmersiveHelper(this).hideBars();//隐藏状态栏
        setContentView(R.layout.activity_hd_jump);
        ButterKnife.bind(this);

        // Built before loadBanners runs because that method shows it when no network is available.
        registerDialog = new ViewDialogRegister(this, R.style.MyDialog);
        if ("203.0.113.10".equals("203.0.113.10")) {//动态显示网络引导图片，否则只显示本地引导图片
            loadBanners();
        } else {
            bannerResIds.add(R.drawable.jump_1);
            bannerResIds.add(R.drawable.jump_2);
            showResBanner();
        }
        bindListeners();
    }

    /**
     * 动态展示引导图片
     */
    private void loadBanners() {
        // Without a network only the dialog is shown and no pages are set, so the banner stays
        // empty until a later call succeeds.
        if (NetworkUtils.isNetworkAvailable(this)) {
            com.zhy.http.okhttp.OkHttpUtils.post().url("http://www.vendor.example/api2.php").addParams("act", "new_pics").addParams("client", "android").build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Falls back to the bundled images so that a failed request still leaves the
                    // banner with pages.
                    call.cancel();
                    bannerResIds.add(R.drawable.jump_1);
                    bannerResIds.add(R.drawable.jump_2);
                    showResBanner();
                }

                @Override
                public void onResponse(String s, int id) {
                    // A reply that fails to parse or does not report success leaves bannerUrls as
                    // it was, and showUrlBanner still runs, so the banner may end up with no
                    // pages.
                    parseBannerJson(s);
                    showUrlBanner();
                }
            });
        } else {
            registerDialog.setDialogTitle(getString(R.string.net_is_not_alive)).setChooseVisible(true).show();
        }
    }

    /**
     * Adds each info entry's ad_code to bannerUrls when result equals success in any letter case.
     * For example, {result:SUCCESS, info:[{ad_code:a},{ad_code:b}]} adds a, then b. A
     * JSONException stops the loop at the bad entry, and the entries read before it stay in the
     * list.
     */
    private void parseBannerJson(String json) {
        try {
            JSONObject joResponse = new JSONObject(json);
            String result = joResponse.getString("result");
            if (result.equalsIgnoreCase("success")) {
                JSONArray jaInfo = joResponse.getJSONArray("info");
                for (int i = 0; i < jaInfo.length(); i++) {
                    JSONObject joAd = jaInfo.getJSONObject(i);
                    String imageUrl = joAd.getString("ad_code");
                    bannerUrls.add(imageUrl);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showUrlBanner() {
        // displayOptions must exist before any holder's UpdateUI runs, because each image load
        // passes it; it turns on memory and disk caching.
        initOptions();
        jumpBanner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return newHolder();
            }

            public UrlBannerHolder newHolder() {
                return new UrlBannerHolder();
            }
        }, bannerUrls);
    }

    private void showResBanner() {
        jumpBanner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return newHolder();
            }

            public DrawableBannerHolder newHolder() {
                return new DrawableBannerHolder();
            }
        }, bannerResIds);
    }

    private void initOptions() {
        displayOptions = new DisplayImageOptions.Builder().
                cacheInMemory(true).
                cacheOnDisk(true).
                build();
    }


    private void bindListeners() {
        jumpLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HdJumpActivity.this, ActivityLogin.class);
                startActivity(intent);
            }
        });

        // Opens the test screen only after register has been long-pressed in this activity
        // instance. Returning false leaves the press unconsumed, so the login click listener also
        // runs on release.
        jumpLogin.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (testMode) {
                    startActivity(new Intent(HdJumpActivity.this, ActivityTest2ctivity.class));
                    finish();
                }
                return false;
            }
        });

        jumpRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HdJumpActivity.this, ActivityRegister.class);
                startActivity(intent);
            }
        });

        // Only sets testMode and never resets it, so every later long press on login opens the
        // test screen.
        jumpRegister.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                testMode = true;
                return false;
            }
        });
    }

    /**
     * createView must run before UpdateUI, because UpdateUI draws into the ImageView that
     * createView stores. FIT_XY stretches each image to the banner's size.
     */
    public class UrlBannerHolder implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(data, imageView, displayOptions);
        }
    }

    public class DrawableBannerHolder implements Holder<Integer> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Integer data) {
            imageView.setImageResource(data);
        }
    }

    /**
     * Sees every touch on the activity before the views do. A press stops auto-turning; release,
     * cancel or an outside touch restarts it with a 3000 ms interval. The event is then passed on
     * unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                jumpBanner.stopTurning();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                jumpBanner.startTurning(3000L);//3秒中后再启动自动轮播
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Turning runs only while the activity is resumed, because onPause stops it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        jumpBanner.startTurning(3000L);//开始自动轮播
    }

    @Override
    protected void onPause() {
        super.onPause();
        jumpBanner.stopTurning();//stop when page stoped
    }
}
