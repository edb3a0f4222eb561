/*
 * Static helpers that return a new Date moved by a signed number of days, hours, minutes or
 * seconds, all through one Calendar-based add.
 */
package com.selleto.android.util;

import java.util.Calendar;
import java.util.Date;

public final class DateUtil {

    private DateUtil() {
    }

    public static Date addDays(Date date, int amount) {
        return add(date, Calendar.DATE, amount);
    }

    public static Date addHours(Date date, int amount) {
        return add(date, Calendar.HOUR, amount);
    }

    public static Date addMinutes(Date date, int amount) {
        return add(date, Calendar.MINUTE, amount);
    }

    public static Date addSeconds(Date date, int amount) {
        return add(date, Calendar.SECOND, amount);
    }

    private static Date add(Date date, int calendarField, int amount) {
        // Uses the default time zone, so adding days moves the wall-clock date, and across a
        // daylight-saving change one day can span 23 or 25 hours.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Overflow carries into larger fields: 90 minutes added to 10:45 gives 12:15, and a
        // negative amount goes back.
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }
}
