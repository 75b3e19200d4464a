/*
 * Converts distances between raw whole-metre strings, parsed Doubles and localized display text.
 * Values are rounded more coarsely above one kilometre before a metre or kilometre string resource
 * is chosen.
 */
package ru.zenrenix.taxophone.utils;

import android.text.TextUtils;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;

/**
 * Distance texts. A distance travels as a raw string of whole metres ("" when unknown), which
 * convert() reads back and format(Double) turns into the localized text.
 */
public class TextFormatter {
    /**
     * Zero or negative distances become "", the same marker that convert() turns back into null;
     * for example, 1234.6 gives "1235".
     */
    public static String format(double meters) {
        return meters > 0 ? String.valueOf(Math.round(meters)) : "";
    }

    public static Double convert(String rawMeters) {
        return TextUtils.isEmpty(rawMeters) ? null : Double.valueOf(rawMeters);
    }

    public static String format(Double meters) {
        return meters == null ? "" : formatDistance(roundDistance(meters));
    }

    /** To 10 m below a kilometre, to 100 m above. */
    public static double roundDistance(double meters) {
        double step = meters < 1000 ? 10 : 100;
        // Math.round works on the number of steps. 994 m is 99.4 steps, so it gives 990; 996 m is
        // 99.6 steps, so it gives 1000, which formatDistance then shows in kilometres.
        return Math.round(meters / step) * step;
    }

    public static String formatDistance(double meters) {
        if (meters < 1000) {
            return TaxophoneApplication.getInstance().getString(R.string.distance_meters, Math.round(meters));
        }
        // Passes a double, so 1200 m is formatted as 1.2, while the metre branch above passes a
        // whole long.
        return TaxophoneApplication.getInstance().getString(R.string.distance_kilometers, meters / 1000);
    }
}
