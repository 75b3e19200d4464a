/*
 * Reads fixed-pattern timestamps into Dates, falling back to the current time. Formats Dates as
 * short day, month and time text in the device locale.
 */
package ru.zenrenix.taxophone.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Order times as the server writes them, "yyyyMMddHHmmss".
 */
public class TimeUtils {
    private static final String SERVER_FORMAT = "yyyyMMddHHmmss";

    /** The parsed time; the current time when the text is missing or malformed. */
    public static Date parseDate(String text) {
        if (text != null) {
            try {
                // A new formatter is built on every call because SimpleDateFormat keeps mutable
                // state. Locale.US keeps the parse the same whatever the device language.
                return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(text);
            } catch (ParseException ignored) {
            }
        }
        return new Date();
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault()).format(date);
    }
}
