/*
 * Turns a Unix timestamp in seconds into a Chinese "time ago" label measured against the current
 * clock.
 */
package com.welnovik.heydo.tools;

/**
 * 时间格式化类：将系统当前时间与目标时间戳之间的偏差格式化
 * 
 */
public class TimeAgoFormatter {
    /**
     * Seconds are truncated while the other units are rounded up, and the largest unit above 1
     * wins. A 90 s gap gives minutes ceil(1.5)=2 and hours 1, so "2分钟前". A 3590 s gap gives 60
     * minutes, shown as "1小时前". A gap under two seconds, or a future time, gives "刚刚" with no
     * suffix. A null argument throws on unboxing.
     */
    public static String formatTimeAgo(Long targetTimestamp) {
        StringBuffer sb = new StringBuffer();
        long currentTimestamp = System.currentTimeMillis();
        long stmdiff = (currentTimestamp - targetTimestamp * 1000);
        // 几秒前
        long secondsdiff = (long) Math
                .ceil(stmdiff / 1000);
        // 几分钟前
        long minutesdiff = (long) Math
                .ceil(stmdiff / 60 / 1000.0f);
        // 几小时前
        long hourdiff = (long) Math
                .ceil(stmdiff / 60 / 60 / 1000.0f);
        // 几天前
        long daysdiff = (long) Math.ceil(stmdiff
                / 24 / 60 / 60 / 1000.0f);
        // A unit is used only once its rounded-up count reaches 2. For example, 23.5 hours gives
        // days 1 and hours 24, shown as "1天".
        if ((daysdiff - 1) > 0) {
            sb.append(daysdiff + "天");
        } else if ((hourdiff - 1) > 0) {
            if (hourdiff >= 24) {
                sb.append("1天");
            } else {
                sb.append(hourdiff + "小时");
            }
        } else if ((minutesdiff - 1) > 0) {
            if (minutesdiff == 60) {
                sb.append("1小时");
            } else {
                sb.append(minutesdiff + "分钟");
            }
        } else if ((secondsdiff - 1) > 0) {
            if (secondsdiff == 60) {
                sb.append("1分钟");
            } else {
                sb.append(secondsdiff + "秒");
            }
        } else {
            sb.append("刚刚");
        }
        if (!sb.toString().equals("刚刚")) {
            sb.append("前");
        }
        return sb.toString();
    }
}
