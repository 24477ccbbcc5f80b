package com.obvalin.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and formatting.
 */
public class DateUtils {

    private static final DateUtils INSTANCE = new DateUtils();

    private DateUtils() {
    }

    public static DateUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Re-formats a date string. Input is read in English; output uses the given locale.
     *
     * @return the re-formatted date, or "" when date is null or does not match inFormat
     */
    public String parseDateAs(String date, String inFormat, String outFormat, Locale locale) {
        if (date == null) return "";
        try {
            Date parsed = new SimpleDateFormat(inFormat, Locale.ENGLISH).parse(date);
            return new SimpleDateFormat(outFormat, locale).format(parsed);
        } catch (ParseException e) {
            Log.e("DateUtils", "parseDateAs: " + e.getMessage());
            return "";
        }
    }

    public String getFormattedDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }
}
