package com.mivalio.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the app's patterns. The server writes date-times as "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {

    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final DateUtils instance = new DateUtils();

    public static DateUtils getInstance() {
        return instance;
    }

    public String getFormattedDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    public String getFormattedDate(long millis, String pattern) {
        return getFormattedDate(new Date(millis), pattern);
    }

    /**
     * Parses "yyyy-MM-dd"; null when the text is not a date.
     */
    public Date getDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Rewrites a server date-time in the given pattern; the text itself when it is not one.
     */
    public String parseDateAs(String serverDateTime, String pattern) {
        try {
            return getFormattedDate(new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH).parse(serverDateTime), pattern);
        } catch (ParseException | NullPointerException e) {
            return serverDateTime;
        }
    }
}
