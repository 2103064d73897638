/*
 * Formats a Date with a new SimpleDateFormat on each call, so concurrent callers share no
 * formatter state.
 */
package com.hj.bwfy1.core;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatter {
    public static String formatDate(Date date, String pattern) {
        // Stays null when format throws, for example on a null date, so callers get null instead
        // of an exception.
        String formattedDate = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        try {
            formattedDate = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formattedDate;
    }
}
