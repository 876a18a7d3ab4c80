/*
 * Static helpers for an Android app: render Date values as display text, read device, network and
 * package facts, test a touch against a view and send a broadcast. format and formatRelative
 * compare the target with the current Calendar year, then month, then day of month, and choose a
 * text shape from that. They take words such as yesterday or minute from string resources through
 * the passed Context. buildSystemInfo joins the device getters into one multi-line report. Nothing
 * is kept between calls, and each formatter creates a new SimpleDateFormat for the default locale
 * and time zone.
 */
package com.welnovik.heydo.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.welnovik.heydo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class HdUtils {

  private HdUtils() {

  }

  /**
   * Month then day, each zero-padded to two digits and followed by the Chinese month and day
   * marks, so month 3, day 5 prints 03月05日.
   */
  public static String formatMMDD(Context context ,Date date){
    SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
    return sdf.format(date);
  }

  /**
   * 24-hour clock with padded fields, so 9:05 in the evening prints 21:05.
   */
  public static String formatHHMM(Context context ,Date date){
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    return sdf.format(date);
  }

  /**
   * Two-digit year and its mark, a colon, then the padded month and its mark.
   */
  public static String formatYYMM(Context context ,Date date){
    SimpleDateFormat sdf = new SimpleDateFormat("yy年:MM月");
    return sdf.format(date);
  }

  /**
   * Same day gives only HH:mm; one or two days away in the same month gives a word such as
   * yesterday plus HH:mm; other days of this year give month, day and HH:mm built from resources;
   * another year gives yyyy-MM-dd without time.
   */
  public static String format(Context context, Date date) {

    Calendar now = Calendar.getInstance();

    Calendar target = Calendar.getInstance();

    target.setTime(date);

    StringBuilder result = new StringBuilder();

    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    // Unsigned day-of-month gap, meaningful only once the year and month checks below have
    // matched.
    int day_sub = Math.abs(now.get(Calendar.DATE) - target.get(Calendar.DATE));

    if (now.get(Calendar.YEAR) == target.get(Calendar.YEAR)) {

      if (now.get(Calendar.MONTH) == target.get(Calendar.MONTH)) {
        // 同一个月

        if (day_sub == 0) {
          result.append(sdf.format(target.getTime()));
        } else if (day_sub >= 1 && day_sub <= 2) {

          int now_day = now.get(Calendar.DATE);

          int date_day = target.get(Calendar.DATE);

          // The sign gives the direction: today 15 and target 13 gives 2, the day-before-yesterday
          // word, and target 16 gives -1, tomorrow; default cannot run because day_sub is 1 or 2
          // here.
          switch (now_day - date_day) {
            case -1:
              //明天
              result.append(context.getString(R.string.str_tomorrow));
              break;
            case 1:
              //昨天
              result.append(context.getString(R.string.str_yesterday));
              break;
            case -2:
              //后天
              result.append(context.getString(R.string.str_day_after_tomorrow));
              break;
            case 2:
              //前天
              result.append(context.getString(R.string.str_day_before_yesterday));
              break;
            default:
              break;
          }

          result.append(sdf.format(target.getTime()));

        } else {

          // Calendar.MONTH counts from 0, hence +1: month index 2 and day 20 give 3, the month
          // word, 20, the day word, then the time.
          int month = target.get(Calendar.MONTH) + 1;
          int day = target.get(Calendar.DATE);

          result.append(String.valueOf(month)
              + context.getString(R.string.str_month));

          result.append(String.valueOf(day)
              + context.getString(R.string.str_date_day));

          result.append("" + sdf.format(target.getTime()));
        }

      } else {

        int month = target.get(Calendar.MONTH) + 1;
        int day = target.get(Calendar.DATE);

        result.append(String.valueOf(month)
            + context.getString(R.string.str_month));

        result.append(String.valueOf(day) + context.getString(R.string.str_date_day));

        result.append("" + sdf.format(target.getTime()));
      }

    } else {

      // Another year: year, month and day padded to 4, 2 and 2 digits, with no time of day.
      int y = target.get(Calendar.YEAR);
      int m = target.get(Calendar.MONTH) + 1;
      int d = target.get(Calendar.DATE);

      result.append(String.format("%04d-%02d-%02d", y, m, d));
    }

    return result.toString();
  }

  /**
   * Works like format, but the same day is told as an elapsed span and three or more days in the
   * same month as a day count, both followed by a before or after word; other months give only
   * month and day, and other years give yyyy-MM-dd.
   */
  public static String formatRelative(Context context, Date date) {

    Calendar now = Calendar.getInstance();

    Calendar target = Calendar.getInstance();

    target.setTime(date);

    StringBuilder result = new StringBuilder();

    String suffix = "";

    // A target at exactly the current instant is not before now, so it gets the after word.
    if (now.after(target)) {
      suffix = context.getString(R.string.str_before);
    } else {
      suffix = context.getString(R.string.str_after);
    }

    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    int day_sub = Math.abs(now.get(Calendar.DATE) - target.get(Calendar.DATE));

    if (now.get(Calendar.YEAR) == target.get(Calendar.YEAR)) {

      if (now.get(Calendar.MONTH) == target.get(Calendar.MONTH)) {
        // 同一个月

        if (day_sub == 0) {

          // Absolute gap in whole seconds; only the suffix carries the direction.
          long diffSec = Math.abs(now.getTimeInMillis()
              - target.getTimeInMillis()) / 1000;
          int h = (int) (diffSec / 3600);

          // h stays at most 1 until the gap reaches 7200 s, so 5400 s gives m 90 and prints 90
          // with the minute word, while 9000 s prints 2 with the hour word.
          if (h <= 1) {

            int m = (int) (diffSec / 60);

            // Under 60 s m is 0, so a 45 s gap prints 45 with the second word.
            if (m != 0) {
              result.append(String.valueOf(m));
              result.append(context.getString(R.string.str_minute));
            } else {
              int s = (int) diffSec;
              result.append(String.valueOf(s));
              result.append(context.getString(R.string.str_second));
            }

          } else {
            result.append(String.valueOf(h));
            result.append(context.getString(R.string.str_hour));
          }

          result.append(suffix);

        } else if (day_sub >= 1 && day_sub <= 2) {

          int now_day = now.get(Calendar.DATE);

          int date_day = target.get(Calendar.DATE);

          switch (now_day - date_day) {
            case -1:
              //明天
              result.append(context.getString(R.string.str_tomorrow));

              break;
            case 1:
              //昨天
              result.append(context.getString(R.string.str_yesterday));

              break;
            case -2:
              //后天
              result.append(context.getString(R.string.str_day_after_tomorrow));
              break;
            case 2:
              //前天
              result.append(context.getString(R.string.str_day_before_yesterday));
              break;
            default:
              break;
          }

          result.append(sdf.format(target.getTime()));

        } else {

          // Today 15 and target 20 gives 5, the day word, the after word, then the target's HH:mm.
          int d = Math.abs(target.get(Calendar.DATE) - now.get(Calendar.DATE));

          result.append(String.valueOf(d));
          result.append(context.getString(R.string.str_day));

          result.append(suffix);
          result.append(sdf.format(target.getTime()));
        }

      } else {

        // Unlike format, no time is appended for another month of this year.
        int month = target.get(Calendar.MONTH) + 1;
        int day = target.get(Calendar.DATE);

        result.append(String.valueOf(month)
            + context.getString(R.string.str_month));

        result.append(String.valueOf(day)
            + context.getString(R.string.str_date_day));

      }

    } else {

      int y = target.get(Calendar.YEAR);
      int m = target.get(Calendar.MONTH) + 1;
      int d = target.get(Calendar.DATE);

      result.append(String.format("%04d-%02d-%02d", y, m, d));

    }

    return result.toString();
  }

  public static boolean isSupportBle() {
    return Build.VERSION.SDK_INT > 18;
  }

  /**
   * Current time with hyphens also between hour, minute and second, so the time part reads like
   * 14-30-05.
   */
  public static String getDateFormat() {
    SimpleDateFormat formatter =
        new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
    String date = formatter.format(new Date(System
        .currentTimeMillis()));
    return date;
  }

  public static String formatWithYMD(Date date) {
    SimpleDateFormat formatter =
        new SimpleDateFormat("yyyy-MM-dd");
    return formatter.format(date);
  }

  /**
   * Only null and the empty string count as invalid; a string of spaces passes.
   */
  public static boolean isStringInvalid(String str) {
    return str == null || str.length() < 1;
  }

  /**
   * Hit test in screen coordinates: the view's on-screen corner plus its size gives the rectangle,
   * and the raw event point is compared with the edges included.
   */
  public static boolean isInRangeOfView(View view, MotionEvent ev) {
    int[] location = new int[2];

    view.getLocationOnScreen(location);
    int x = location[0];
    int y = location[1];
    // With the view at x 100 and 50 wide, rawX 150 is inside and 150.5 is outside.
    if (ev.getRawX() < x
        || ev.getRawX() > (x + view.getWidth())
        || ev.getRawY() < y
        || ev.getRawY() > (y + view.getHeight())) {


      return false;
    }
    return true;
  }

  /**
   * Each map entry becomes a String extra under its key; a null map sends a bare intent that
   * carries only the action.
   */
  public static void broadcast(Context context, String action, Map<String, String> params) {
    Intent intent = new Intent(action);
    if (params != null) {
      Set<String> keys = params.keySet();
      for (String key : keys) {
        intent.putExtra(key, params.get(key));
      }
    }
    context.sendBroadcast(intent);
  }

  public static boolean sdAvailible() {
    String state = Environment.getExternalStorageState();
    // Only a writable mount counts; MEDIA_MOUNTED_READ_ONLY and every other state give false.
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      return true;
    }
    return false;
  }

  public static String encrypt(String str){
    return str;
  }

  /**
   * Writes one key:value line per getter after a blank line and a header. Concatenating with ""
   * turns a null value into the text null, so the report shows mobile:null when no number can be
   * read.
   */
  public static String buildSystemInfo(Context context) {

    StringBuilder sb = new StringBuilder();

    sb.append("\n");
    sb.append("#-------system info-------");
    sb.append("\n");

    // name
    sb.append("" + "version-name:");
    sb.append(getVersionName(context) + "");
    sb.append("\n");

    // code
    sb.append("" + "version-code:");
    sb.append(getVersionCode(context) + "");
    sb.append("\n");

    // system version
    sb.append("" + "system-version:");
    sb.append(getSystemVersion(context) + "");
    sb.append("\n");

    // model
    sb.append("" + "model:");
    sb.append(getModel(context) + "");
    sb.append("\n");

    // density
    sb.append("" + "density:");
    sb.append(getDensity(context) + "");
    sb.append("\n");

    // IMEI
    sb.append("" + "imei:");
    sb.append(getIMEI(context) + "");
    sb.append("\n");

    // screen-height
    sb.append("" + "screen-height:");
    sb.append(getScreenHeight(context) + "");
    sb.append("\n");

    // screen-width
    sb.append("" + "screen-width:");
    sb.append(getScreenWidth(context) + "");
    sb.append("\n");
    //Unique code
    sb.append("" + "unique-code:");
    sb.append(getUniqueCode(context) + "");
    sb.append("\n");

    //Mobile
    sb.append("" + "mobile:");
    sb.append(getMobile(context) + "");
    sb.append("\n");

    //Provider
    sb.append("" + "imsi:");
    sb.append(getProvider(context)+ "");
    sb.append("\n");

    //isWifi
    sb.append("" + "isWifi:");
    sb.append(isWifi(context)+ "");
    sb.append("\n");

    return sb.toString();
  }

  /**
   * A null context gives null; otherwise the IMEI and the Wi-Fi MAC text are joined by an
   * underscore, and a null part is written as null.
   */
  public static String getUniqueCode(Context context) {
    String result = null;
    if (null == context) {
      result = null;
    } else {
      String imei = getIMEI(context);
      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      String mac = wifiInfo.getMacAddress();
      result = imei + "_" + mac;
    }
    return result;
  }

  /**
   * False for a null context, for no active network, and for an active network of any type other
   * than Wi-Fi.
   */
  public static boolean isWifi(Context context){
    boolean result = false;
    if(null != context){
      ConnectivityManager connectivityManager
          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = connectivityManager.getActiveNetworkInfo();
      if(null != info && info.getType() == ConnectivityManager.TYPE_WIFI){
        result = true;
      }
    }
    return result;
  }

  /**
   * getLine1Number, getSubscriberId and getDeviceId are guarded by Android phone permissions and
   * throw SecurityException when they are missing; getLine1Number returns null when no number is
   * available.
   */
  public static String getMobile(Context context){
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return tm.getLine1Number();
  }

  public static String getProvider(Context context){
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return tm.getSubscriberId();
  }

  public static final String getIMEI(Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return tm.getDeviceId();
  }

  /**
   * Pixel sizes come from the current display metrics, which follow the orientation, so width and
   * height swap on rotation.
   */
  public static int getScreenWidth(Context context) {
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    return dm.widthPixels;
  }

  public static int getScreenHeight(Context context) {
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    return dm.heightPixels;
  }

  public static String getSystemVersion(Context context) {
    return Build.VERSION.RELEASE;
  }

  public static String getModel(Context context) {
    // Spaces are removed, so a model text A B 1 becomes AB1; a null model gives unknown.
    return Build.MODEL != null ? Build.MODEL.replace(" ", "") : "unknown";
  }

  /**
   * Scale from dp to pixels, so 2.0 means two pixels per dp.
   */
  public static float getDensity(Context context) {
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    return dm.density;
  }

  /**
   * Returns an empty string when the package lookup fails.
   */
  public static String getVersionName(Context context) {
    String result = "";
    try {
      PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
          PackageManager.GET_CONFIGURATIONS);
      result = pinfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return result;
  }

  public static int getVersionCode(Context context) {
    // Starts at 1, which is returned when the package lookup fails.
    int result = 1;
    try {
      PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
          PackageManager.GET_CONFIGURATIONS);
      result = pinfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return result;
  }

}
