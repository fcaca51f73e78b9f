/*
 * Turns dates and millisecond timestamps into display strings and back. getTimestampString picks
 * Chinese or English wording from LanguageUtil.isChinese, then states how long ago a date was, and
 * switches to an absolute date once it is 30 days old. The other two methods convert between epoch
 * milliseconds and a caller-given SimpleDateFormat pattern in the default locale.
 */
package com.elberel.saylan.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Describe the function:
 * date formation utils
 */
public class DateUtil {
    public static String getTimestampString(Date date) {
        String timestamp;
        String minutesAgoFormat;
        String hoursAgoFormat;
        String daysAgoFormat;
        String dateTimeFormat;
        if (LanguageUtil.isChinese()) {
            timestamp = "刚刚";
            minutesAgoFormat = "%d分钟前";
            hoursAgoFormat = "%d小时前";
            daysAgoFormat = "%d天前";
            dateTimeFormat = "yyyy-MM-dd HH:mm";
        } else {
            timestamp = "Just now";
            minutesAgoFormat = "%d minutes ago";
            hoursAgoFormat = "%d hours ago";
            daysAgoFormat = "%d day ago";
            dateTimeFormat = "yyyy-MM-dd HH:mm";
        }
        Date curDate = new Date();
        // Milliseconds elapsed since date. A future date gives a negative value, which falls below
        // ONE_MINUTE and so keeps the just-now text.
        long splitTime = curDate.getTime() - date.getTime();
        // 30 days is 2,592,000,000 ms, which is beyond the int range, so the final multiply by
        // 1000L makes the product a long. Example: 5,400,000 ms (90 minutes) is at least ONE_HOUR
        // and below ONE_DAY, so the text says 1 hour, because the division truncates.
        if (splitTime < 30*24*60*60*1000L) {
            if (splitTime >= ONE_MINUTE) {
                if (splitTime < ONE_HOUR) {
                    timestamp = String.format(minutesAgoFormat, splitTime / ONE_MINUTE);
                } else if (splitTime < ONE_DAY) {
                    timestamp = String.format(hoursAgoFormat, splitTime / ONE_HOUR);
                } else {
                    timestamp = String.format(daysAgoFormat, splitTime / ONE_DAY);
                }
            }
        } else {
            timestamp = new SimpleDateFormat(dateTimeFormat, Locale.CHINA).format(date);
        }
        return timestamp;
    }

    public static String timeStampToFormatString(long time, String formatType) {
        Date date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatType, Locale.getDefault());
        String formatTime = dateFormat.format(date);
        return formatTime;
    }

    public static long formatStringToTimeStamp(String formatTime, String formatType) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatType, Locale.getDefault());
        // Pre-set to now, so a string that fails to parse yields the current time instead of an
        // exception.
        Date date = new Date();
        try {
            date = dateFormat.parse(formatTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    private static final long ONE_DAY = 24 * 3600 * 1000;
    private static final long ONE_HOUR = 3600 * 1000;
    private static final long ONE_MINUTE = 60 * 1000;
    private static final long ONE_SECOND = 1000;
    public static final String timeFormat = "yyyy/MM/dd";
}
