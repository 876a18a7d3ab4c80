/*
 * Shows a user's water intake as a scrollable bar chart by day, week or month, fetched from a
 * remote API, and shows the selected bar's amount and ranking. Each load method posts a request,
 * parseJson fills the matching item list, and showColumn rebuilds the chart, selects an end bar
 * and scrolls to that end. Selecting a bar, either after a load or by a tap through the chart's
 * index callback, calls a show*Rank method that updates the value text and share fields and then
 * asks for the rank. Swiping past the left or right edge of the scroll view moves to the previous
 * or next month or year, gated by the loading flag and a two-second timestamp kept in CacheStore.
 * The fields year, currentDate, forward and loading are shared by the touch handler, the tab
 * buttons and the network callbacks.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.welnovik.heydo.R;
import com.welnovik.heydo.contact.IndexCallback;
import com.welnovik.heydo.profile.DrinkItem;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.ImmersiveHelper;
import com.welnovik.heydo.tools.JidUtils;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.view.ColumnarChartView;
import com.welnovik.heydo.view.ViewDialogRegister;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDrinkDataNew extends HdBaseTitleActivity {

    private static final String TAG = "ActivityDrinkDataNew";
    private static final String DRINK_TAG = "DrinkTest";
    /**
     * Year and month in "yyyy-M" form with no leading zero on the month, e.g. year Y and March
     * give "Y-3". It is the time parameter of the daily request and is moved one month at a time
     * by movePrevMonth and moveNextMonth.
     */
    private String currentDate;

    /**
     * Year shown in the title and sent for weekly and monthly loads. It stays 0 until a daily
     * response sets it from the server dates, and edge swipes in week and month mode step it by
     * one.
     */
    private int year;

    /**
     * True after a tab click or a swipe to an earlier period: showColumn then selects the last bar
     * and scrolls to the right end. False after a swipe to a later period, which selects the first
     * bar and scrolls to the left.
     */
    private boolean forward = true;
    @BindView(R.id.base_title_tv)
    TextView baseTitleTv;
    @BindView(R.id.img_2)
    ImageView img2;
    @BindView(R.id.txt_2)
    TextView txt2;
    @BindView(R.id.drink_data_horizon_scroll)
    HorizontalScrollView drinkDataHorizonScroll;
    @BindView(R.id.pillars)
    RelativeLayout pillars;
    /**
     * Set while a daily, weekly or monthly request is in flight; the edge-swipe handler starts no
     * new load while it is true. Ranking requests never touch it.
     */
    private boolean loading = false;
    @BindView(R.id.new_drink_value)
    TextView newDrinkValue;
    @BindView(R.id.new_drink_goal)
    TextView newDrinkGoal;
    @BindView(R.id.new_drink_tip)
    TextView newDrinkTip;
    @BindView(R.id.new_drink_data_day)
    TextView newDrinkDataDay;
    @BindView(R.id.new_drink_data_week)
    TextView newDrinkDataWeek;
    @BindView(R.id.new_drink_data_mouth)
    TextView newDrinkDataMouth;

    private ColumnarChartView pillarView;

    /**
     * Holds the unit choice, the device MAC and type sent with each request, and the timestamp
     * under "prevent_multiple_requests " that throttles swipe loads.
     */
    CacheStore prefs;
    private ViewDialogRegister errorDialog;
    //存放天 周 月的饮水数据
    private List<DrinkItem> dayItems;
    private List<DrinkItem> weekItems;
    private List<DrinkItem> monthItems;

    //当前选中柱子的日期，用于获取排名
    private String requestDate;

    /**
     * Current year and month, parsed once in initData; the day tab uses them to pick which month
     * to open for the year on screen.
     */
    private int nowYear;
    private int nowMonth;

    /**
     * True when the shown user is the logged-in account; only then is the share button wired.
     */
    boolean isSelf = false;
    String userName;

    /**
     * Ranking as text from the last ranking response. It starts empty and is left unchanged when a
     * response fails to parse.
     */
    private String rankText = "";
    /**
     * Daily goal text, empty until a daily or ranking response sets it. Both parsers write it, so
     * the last response to arrive wins.
     */
    private String waterGoal = "";

    static Button shareButton;
    /**
     * Amount, date label and rank of the selected bar, handed to ActivityShare as extras when
     * share is pressed. rank is updated later than the other two, when the ranking response
     * arrives.
     */
    private int drinkValue;
    private String shareDate;
    private int rank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_drink_data_new);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        View emptyView = findViewById(R.id.base_title_empty);

        setSwipeEnabled(false);
        String loginUser = AccountManager.getInstance(this).getJid();

        // The "user" extra picks whose data is shown; without it the logged-in account is used,
        // and comparing the two sets isSelf.
        String user = getIntent().getStringExtra("user");
        if (user != null) {
            userName = user;
        } else {
            userName = loginUser;
        }

        if (userName.equals(loginUser)) {
            isSelf = true;
        }

        prefs = CacheStore.getInstance(this);

        errorDialog = new ViewDialogRegister(this, R.style.MyDialog);
        new ImmersiveHelper(this).hideBarsAndShow(emptyView);
        Drawable drawable = getResources().getDrawable(R.mipmap.data_nav_btn_share_n);
        shareButton = (Button) findViewById(R.id.base_title_right_btn);

        if (drawable != null) {
            shareButton.setBackground(drawable);
        }

        if ("203.0.113.10".equals("203.0.113.10")) {
            // Only the owner of the data gets a share action; for anyone else the button is
            // hidden.
            if (isSelf) {
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActivityDrinkDataNew.this, ActivityShare.class);
                        intent.putExtra("drink", drinkValue);
                        intent.putExtra("date", shareDate);
                        intent.putExtra("rank", rank);
                        startActivity(intent);
                    }
                });
            } else {
                shareButton.setVisibility(View.GONE);
            }
        } else {
            shareButton.setVisibility(View.GONE);
        }

        Button backButton = (Button) findViewById(R.id.base_title_left_btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // initData must run before bindListeners, because bindListeners attaches the bar-selection
        // callback to the pillarView that initData creates.
        initData();
        bindListeners();

        setPressAlphaEffect(shareButton);
        setPressAlphaEffect(backButton);
    }


    /**
     * Created with the activity on the UI thread, so posted runnables run there; used to defer the
     * scroll to the chart's end.
     */
    Handler handler = new Handler();

    /**
     * Rebuilds the chart for type 1 (day), 2 (week) or 3 (month) from the matching list, which
     * each caller first checks is non-empty. The same pillarView instance is removed and re-added
     * to pillars each time. The average line is type times 1000: 1000 for days, 2000 for weeks,
     * 3000 for months. Selecting an end bar also calls the matching show*Rank, so the value text
     * and a ranking request follow every load.
     */
    private void showColumn(int type) {
        pillars.removeAllViews();
        pillarView.setType(type);
        pillarView.setAverage(type * 1000);

        if (type == 1) {
            pillarView.setList(dayItems);
            Logger.getInstance().info("ActivityDrinkDataNewshowColum ----type = 1");
            if (forward) {
                pillarView.setSelected(dayItems.size() - 1);
                showDayRank(dayItems.size() - 1);

            } else {
                pillarView.setSelected(0);
                showDayRank(0);
            }
        } else if (type == 3) {
            Logger.getInstance().info("ActivityDrinkDataNewshowColum ----type = 3");
            pillarView.setList(monthItems);
            if (forward) {
                pillarView.setSelected(monthItems.size() - 1);
                showMonthRank(monthItems.size() - 1);
            } else {
                pillarView.setSelected(0);
                showMonthRank(0);
            }
        } else if (type == 2) {
            Logger.getInstance().info("ActivityDrinkDataNewshowColum ----type = 2");
            pillarView.setList(weekItems);
            if (forward) {
                pillarView.setSelected(weekItems.size() - 1);
                showWeekRank(weekItems.size() - 1);
            } else {
                pillarView.setSelected(0);
                showWeekRank(0);
            }
        }
        pillarView.resetAnimation();
        pillarView.refresh();
        pillars.addView(pillarView);
        Log.i(TAG, " direction = " + forward);

        if (forward) {
            Log.i(TAG, "showColumn --> direction");
            Log.i(TAG, "isFirstLoad pillars.getWidth() = " + pillars.getWidth());

            // The scroll to the right end is posted with a 1 ms delay so it runs on a later pass
            // of the UI loop, once the re-added chart can have been laid out and
            // pillars.getWidth() reflects its width.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drinkDataHorizonScroll.scrollTo(pillars.getWidth(), 0);
                }
            }, 1);
        } else {
            drinkDataHorizonScroll.scrollTo(0, 0);
        }
    }


    /**
     * Creates the chart and the three empty lists, records the current year and month, and opens
     * on the day view for the current month. The "yyyy-M" text splits on "-" into two integers,
     * e.g. "Y-7" gives nowMonth 7.
     */
    private void initData() {
        pillarView = new ColumnarChartView(this);
        dayItems = new ArrayList<DrinkItem>();
        weekItems = new ArrayList<DrinkItem>();
        monthItems = new ArrayList<DrinkItem>();


        SimpleDateFormat sf = new SimpleDateFormat("yyyy-M");
        currentDate = sf.format(new Date());
        nowYear = Integer.parseInt(currentDate.split("-")[0]);
        nowMonth = Integer.parseInt(currentDate.split("-")[1]);


        Log.i(TAG, "dailyDate = " + currentDate);
        loadDailyData(currentDate);//第一次点开当前为日

    }


    /**
     * Each tab click highlights its own button, sets the hint text, removes the chart, clears its
     * list and loads the period for the year on screen with forward set, so the newest bar ends up
     * selected.
     */
    private void bindListeners() {
        newDrinkDataDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newDrinkDataDay.setBackgroundResource(R.drawable.data_btn_day_s);
                newDrinkDataWeek.setBackgroundResource(R.drawable.data_btn_day_n);
                newDrinkDataMouth.setBackgroundResource(R.drawable.data_btn_day_n);
                newDrinkTip.setText(R.string.new_drink_data_drink1);

                pillars.removeAllViews();
                forward = true;
                // 点击的时候dailyItem 集合需要清除之前的数据
                dayItems.clear();

                // For a past year the day view opens on December, the last month of that year; for
                // the current year it opens on the current month, so it never asks for a later
                // month.
                if (year < nowYear) {
                    currentDate = year + "-12";
                } else {
                    currentDate = year + "-" + nowMonth;
                }
                Log.i(TAG, "clickEvent --> dailyDate =" + currentDate);
                loadDailyData(currentDate);

            }
        });

        newDrinkDataWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newDrinkDataDay.setBackgroundResource(R.drawable.data_btn_day_n);
                newDrinkDataWeek.setBackgroundResource(R.drawable.data_btn_day_s);
                newDrinkDataMouth.setBackgroundResource(R.drawable.data_btn_day_n);
                newDrinkTip.setText(R.string.new_drink_data_drink2);

                pillars.removeAllViews();
                forward = true;
                weekItems.clear();

                loadWeeklyData("" + year);

            }
        });

        newDrinkDataMouth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newDrinkDataDay.setBackgroundResource(R.drawable.data_btn_day_n);
                newDrinkDataWeek.setBackgroundResource(R.drawable.data_btn_day_n);
                newDrinkDataMouth.setBackgroundResource(R.drawable.data_btn_day_s);
                newDrinkTip.setText(R.string.new_drink_data_drink3);

                pillars.removeAllViews();
                forward = true;
                monthItems.clear();

                loadMonthlyData("" + year);
            }
        });

        // A tap on a bar reports its index; the chart's current type picks which list and which
        // rank method read it, with any type other than 1 or 2 treated as month.
        pillarView.setOnColummarListener(new IndexCallback() {
            @Override
            public void onIndexSelected(int index) {
                Log.i(TAG, "position = " + index);

                if (pillarView.getType() == 1) {
                    showDayRank(index);
                } else if (pillarView.getType() == 2) {
                    showWeekRank(index);
                } else {
                    showMonthRank(index);
                }
            }
        });

        // Turns a horizontal drag that ends at an edge into a load of the neighbouring period.
        // Only DOWN records the start x and only DOWN and UP reach the edge checks; every other
        // action returns false at once. Returning false at the end leaves the event to the scroll
        // view, so normal scrolling still works.
        drinkDataHorizonScroll.setOnTouchListener(new View.OnTouchListener() {
            float xDown = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 只处理按下和抬起事件
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        xDown = event.getRawX();
                        break;

                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        return false;

                }
                // On DOWN the edge checks below also run, but xMove equals xDown, so neither
                // direction test passes; only UP can trigger a load.
                float xMove = event.getRawX();

                //最左边
                if (drinkDataHorizonScroll.getScrollX() == 0) {

                    Log.i(TAG, "xMove - xDown = " + (pillars.getWidth() < drinkDataHorizonScroll.getWidth()));
                    Log.i(TAG, "滑动到最左边");
                    // A drag to the right (finger ends further right than it started) while the
                    // view is at its left edge asks for the earlier period.
                    if (xMove - xDown > 0) {
                        if (pillarView.getType() == 1) {

                            // Day mode loads at once when the stored timestamp is 0, otherwise
                            // only if more than 2000 ms have passed since the last swipe load;
                            // every load stores the new time. Week and month modes use only the
                            // 2000 ms test.
                            if (prefs.getLong("prevent_multiple_requests ") == 0) {
                                if (!loading) {
                                    forward = true;
                                    // movePrevMonth runs before the load so currentDate already
                                    // names the earlier month.
                                    movePrevMonth();
                                    loadDailyData(currentDate);
                                    prefs.putLong("prevent_multiple_requests ", new Date().getTime());
                                }
                            } else {
                                if (new Date().getTime() - prefs.getLong("prevent_multiple_requests ") > 2000L) {
                                    if (!loading) {
                                        forward = true;
                                        movePrevMonth();
                                        loadDailyData(currentDate);
                                        prefs.putLong("prevent_multiple_requests ", new Date().getTime());
                                    }
                                }
                            }


                        } else if (pillarView.getType() == 2) {

                            if (new Date().getTime() - prefs.getLong("prevent_multiple_requests ") > 2000L) {
                                if (!loading) {
                                    forward = true;
                                    // The year is stepped back before the request so the title and
                                    // the later rank dates use the new year.
                                    year--;
                                    loadWeeklyData("" + year);
                                    prefs.putLong("prevent_multiple_requests ", new Date().getTime());
                                }
                            }


                        } else if (pillarView.getType() == 3) {

                            if (new Date().getTime() - prefs.getLong("prevent_multiple_requests ") > 2000L) {
                                if (!loading) {
                                    forward = true;
                                    year--;
                                    loadMonthlyData("" + year);
                                    prefs.putLong("prevent_multiple_requests ", new Date().getTime());
                                }
                            }

                        }
                    }
                }

                //最右边
                if ((drinkDataHorizonScroll.getChildAt(0).getWidth() - drinkDataHorizonScroll.getWidth()) == drinkDataHorizonScroll.getScrollX()) {

                    Log.i(TAG, "滑动到最右边");
                    // A drag to the left at the right edge asks for the next period, which is
                    // refused once the current month (day mode) or current year (week and month)
                    // is shown.
                    if (xMove - xDown < 0) {
                        if (pillarView.getType() == 1) {

                            if (new Date().getTime() - prefs.getLong("prevent_multiple_requests ") > 2000L) {
                                // moveNextMonth updates currentDate itself and returns false when
                                // the next month would lie after the current one.
                                if (moveNextMonth()) {
                                    if (!loading) {
                                        forward = false;
                                        loadDailyData(currentDate);
                                        prefs.putLong("prevent_multiple_requests ", new Date().getTime());
                                    }
                                }
                            }


                        } else if (pillarView.getType() == 2) {

                            if (new Date().getTime() - prefs.getLong("prevent_multiple_requests ") > 2000L) {

                                // The current year is read at the moment of the swipe, so year can
                                // step up to it but never past it.
                                SimpleDateFormat sf = new SimpleDateFormat("yyyy");

                                String date = sf.format(new Date());
                                if (year < Integer.parseInt(date)) {
                                    if (!loading) {
                                        year++;
                                        forward = false;
                                        loadWeeklyData("" + year);
                                        prefs.putLong("prevent_multiple_requests ", new Date().getTime());
                                    }

                                }
                            }


                        } else if (pillarView.getType() == 3) {

                            if (new Date().getTime() - prefs.getLong("prevent_multiple_requests ") > 2000L) {

                                SimpleDateFormat sf = new SimpleDateFormat("yyyy");

                                String date = sf.format(new Date());

                                if (year < Integer.parseInt(date)) {
                                    if (!loading) {
                                        year++;
                                        forward = false;
                                        loadMonthlyData("" + year);
                                        prefs.putLong("prevent_multiple_requests ", new Date().getTime());
                                    }


                                }
                            }

                        }
                    }
                }

                return false;
            }
        });


    }

    /**
     * Steps currentDate back one month, wrapping January to December of the year before: "Y-1"
     * becomes "(Y-1)-12" and "Y-5" becomes "Y-4". The local year shadows the field, which is left
     * unchanged.
     */
    private void movePrevMonth() {
        String[] spilt = currentDate.split("-");
        int year = Integer.parseInt(spilt[0]);
        int month = Integer.parseInt(spilt[1]);
        if (month - 1 < 1) {
            currentDate = year - 1 + "-12";
        } else {
            currentDate = year + "-" + (month - 1);
        }
    }

    /**
     * Steps currentDate forward one month unless that would pass the current month, and reports
     * whether it moved. In an earlier year December wraps to January of the next year; in the
     * current year month m moves only if m+1 is at most the current month; a later year never
     * moves. E.g. with the current month 6, "Y-5" becomes "Y-6" and returns true, while "Y-6"
     * stays and returns false.
     */
    private boolean moveNextMonth() {
        String[] spilt = currentDate.split("-");

        int year = Integer.parseInt(spilt[0]);
        int month = Integer.parseInt(spilt[1]);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-M");
        int cy = Integer.parseInt(sf.format(new Date()).split("-")[0]);
        int cm = Integer.parseInt(sf.format(new Date()).split("-")[1]);

        if (year < cy) {
            if ((month + 1) > 12) {
                currentDate = year + 1 + "-1";
            } else {
                currentDate = year + "-" + (month + 1);
            }
            return true;
        } else if (year == cy) {
            if ((month + 1) <= cm) {
                currentDate = year + "-" + (month + 1);
                return true;
            }
            return false;
        }

        return false;
    }


    /**
     * Posts the daily_drink request for one month, with date in "yyyy-M" form, for userName, the
     * saved device MAC without colons and the device type. Without a network it only shows the
     * error dialog and leaves loading unset.
     */
    private void loadDailyData(final String date) {
        Log.i(TAG, "getDailyData === >");
        boolean alive = NetworkUtils.isNetworkAvailable(this);
        if (alive) {

            loading = true;

            // loading is set before the request and cleared when the response arrives, with
            // pillars or without.
            OkHttpUtils.post().tag(this).url("http://api.example/api2.php")
                    .addParams("act", "daily_drink")
                    .addParams("username", JidUtils.removeServerPart(userName))
                    .addParams("mac", CommonUtils.removeColons(prefs.getString("BleMac")))
                    .addParams("ertong", "" + prefs.getInt("device_type"))
                    .addParams("time", date)
                    .build().execute(new StringCallback() {
                // On failure loading is cleared, so the user can ask again.
                @Override
                public void onError(okhttp3.Call call, Exception e, int id) {
                    call.cancel();
                    loading = false;
                }

                @Override
                public void onResponse(String response, int id) {

                    // The list is cleared here as well as on the tab click, because swipe loads do
                    // not clear it before requesting.
                    dayItems.clear();
                    parseJson(response, 1);

                    // The goal line is only updated once a goal has been parsed; in ounce mode the
                    // integer goal goes through toScaledPercent.
                    if (!"".equals(waterGoal)) {
                        if (prefs.getInt("unit_weight_choose") == 0) {

                            newDrinkGoal.setText(waterGoal + " ml");
                        } else {
                            // toScaledPercent returns text, so it is parsed and narrowed to float
                            // before display.
                            newDrinkGoal.setText((float) Double.parseDouble(CommonUtils.toScaledPercent(Integer.parseInt(waterGoal))) + " oz");
                        }
                    }

                    // year stays 0 until a daily entry has been parsed, and until then the title
                    // is left as it was.
                    if (year != 0) {
                        baseTitleTv.setText(year + "");
                    }

                    // showColumn is skipped when no entries were parsed, since it selects bars by
                    // index into the list.
                    if (dayItems.size() > 0) {
                        showColumn(1);
                    }
                    loading = false;
                }
            });

        } else {
            errorDialog.setDialogTitle(getString(R.string.net_is_not_alive)).setChooseVisible(true).show();
        }
    }

    /**
     * Shows the amount of the bar at position, in ml or converted to oz, then builds its dates
     * from the "a.b" label parseJson stored: requestDate becomes "year-a-b" and shareDate "a月b日".
     * It ends by asking for the day ranking of that date; position must be a valid index into
     * dayItems.
     */
    private void showDayRank(int position) {
        Logger.getInstance().info("ActivityDrinkDataNewgetDailyRank ----type = 1");

        if (prefs.getInt("unit_weight_choose") == 0) {
            newDrinkValue.setText(dayItems.get(position).getAmount() + " ml");
        } else {
            newDrinkValue.setText((float)Double.parseDouble(CommonUtils.toScaledPercent(dayItems.get(position).getAmount())) + " oz");
        }
        requestDate = year + "-" + dayItems.get(position).getDate().split("[.]")[0] + "-" + dayItems.get(position).getDate().split("[.]")[1];
        shareDate = dayItems.get(position).getDate().split("[.]")[0] + "月" + dayItems.get(position).getDate().split("[.]")[1] + "日";
        drinkValue = dayItems.get(position).getAmount();
        Log.i(TAG, " day date = " + requestDate);
        //  获取排名
        loadRanking(requestDate, "day");


    }

    /**
     * Same request shape as the daily load, with act weekly_drink and the year alone as time. The
     * response fills weekItems and shows the chart as type 2; it does not touch waterGoal or year.
     */
    private void loadWeeklyData(final String date) {


        boolean alive = NetworkUtils.isNetworkAvailable(this);
        if (alive) {
            loading = true;
            OkHttpUtils.post().url("http://api.example/api2.php")
                    .tag(this)
                    .addParams("act", "weekly_drink")
                    .addParams("username", JidUtils.removeServerPart(userName))
                    .addParams("mac", CommonUtils.removeColons(prefs.getString("BleMac")))
                    .addParams("ertong", "" + prefs.getInt("device_type"))
                    .addParams("time", date)
                    .build()
                    .execute(new StringCallback() {
                        // On failure loading is cleared, so the user can ask again.
                        public void onError(okhttp3.Call call, Exception e, int id) {
                            call.cancel();
                            loading = false;
                        }

                        public void onResponse(String response, int id) {
                            weekItems.clear();
                            parseJson(response, 2);

                            if (year != 0) {
                                baseTitleTv.setText(year + "");
                            }
                            if (weekItems.size() > 0) {
                                showColumn(2);

                            }
                            loading = false;


                        }
                    });
        } else {
            errorDialog.setDialogTitle(getString(R.string.net_is_not_alive)).setChooseVisible(true).show();
        }
    }

    /**
     * Week labels are kept as the server sent them, two "a.b" parts joined by "-", e.g. "a.b-c.d".
     * requestDate uses the start part as "year-a-b", shareDate spans both as "a月b日-c月d日", and the
     * week ranking is requested for the start day.
     */
    private void showWeekRank(int position) {
        Logger.getInstance().info("ActivityDrinkDataNewgetWeekRank ----type = 1");

        if (prefs.getInt("unit_weight_choose") == 0) {
            newDrinkValue.setText(weekItems.get(position).getAmount() + " ml");
        } else {
            newDrinkValue.setText((float) Double.parseDouble(CommonUtils.toScaledPercent(weekItems.get(position).getAmount())) + " oz");
        }
        Log.i(DRINK_TAG, "getDate = " + weekItems.get(position).getDate());
        requestDate = year + "-" + weekItems.get(position).getDate().split("-")[0].split("[.]")[0] + "-" + weekItems.get(position).getDate().split("-")[0].split("[.]")[1];
        shareDate = weekItems.get(position).getDate().split("-")[0].split("[.]")[0] + "月" + weekItems.get(position).getDate().split("-")[0].split("[.]")[1] + "日-" + weekItems.get(position).getDate().split("-")[1].split("[.]")[0] + "月" + weekItems.get(position).getDate().split("-")[1].split("[.]")[1] + "日";
        drinkValue = weekItems.get(position).getAmount();
        Log.i(TAG, " week date = " + requestDate);

        loadRanking(requestDate, "week");

    }

    /**
     * Same as the weekly load with act monthly_drink; monthItems are filled and the chart is shown
     * as type 3.
     */
    private void loadMonthlyData(final String date) {


        boolean alive = NetworkUtils.isNetworkAvailable(this);
        if (alive) {
            loading = true;
            OkHttpUtils.post().url("http://api.example/api2.php")
                    .tag(this)
                    .addParams("act", "monthly_drink")
                    .addParams("username", JidUtils.removeServerPart(userName))
                    .addParams("mac", CommonUtils.removeColons(prefs.getString("BleMac")))
                    .addParams("ertong", "" + prefs.getInt("device_type"))
                    .addParams("time", date)
                    .build()
                    .execute(new StringCallback() {
                        // On failure loading is cleared, so the user can ask again.
                        public void onError(okhttp3.Call call, Exception e, int id) {
                            call.cancel();
                            loading = false;
                        }

                        public void onResponse(String response, int id) {
                            monthItems.clear();
                            parseJson(response, 3);
                            if (year != 0) {
                                baseTitleTv.setText(year + "");
                            }
                            if (monthItems.size() > 0) {
                                showColumn(3);

                            }
                            loading = false;
                        }
                    });
        } else {
            errorDialog.setDialogTitle(getString(R.string.net_is_not_alive)).setChooseVisible(true).show();
        }
    }

    /**
     * Month labels hold only the month part of the server date, so label m gives requestDate
     * "year-m" and shareDate "year年m月".
     */
    private void showMonthRank(int position) {
        Logger.getInstance().info("ActivityDrinkDataNewgetMonthRank ----type = 1");

        if (prefs.getInt("unit_weight_choose") == 0) {
            newDrinkValue.setText(monthItems.get(position).getAmount() + " ml");
        } else {
            newDrinkValue.setText((float) Double.parseDouble(CommonUtils.toScaledPercent(monthItems.get(position).getAmount())) + " oz");
        }
        requestDate = year + "-" + monthItems.get(position).getDate();
        shareDate = year + "年" + monthItems.get(position).getDate() + "月";
        drinkValue = monthItems.get(position).getAmount();
        Log.i(TAG, " month date = " + requestDate);
        loadRanking(requestDate, "month");
    }

    /**
     * Asks for the user's rank for one period; type is "day", "week" or "month" and date is the
     * requestDate built by the caller. A failure only cancels the call, leaving rank as it was.
     */
    private void loadRanking(final String date, final String type) {
        boolean alive = NetworkUtils.isNetworkAvailable(this);
        if (alive) {
            OkHttpUtils.post().tag(this).url("http://api.example/api2.php")
                    .addParams("act", "get_ranking")
                    .addParams("username", JidUtils.removeServerPart(userName))
                    .addParams("type", type)
                    .addParams("time", date)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(okhttp3.Call call, Exception e, int id) {
                            call.cancel();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // rank changes only when rankText is non-empty, so until the first
                            // ranking parses it keeps its default, and a later parse failure keeps
                            // the previous value.
                            parseRankJson(response);
                            if (!"".equals(rankText)) {
                                rank = Integer.parseInt(rankText);

                            }

                        }
                    });
        } else {
            errorDialog.setDialogTitle(getString(R.string.net_is_not_alive)).setChooseVisible(true).show();
        }
    }

    //解析饮水数据的json
    private void parseJson(String result, int position) {
        Log.i(TAG, "parseJson result = " + result);
        // Reads msg.water_log and turns each entry's yinshuiliang and date into a DrinkItem added
        // to the list chosen by position: 1 day, 2 week, 3 month. Any exception is caught and
        // printed, so a malformed entry stops the loop but keeps the items already added.
        try {
            JSONObject msg = new JSONObject(result).getJSONObject("msg");

            JSONArray waterLog = msg.getJSONArray("water_log");

            if (position == 1) {
                // Only daily responses carry the goal read here; if it is missing the exception
                // skips the whole log.
                waterGoal = msg.getString("water_goal");

            }
            for (int i = 0; i < waterLog.length(); i++) {
                JSONObject entry = waterLog.getJSONObject(i);

                int yinshui = entry.getInt("yinshuiliang");
                String date = entry.getString("date");
                DrinkItem lastItem = new DrinkItem();

                if (position == 1) {
                    lastItem.setAmount(yinshui);
                    // For days each server date "y-m-d" sets the year field and is stored as
                    // "m.d"; the year of the last entry is the one kept.
                    year = Integer.parseInt(date.split("-")[0]);
                    lastItem.setDate(date.split("-")[1] + "." + date.split("-")[2]);
                    dayItems.add(lastItem);
                } else if (position == 2) {
                    lastItem.setAmount(yinshui);
                    lastItem.setDate(date);

                    weekItems.add(lastItem);
                } else if (position == 3) {
                    lastItem.setAmount(yinshui);
                    // Months keep only the second part of the server date, the month number.
                    lastItem.setDate(date.split("-")[1]);
                    monthItems.add(lastItem);

                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Takes msg.rangking as text and msg.water_goal. A JSON error leaves both fields at their
     * previous values, or updates rankText alone when only water_goal is missing.
     */
    private void parseRankJson(String result) {
        try {
            JSONObject msg = new JSONObject(result).getJSONObject("msg");
            rankText = msg.getInt("rangking") + "";
            waterGoal = msg.getString("water_goal");
            Logger.getInstance().info("ActivityDrinkDataNewparseRankJson----->完成");

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every in-flight request tagged with this activity; all four request builders use
        // that tag.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
