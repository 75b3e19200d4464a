/*
 * Formats elapsed seconds for display and stores the trip meter's order id in the app preferences.
 */
package ru.zenrenix.taxophone.provider.taximeter.remote.trip;

import java.util.Locale;

import ru.zenrenix.taxophone.provider.preferences.PreferenceStorage;

/**
 * The trip meter's stored order and its time display.
 */
public class OrderStorage {
    private static final String ORDER_ID = "TaximeterOrderId";

    /** "h:mm:ss", or "m:ss" under an hour. */
    public static String formatTime(long seconds) {
        long hours = seconds / 3600;
        // Minutes within the hour: 3725 s gives 1 hour, 2 minutes and 5 seconds, shown as 1:02:05,
        // and 125 s gives 2:05.
        long minutes = seconds / 60 % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    public static void setOrderId(long orderId) {
        PreferenceStorage.putLong(ORDER_ID, orderId);
    }
}
