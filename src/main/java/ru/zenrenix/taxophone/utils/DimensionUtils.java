/*
 * Converts dp to whole pixels by the screen density, e.g. 3 dp at density 1.5 gives 4.5, rounded
 * to 5.
 */
package ru.zenrenix.taxophone.utils;

import ru.zenrenix.taxophone.TaxophoneApplication;

public class DimensionUtils {
    public static int dpToPx(int dp) {
        float density = TaxophoneApplication.getInstance().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
