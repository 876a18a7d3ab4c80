/*
 * Shows one user's water-intake and water-quality (ppm) history as two side-by-side scrolling line
 * charts, with per-reading, per-day and per-month views chosen by three tabs. On the first
 * pre-draw, initView records the chart height and requests the "day" data. Each tab change calls
 * getData, which posts the response to the main-thread handler. parserResult picks one of the two
 * calculateChartData overloads by currentType; each fills the shared min/max/average fields and x
 * labels, then hands off to showChartView to build points and add fresh ChartViews. The profile
 * header is loaded separately through loadUserInfo and refreshView.
 */
package com.welnovik.heydo.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.R;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.AsyncHelper;
import com.welnovik.heydo.tools.HdBitmapLoader;
import com.welnovik.heydo.tools.DeviceUtils;
import com.welnovik.heydo.tools.HdUtils;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.tools.StringUtils;
import com.welnovik.heydo.view.ChartLeftValueTipView;
import com.welnovik.heydo.view.ChartView;
import com.welnovik.heydo.view.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all chart state in instance fields shared by the calculation and drawing methods, so only
 * one chart pair is shown at a time and each reload resets that state first.
 */
public class ActivityDrinkData extends HdBaseTitleActivity {
    private static final String TAG = "DrinkData";

    /**
     * Indexed by the tab type (0 day, 1 month, 2 year), so array order must match the ids handled
     * in ChartChangeListener.
     */
    TextView[] tv;
    ImageView[] iv;
    Button shareIv;

