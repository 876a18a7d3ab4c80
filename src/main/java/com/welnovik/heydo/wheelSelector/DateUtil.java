package com.welnovik.heydo.wheelSelector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date text helpers for the pickers
 */
public class DateUtil {

    /** Formats date with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd". */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** Parses text with a SimpleDateFormat pattern; null if the text does not match it. */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
