package com.welnovik.heydo.calendar;

import java.util.Calendar;

/**
 * Month arithmetic for the week grid. Months are 1-based; weekdays are numbered as the grid's
 * columns, 0 = Sunday to 6 = Saturday.
 */
public class CalendarHelper {

    public boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    public int getDaysOfMonth(boolean isLeapYear, int month) {
        switch (month) {
            case 2:
                return isLeapYear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    /** Weekday of the first day of the month. */
    public int getWeekdayOfMonth(int year, int month) {
        return getWeekday(year, month, 1);
    }

    /** Weekday of the given day of the month; FragmentDroplet passes the month's last day. */
    public int getWeekdayOfLastDay(int year, int month, int day) {
        return getWeekday(year, month, day);
    }

    private int getWeekday(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }
}