    TextView tvName, tvTime;
    CircleImageView ivHead;
    int screenWidth;
    /**
     * Both type fields start at 0, matching the "day" data that is loaded first, so tapping the
     * day tab at start fetches nothing.
     */
    int lastType;
    /**
     * 0 = single readings with clock-time labels, 1 = daily values labelled month/day, 2 = monthly
     * values labelled year/month.
     */
    int currentType;
    TextView tvAveragePpm, tvAverageDrinkData;
    String currentUser;
    ChartLeftValueTipView ppmTipView, drinkTipView;
    HorizontalScrollView scrollDrinkData, scrollPpm;
    LinearLayout drinkDatadrinkRoot, drinkDataPpmRoot;
    /**
     * Pixel width given to both chart containers; recomputed in showChartView and reset to 0 by
     * each calculateChartData.
     */
    int chartWidth;
    /**
     * Measured height of the water chart container; set once in the pre-draw listener and used for
     * both charts' y mapping.
     */
    float chartHeight;
    /**
     * Width reserved for the left value-tip column, taken off the screen width when enforcing a
     * minimum chart width.
     */
    int chartLeftWidth;
    int minWaterDrinkValue = 0, maxWaterDrinkValue = 0, averageWaterDrinkValue = 0;
    int minPpmValue, maxPpmValue, averagePpmValue;
    /**
     * Width of the first x label only; every column is spaced by this value, so labels are
     * expected to share one width.
     */
    float xRowTextWidth;
    int xRowTextMargin;// x轴圆点的左右边距
    boolean hasMeasured = false;// 是否测量过
    /**
     * Shared by label measurement here and by each ChartView, so both use the same text size when
     * set up in initOthers.
     */
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Builds 12 objects whose "shuizhi" value is a random integer string from 0 to 99.
     */
    JSONArray generateMYPpmData() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < 12; i++) {
            JSONObject json = new JSONObject();
            try {
                json.put("shuizhi", ((int) (Math.random() * 100)) + "");
                array.put(i, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Same shape as generateMYPpmData but fills "yinshuiliang" instead.
     */
    JSONArray generateMYWaterData() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < 12; i++) {
            JSONObject json = new JSONObject();
            try {
                json.put("yinshuiliang", ((int) (Math.random() * 100)) + "");
                array.put(i, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Builds 15 day-mode items with both values as random strings and a "time" in epoch seconds,
     * up to an hour before now.
     */
    JSONArray generateDayTestData() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < 15; i++) {
            JSONObject json = new JSONObject();
            try {
                json.put("shuizhi", ((int) (Math.random() * 100)) + "");
                json.put("yinshuiliang", ((int) (Math.random() * 100)) + "");
                long time = (System.currentTimeMillis() / 1000 - (int) (Math.random() * 3600));// 一个小时内随机
                json.put("time", time);
                array.put(i, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Runs the POST on AsyncHelper's worker and hands the raw response string to the handler. The
     * label ("day", "month" or "year") is sent as the "date" parameter.
     */
    private void getData(final String type) {
        AsyncHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("act", "userinfo_get"));
                params.add(new BasicNameValuePair("user_name", StringUtils.escapeUserHost(currentUser)));
                params.add(new BasicNameValuePair("date", type));
                params.add(new BasicNameValuePair("type", "get"));
                String result = NetworkUtils.post("http://www.drinkservice.example/api.php", params);
                // Posting to the handler moves parsing and all view changes back onto the thread
                // that owns the handler.
                handler.obtainMessage(Const.MSG_GET_USER_DRINK_DATA_FIN, result).sendToTarget();
            }
        });
    }

    /**
     * Month/year mode: water values come from objects in waterLogArray, and ppm values are plain
     * numbers at the same index in ppmArray. At most 31 points are plotted, and labels count back
     * from today so the last point is the current day or month.
     */
    private void calculateChartData(JSONArray waterLogArray, JSONArray ppmArray) {
        clearCharts();
        minPpmValue = 0;
        maxWaterDrinkValue = 0;
        maxPpmValue = 0;
        minWaterDrinkValue = 0;
        averageWaterDrinkValue = 0;
        averagePpmValue = 0;
        chartWidth = 0;

        int tempWaterDrinkValues = 0;
        int tempPpmValues = 0;

        int sumWaterDrinkValues = 0;
        int sumPpmValues = 0;

        // Seeds min and max from the first entries, so the minimum is not stuck at 0 when every
        // value is positive. An empty array throws here; the exception is caught and the seeds
        // stay 0.
        try {
            JSONObject waterItem = waterLogArray.getJSONObject(0);
            // With org.json, JSONObject.NULL.equals(null) is true, so this second test skips JSON
            // null values and leaves the value at 0.
            if (waterItem.get("yinshuiliang") != null && !waterItem.get("yinshuiliang").equals(null)) {
                tempWaterDrinkValues = waterItem.getInt("yinshuiliang");
            }
            if (ppmArray.get(0) != null && !ppmArray.get(0).equals(null)) {
                tempPpmValues = (int) ppmArray.getLong(0);
            }
            minWaterDrinkValue = tempWaterDrinkValues;
            maxWaterDrinkValue = tempWaterDrinkValues;
            minPpmValue = tempPpmValues;
            maxPpmValue = tempPpmValues;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<String> waterDrinkValues = new ArrayList<String>();
        ArrayList<String> ppmValues = new ArrayList<String>();

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int count = 0;
        // Only the first 31 entries are read; any later ones are ignored for points and min/max.
        if (waterLogArray.length() > 31) {
            count = 31;
        }
        else {
            count = waterLogArray.length();
        }
        ArrayList<String> xRawDatas = new ArrayList<String>(count);
        for (int i = 0; i < count; i++) {
            int waterDrinkValue = 0;
            int ppmValue = 0;
            try {
                JSONObject waterItem = waterLogArray.getJSONObject(i);
                if (waterItem.get("yinshuiliang") != null && !waterItem.get("yinshuiliang").equals(null)) {
                    waterDrinkValue = waterLogArray.getJSONObject(i).getInt("yinshuiliang");
                }
                if (ppmArray.get(i) != null && !ppmArray.get(i).equals(null)) {
                    ppmValue = (int) ppmArray.getLong(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String timeStr = "";
            // For example, with count 3 in month mode, i = 0 shifts the date by -2 days, i = 1 by
            // -1, and i = 2 gives today.
            if (currentType == 1) {
                Calendar c = (Calendar) calendar.clone();
                c.add(Calendar.DAY_OF_MONTH, i - count + 1);
                timeStr = String.format("%02d月%02d日", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
                day--;
            }
            else if (currentType == 2) {
                Calendar c = (Calendar) calendar.clone();
                c.add(Calendar.MONTH, i - count + 1);
                // The year is shown as two digits by subtracting 2000, followed by the zero-padded
                // month.
                timeStr = String.format("%02d年%02d月", c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1);
                month--;
            }

            xRawDatas.add(timeStr);
            if (waterDrinkValue > maxWaterDrinkValue) {
                maxWaterDrinkValue = waterDrinkValue;
            }
            if (waterDrinkValue < minWaterDrinkValue) {
                minWaterDrinkValue = waterDrinkValue;
            }
            sumWaterDrinkValues += waterDrinkValue;

            sumPpmValues += ppmValue;
            if (ppmValue > maxPpmValue) {
                maxPpmValue = ppmValue;
            }
            if (ppmValue < minPpmValue) {
                minPpmValue = ppmValue;
            }
            ppmValues.add(ppmValue + "");
            waterDrinkValues.add(waterDrinkValue + "");
        }

        // empty arrays keep an average of 0
        averageWaterDrinkValue = waterLogArray.length() > 0 ? sumWaterDrinkValues / waterLogArray.length() : 0;
        // Each average divides by its own array's full length, not by count. Integer division
        // truncates, so a sum of 7 over 2 entries gives 3.
        averagePpmValue = ppmArray.length() > 0 ? sumPpmValues / ppmArray.length() : 0;
        showChartView(xRawDatas, waterDrinkValues, ppmValues);
    }

    /**
     * Day mode: each object carries "yinshuiliang", "shuizhi" and "time", with the values stored
     * as strings. An empty or null array shows a toast and zeroed averages, and draws no chart.
     */
    protected void calculateChartData(JSONArray jsonArray) {
        clearCharts();

        minPpmValue = 0;
        maxWaterDrinkValue = 0;
        maxPpmValue = 0;
        minWaterDrinkValue = 0;
        averageWaterDrinkValue = 0;
        averagePpmValue = 0;
        chartWidth = 0;

        if (jsonArray == null || jsonArray.length() < 1) {
            Toast.makeText(this, R.string.str_tip_empty_data, Toast.LENGTH_SHORT).show();
            showAverageValue();
            return;
        }

        int tempWaterDrinkValues = 0;
        int tempPpmValues = 0;

        int sumWaterDrinkValues = 0;
        int sumPpmValues = 0;

        try {
            JSONObject item = jsonArray.getJSONObject(0);
            if (item.get("yinshuiliang") != null && !item.get("yinshuiliang").equals(null)) {
                // The cast means these values must arrive as JSON strings; the text is then parsed
                // to int.
                tempWaterDrinkValues = Integer.parseInt((String) item.get("yinshuiliang"));
            }
            minWaterDrinkValue = tempWaterDrinkValues;
            maxWaterDrinkValue = tempWaterDrinkValues;
            if (item.get("shuizhi") != null && !item.get("shuizhi").equals(null)) {
                tempPpmValues = Integer.parseInt((String) item.get("shuizhi"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        minPpmValue = tempPpmValues;
        maxPpmValue = tempPpmValues;

        ArrayList<String> xRawDatas = new ArrayList<String>();
        ArrayList<String> waterDrinkValues = new ArrayList<String>();
        ArrayList<String> ppmValues = new ArrayList<String>();

        int count = 0;
        if (jsonArray.length() > 31) {
            count = 31;
        }
        else {
            count = jsonArray.length();
        }
        for (int i = 0; i < count; i++) {
            int waterDrinkValue = 0;
            int ppmValue = 0;
            try {
                JSONObject item = jsonArray.getJSONObject(i);
                if (item.get("yinshuiliang") != null && !item.get("yinshuiliang").equals(null)) {
                    waterDrinkValue = Integer.parseInt((String) item.get("yinshuiliang"));
                }
                // Time is in epoch seconds, hence the multiplication by 1000. A value of zero or
                // below is labelled with the current time instead.
                if (item.get("time") != null) {
                    long time = Long.parseLong(item.getString("time"));
                    if (time > 0) {
                        xRawDatas.add(HdUtils.formatHHMM(this, new Date(time * 1000)));
                    }
                    else {
                        xRawDatas.add(HdUtils.formatHHMM(this, new Date()));
                    }
                }
                if (item.get("shuizhi") != null && !item.get("shuizhi").equals(null)) {
                    ppmValue = Integer.parseInt((String) item.get("shuizhi"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (waterDrinkValue > maxWaterDrinkValue) {
                maxWaterDrinkValue = waterDrinkValue;
            }
            if (waterDrinkValue < minWaterDrinkValue) {
                minWaterDrinkValue = waterDrinkValue;
            }
            sumWaterDrinkValues += waterDrinkValue;

            sumPpmValues += ppmValue;
            if (ppmValue > maxPpmValue) {
                maxPpmValue = ppmValue;
            }
            if (ppmValue < minPpmValue) {
                minPpmValue = ppmValue;
            }
            ppmValues.add(ppmValue + "");
            waterDrinkValues.add(waterDrinkValue + "");
        }

        // count is at least 1 here because of the early return above, so this division is never by
        // zero.
        averageWaterDrinkValue = sumWaterDrinkValues / count;
        averagePpmValue = sumPpmValues / count;
        showChartView(xRawDatas, waterDrinkValues, ppmValues);
    }

    /*
     * 根据数据显示图表
     * @param xRawDatas x轴每个点的文字描述
     * @param waterDrinkValues 每个点的对应值
     * @param ppmValues 每个点的水质值
     */
    void showChartView(ArrayList<String> xRawDatas, ArrayList<String> waterDrinkValues, ArrayList<String> ppmValues) {
        // Turns the parallel value lists into pixel points, sizes both chart containers, and
        // creates a new ChartView for each series. Each ChartView gets its data after a short
        // delay.
        float xindex = 0;

        int size = xRawDatas.size();
        // An empty label list means nothing can be measured or placed, so a toast is shown and no
        // views are added.
        if (size < 1) {
            Toast.makeText(this, R.string.str_tip_empty_data, Toast.LENGTH_SHORT).show();
            return;
        }
        String xRowText = xRawDatas.get(0);
        // Label width is measured with textPaint, whose size is set in initOthers; this drives
        // every column's spacing.
        xRowTextWidth = textPaint.measureText(xRowText);
        Log.d(TAG, "chartHeight=" + chartHeight + " xRowTextWidth=" + xRowTextWidth + " xindex=" + xindex);
        float chartLeftMargins = 0;// 图表左边距
        float chartMargins = DeviceUtils.dpToPx(this, 20);// 图表上，下边距
        // The first point sits at the centre of the first label column. For example, with a margin
        // of 30 px and a label width of 60 px, the points fall at 60, 180, 300 and so on.
        xindex = chartLeftMargins + xRowTextMargin + xRowTextWidth / 2;// x轴起点
        ArrayList<PointF> pointsDrinks = new ArrayList<PointF>();
        ArrayList<PointF> pointsPpms = new ArrayList<PointF>();

        for (int i = 0; i < waterDrinkValues.size(); i++) {
            String data = waterDrinkValues.get(i);
            int values = 0;
            try {
                values = Integer.parseInt(data);
            } catch (NumberFormatException e) {

            }
            float yValue = 0;
            // The range from 0 to max maps linearly onto the band between the top and bottom
            // margins. For example, with height 400, margin 40 and max 100, a value of 50 gives
            // 0.5*320+40 = 200, the max gives 40, and 0 gives 360.
            if (maxWaterDrinkValue > 0)
                yValue = (1 - values * 1.0f / maxWaterDrinkValue) * (chartHeight - 2 * chartMargins) + chartMargins;
            else
                yValue = chartHeight - chartMargins;

            pointsDrinks.add(new PointF(xindex, yValue));

            data = ppmValues.get(i);
            values = 0;
            try {
                values = Integer.parseInt(data);
            } catch (NumberFormatException e) {

            }
            if (maxPpmValue > 0)
                yValue = (1 - values * 1.0f / maxPpmValue) * (chartHeight - 2 * chartMargins) + chartMargins;
            else
                yValue = chartHeight - chartMargins;
            pointsPpms.add(new PointF(xindex, yValue));

            // Each step is one label width plus a margin on both sides, so labels never overlap.
            xindex += xRowTextWidth + xRowTextMargin * 2;// xRowText宽+左+右边距
        }
        // For example, 3 points with 120 px columns and 40 px margins give 80 + 360 = 440 px. A
        // narrower result is widened to fill the visible area beside the left tip column.
        chartWidth = (int) (chartMargins * 2 + (xRowTextMargin * 2 + xRowTextWidth) * waterDrinkValues.size());
        if (chartWidth < screenWidth - chartLeftWidth)
            chartWidth = screenWidth - chartLeftWidth;
        final ChartView chatDrinkData = new ChartView(this);
        final ChartView chatDrinkPpm = new ChartView(this);
        // The left tip columns get the same max/min/average that calculateChartData stored,
        // replacing the -1 values set by clearCharts.
        ppmTipView.setMinMax(maxPpmValue, minPpmValue, averagePpmValue);
        drinkTipView.setMinMax(maxWaterDrinkValue, minWaterDrinkValue, averageWaterDrinkValue);

        showAverageValue();
        // The containers sit in HorizontalScrollViews, so their width is set explicitly to
        // chartWidth to make the extra points scrollable.
        drinkDatadrinkRoot.setLayoutParams(new FrameLayout.LayoutParams(chartWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        drinkDatadrinkRoot.addView(chatDrinkData, new LinearLayout.LayoutParams(chartWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        drinkDataPpmRoot.setLayoutParams(new FrameLayout.LayoutParams(chartWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        drinkDataPpmRoot.addView(chatDrinkPpm, new LinearLayout.LayoutParams(chartWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        // Runs on the main thread 100 ms later, giving the new widths time to be laid out before
        // scrolling to the right end. The right end holds the newest point.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollDrinkData.fullScroll(View.FOCUS_RIGHT);
                scrollPpm.fullScroll(View.FOCUS_RIGHT);
                chatDrinkPpm.setType(ChartView.ChartType.Ppm);
                chatDrinkPpm.setXRowTextMarginAndWidth(xRowTextMargin, xRowTextWidth, textPaint);
                chatDrinkPpm.setMinMax(maxPpmValue, minPpmValue, averagePpmValue);
                chatDrinkPpm.setChatsData(pointsPpms, xRawDatas, ppmValues);

                chatDrinkData.setType(ChartView.ChartType.WaterDrink);
                chatDrinkData.setXRowTextMarginAndWidth(xRowTextMargin, xRowTextWidth, textPaint);
                chatDrinkData.setMinMax(maxWaterDrinkValue, minWaterDrinkValue, averageWaterDrinkValue);
                chatDrinkData.setChatsData(pointsDrinks, xRawDatas, waterDrinkValues);
            }
        }, 100);
    }

    /**
     * The unit character follows currentType: 次 for single readings, 日 for days and 月 for months.
     * The number comes from the stored averages.
     */
    private void showAverageValue() {
        tvAverageDrinkData.setText(getString(R.string.average_drinkdata, currentType == 0 ? "次" : currentType == 1 ? "日" : "月", ""
                + averageWaterDrinkValue));
        tvAveragePpm.setText(getString(R.string.average_ppm, currentType == 0 ? "次" : currentType == 1 ? "日" : "月", "" + averagePpmValue));
    }

    /**
     * Called at the start of each recalculation so old ChartViews don't stack up in the
     * containers. The -1 triple is passed to the tip views in place of real values.
     */
    private void clearCharts() {
        drinkDatadrinkRoot.removeAllViews();
        drinkDataPpmRoot.removeAllViews();
        ppmTipView.setMinMax(-1, -1, -1);
        drinkTipView.setMinMax(-1, -1, -1);
    }

    /**
     * Order matters: views must be found before the listeners use them, and initOthers must set
     * the paint and margins before the first data arrives.
     */
    private void initView() {
        tvName = (TextView) findViewById(R.id.drink_data_tv_name);
        tvTime = (TextView) findViewById(R.id.drink_data_tv_time);
        ivHead = (CircleImageView) findViewById(R.id.drink_data_iv_head);
        tvAveragePpm = (TextView) findViewById(R.id.drink_data_tv_average_ppm);
        tvAverageDrinkData = (TextView) findViewById(R.id.drink_data_tv_average_drinkdata);
        ppmTipView = (ChartLeftValueTipView) findViewById(R.id.ppmDataLeftView);
        drinkTipView = (ChartLeftValueTipView) findViewById(R.id.drinkDataLeftView);
        scrollDrinkData = (HorizontalScrollView) findViewById(R.id.drinkDataDrinkScroll);
        scrollPpm = (HorizontalScrollView) findViewById(R.id.drinkDataPpmScroll);
        drinkDatadrinkRoot = (LinearLayout) findViewById(R.id.drinkDataDrink);
        drinkDataPpmRoot = (LinearLayout) findViewById(R.id.drinkDataPpm);
        final ViewTreeObserver vto = drinkDatadrinkRoot.getViewTreeObserver();
        // Chart height is only known after layout, so the first fetch waits for the first
        // pre-draw. Returning true lets every draw proceed.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The flag makes this run once; later pre-draws neither re-measure nor re-fetch.
                if (!hasMeasured) {
                    chartHeight = drinkDatadrinkRoot.getMeasuredHeight();
                    hasMeasured = true;
                    getData("day");
                }
                return true;
            }
        });

        // Reuses the base title bar's right button as the share button; its click only shows a
        // toast.
        shareIv = rightButton;
        shareIv.setBackgroundResource(R.drawable.share);
        shareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ActivityDrinkData.this, "分享点击事件", Toast.LENGTH_SHORT).show();
            }
        });
        ChartChangeListener chartChange = new ChartChangeListener();
        // Only the text views get the click listener; the image views serve as the selected-tab
        // markers toggled in change().
        tv = new TextView[] { (TextView) findViewById(R.id.dayTv), (TextView) findViewById(R.id.monthTv),
                (TextView) findViewById(R.id.yearTv), };
        iv = new ImageView[] { (ImageView) findViewById(R.id.dayIv), (ImageView) findViewById(R.id.monthIv),
                (ImageView) findViewById(R.id.yearIv), };
        for (TextView v : tv) {
            v.setOnClickListener(chartChange);
        }
        // Loads the header profile in parallel with the chart data.
        initOthers();
        loadUserInfo(currentUser);
    }

    /**
     * Falls back to the escaped JID when the profile has no nickname; the time line always shows
     * today's date.
     */
    protected void refreshView(XmppVcard vcard) {
        HdBitmapLoader.getInstance().doDisplayImage(vcard.getJid(), ivHead);
        String s = vcard.getNickname() == null ? StringUtils.escapeUserHost(vcard.getJid()) : vcard.getNickname();
        tvName.setText(s);
        tvTime.setText(HdUtils.formatWithYMD(new Date()));
    }

    /**
     * Any exception from the profile load is swallowed, and the vcard is sent to the handler
     * anyway, so refreshView always runs.
     */
    private void loadUserInfo(final String userName) {
        AsyncHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                XmppVcard vcard = new XmppVcard(ActivityDrinkData.this);
                try {
                    vcard.loadProfile(XmppManager.getInstance().getConnection(), userName);

                } catch (Exception e) {
                }
                handler.obtainMessage(Const.MSG_LOAG_USEREXTERNAL_FIN, vcard).sendToTarget();
            }

        });
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * both background results are handled on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case Const.MSG_GET_USER_DRINK_DATA_FIN:
                parserResult((String) msg.obj);
                break;
            case Const.MSG_LOAG_USEREXTERNAL_FIN:// 更新 好有头像，昵称

                refreshView((XmppVcard) msg.obj);
                break;
            default:
                break;
            }
        }

        // A "result" other than "fail" is treated as success. A JSONException from a missing key
        // or bad JSON is only logged, leaving the previous charts on screen.
        private void parserResult(String obj) {
            Log.d(TAG, "parserResult----" + obj);
            try {
                JSONObject jsonResult = new JSONObject(obj);
                if (!jsonResult.getString("result").equals("fail")) {
                    JSONObject jsonMsg = jsonResult.getJSONObject("msg");
                    if (jsonMsg != null) {
                        // The parse path follows currentType when the reply arrives, not the type
                        // that was requested, so the two must still agree then.
                        if (currentType != 0) {
                            calculateChartData(jsonMsg.getJSONArray("water_log"), jsonMsg.getJSONArray("ppm_pingjunzhi"));
                        }
                        else {
                            calculateChartData(jsonMsg.getJSONArray("water_log"));
                        }
                    }
                }
                else {
                    Toast.makeText(ActivityDrinkData.this, R.string.str_error_data, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Converts the label size, margin and left column width from dp to pixels for this device.
     * Screen width is read once here.
     */
    void initOthers() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(DeviceUtils.dpToPx(this, 10));
        xRowTextMargin = DeviceUtils.dpToPx(this, 15);
        chartLeftWidth = DeviceUtils.dpToPx(this, 60);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * currentUser must be set before initView, because initView passes it straight to
     * loadUserInfo, and the first data fetch also reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.dark_drink_data);

        this.setTitleResource(R.string.DrinkData);
        super.onCreate(savedInstanceState);
        // A "user" extra shows another user's data; without it the signed-in account's JID is
        // used.
        String user = getIntent().getStringExtra("user");
        if (user != null)
            currentUser = user;
        else
            currentUser = AccountManager.getInstance(this).getJid();
        initView();
    }

    /**
     * Maps each tab's view id to a type index and triggers a reload; ids not listed leave
     * currentType unchanged.
     */
    public class ChartChangeListener implements View.OnClickListener {
        int id;

        @Override
        public void onClick(View v) {
            id = v.getId();
            switch (id) {
            case R.id.dayTv:
                currentType = 0;
                break;
            case R.id.monthTv:
                currentType = 1;
                break;
            case R.id.yearTv:
                currentType = 2;
                break;
            }
            change();

        }

        private void change() {
            // Only a real change restyles the tabs and re-fetches; tapping the tab already
            // selected does nothing.
            if (currentType != lastType) {
                tv[lastType].setTextColor(getResources().getColor(R.color.dark_tabColor));
                iv[lastType].setVisibility(View.INVISIBLE);
                tv[currentType].setTextColor(getResources().getColor(R.color.dark_drink_data_type));

                iv[currentType].setVisibility(View.VISIBLE);
                // The type index is turned back into the API's date label: 0 "day", 1 "month", 2
                // "year".
                getData(currentType == 0 ? "day" : currentType == 1 ? "month" : "year");
            }
            // Recorded after the restyle so the next change knows which tab to clear.
            lastType = currentType;
        }

    }
}
