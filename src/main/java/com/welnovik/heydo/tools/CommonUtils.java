package com.welnovik.heydo.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class CommonUtils {
    private static final String TAG = "CommonUtils";
    private static final double ML_PER_US_FL_OZ = 29.5735;

    private CommonUtils() {
    }

    /**
     * The view is half transparent while pressed. The touch is not consumed, so clicks work as
     * usual.
     */
    public static void addPressAlphaEffect(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1.0f);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    public static boolean isEmpty(String str) {
        return HdUtils.isStringInvalid(str);
    }

    /**
     * Converts millilitres to US fluid ounces, as text with one decimal and a '.' separator
     * (500 gives "16.9"), so callers can parse it with Double.parseDouble.
     */
    public static String toScaledPercent(int ml) {
        return String.format(Locale.US, "%.1f", ml / ML_PER_US_FL_OZ);
    }

    /**
     * Drops a fractional part of zeros: "17.0" gives "17", "16.90" gives "16.9".
     */
    public static String stripTrailingZeros(String number) {
        if (number.indexOf('.') < 0) {
            return number;
        }
        return number.replaceAll("\\.?0+$", "");
    }

    public static float getDensity(Context context) {
        return HdUtils.getDensity(context);
    }

    /**
     * "AA:BB:CC:DD:EE:FF" gives "AABBCCDDEEFF".
     */
    public static String removeColons(String mac) {
        return mac.replace(":", "");
    }

    /**
     * Twelve hex digits "AABBCCDDEEFF" give "AA:BB:CC:DD:EE:FF".
     */
    public static String formatMacAddress(String mac) {
        StringBuilder sb = new StringBuilder(mac);
        for (int i = 10; i > 0; i -= 2) {
            sb.insert(i, ':');
        }
        return sb.toString();
    }

    public static String removeWhitespace(String str) {
        return str.replaceAll("\\s", "");
    }

    /**
     * "HH:mm" today, yesterday/tomorrow and the day before/after plus time, "M月d日HH:mm" in the
     * same year, "yyyy-MM-dd" in another year.
     */
    public static String formatRelativeDate(Context context, Date date) {
        return HdUtils.format(context, date);
    }

    /**
     * "M.d", the form of the date title in MainActivity.
     */
    public static String formatMonthDay(Context context, Date date) {
        return new SimpleDateFormat("M.d").format(date);
    }

    public static String formatHourMinute(Context context, Date date) {
        return HdUtils.formatHHMM(context, date);
    }

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /**
     * "yyyy-M-d", as ActivityBirth writes a picked date.
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-M-d").format(date);
    }

    /**
     * Local midnight at the start of the day that contains millis.
     */
    public static long getDayStartMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Parses a vCard BDAY ("yyyy-MM-dd"). A missing or unreadable date gives Integer.MIN_VALUE,
     * which XmppVcard uses for "no birthday".
     */
    public static long parseDateToMillis(String date) {
        if (date == null) {
            return Integer.MIN_VALUE;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
        } catch (ParseException e) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * The clockwise rotation, in degrees, that the photo's EXIF orientation asks for; 0 when there
     * is none or the file cannot be read.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.e(TAG, "read exif of " + path + " failed", e);
            return 0;
        }
    }

    /**
     * Rotates the picture clockwise and writes it back over the file as JPEG (without EXIF data).
     * Returns false when the file cannot be decoded or written.
     */
    public static boolean rotatePicture(int degree, String path) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                return rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "write " + path + " failed", e);
            return false;
        }
    }

    public static boolean isChineseLocale(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static int getVersionCode(Context context) {
        return HdUtils.getVersionCode(context);
    }

    /**
     * Broadcasts the action with the map's entries as string extras; a null map sends none.
     */
    public static void sendBroadcastWithExtras(Context context, String action, Map<String, String> extras) {
        HdUtils.broadcast(context, action, extras);
    }
}
