/*
 * Holds the client's latest bonus and cashless figures in static fields. update() fills them from
 * a server JSON object, and the UI reads them through getters. Each section is taken whole when
 * its key is present and left as it was when absent. Every access goes through the class lock, so
 * a single getter never sees a section half-written, and the has… checks treat null and empty text
 * alike.
 */
package ru.zenrenix.taxophone.provider.taximeter.remote.trip;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The client's balance as the server last reported it: the bonus section and the cashless
 * section. A row is shown when its text is not empty.
 */
public class TripInfo {
    private static boolean bonusEnabled;
    private static double bonusBalance;
    private static String bonusText;
    private static String bonusLeft;
    private static String bonusMax;

    private static boolean cashlessEnabled;
    private static double cashlessBalance;
    private static String cashlessText;
    private static String cashlessLeft;
    private static String cashlessAvailable;
    private static String cashlessMinLimit;
    private static boolean cashlessDefault;

    private static double distance;
    private static String routeText;
    private static boolean routeDone;

    /**
     * Takes the sections present in data: "bonus" and "cashless".
     */
    public static synchronized void update(JsonObject data) {
        // A present section replaces all its fields; a key that is missing from it or JSON null
        // becomes null, false or 0 rather than keeping the old value.
        JsonObject bonus = data.has("bonus") ? data.getAsJsonObject("bonus") : null;
        if (bonus != null) {
            bonusEnabled = getBoolean(bonus, "enabled");
            bonusBalance = getDouble(bonus, "balance");
            bonusText = getString(bonus, "text");
            bonusLeft = getString(bonus, "left");
            bonusMax = getString(bonus, "max");
        }

        // Handled independently of bonus, so an answer with only cashless leaves the bonus fields
        // untouched.
        JsonObject cashless = data.has("cashless") ? data.getAsJsonObject("cashless") : null;
        if (cashless != null) {
            cashlessEnabled = getBoolean(cashless, "enabled");
            cashlessBalance = getDouble(cashless, "balance");
            cashlessText = getString(cashless, "text");
            cashlessLeft = getString(cashless, "left");
            cashlessAvailable = getString(cashless, "available");
            cashlessMinLimit = getString(cashless, "min_limit");
            cashlessDefault = getBoolean(cashless, "is_default");
        }
    }

    private static JsonElement get(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // Folds a missing key and an explicit JSON null into one null, so the typed readers below
        // need only one check.
        return value == null || value.isJsonNull() ? null : value;
    }

    private static String getString(JsonObject object, String key) {
        JsonElement value = get(object, key);
        // A number is read as its text, e.g. 150 becomes "150".
        return value == null ? null : value.getAsString();
    }

    private static boolean getBoolean(JsonObject object, String key) {
        JsonElement value = get(object, key);
        // Absent means false.
        return value != null && value.getAsBoolean();
    }

    private static double getDouble(JsonObject object, String key) {
        JsonElement value = get(object, key);
        // Absent means 0.
        return value == null ? 0 : value.getAsDouble();
    }

    // Bonus section

    public static synchronized boolean isBonusEnabled() {
        return bonusEnabled;
    }

    public static synchronized double getBonusBalance() {
        // 0 until a bonus section with a balance arrives.
        return bonusBalance;
    }

    public static synchronized String getBonusText() {
        return bonusText;
    }

    public static synchronized boolean hasBonusLeft() {
        // True for any non-empty text; null and "" both count as empty.
        return !TextUtils.isEmpty(bonusLeft);
    }

    public static synchronized String getBonusLeft() {
        return bonusLeft;
    }

    public static synchronized boolean hasBonusMax() {
        return !TextUtils.isEmpty(bonusMax);
    }

    public static synchronized String getBonusMax() {
        return bonusMax;
    }

    /** Bonuses can be spent on an order. */
    public static synchronized boolean isOrderInProgress() {
        // Needs both conditions: enabled with balance 0 gives false, and so does a balance of 50
        // while disabled.
        return bonusEnabled && bonusBalance > 0;
    }

    // Cashless section

    public static synchronized boolean isCashlessEnabled() {
        return cashlessEnabled;
    }

    public static synchronized double getCashlessBalance() {
        return cashlessBalance;
    }

    public static synchronized String getCashlessText() {
        return cashlessText;
    }

    public static synchronized boolean hasCashlessLeft() {
        return !TextUtils.isEmpty(cashlessLeft);
    }

    public static synchronized String getCashlessLeft() {
        return cashlessLeft;
    }

    public static synchronized boolean hasCashlessAvailable() {
        return !TextUtils.isEmpty(cashlessAvailable);
    }

    public static synchronized String getCashlessAvailable() {
        return cashlessAvailable;
    }

    public static synchronized boolean hasCashlessMinLimit() {
        return !TextUtils.isEmpty(cashlessMinLimit);
    }

    public static synchronized String getCashlessMinLimit() {
        return cashlessMinLimit;
    }

    public static synchronized boolean isCashlessDefault() {
        // Read from is_default in the cashless section; false when absent.
        return cashlessDefault;
    }

    /** An order can be paid from the cashless account. */
    public static synchronized boolean isPrepaid() {
        // Looks only at the enabled flag and the available text, not at the balance; e.g. enabled
        // with available "500" gives true even at balance 0.
        return cashlessEnabled && !TextUtils.isEmpty(cashlessAvailable);
    }

    // Trip

    public static synchronized double getDistance() {
        return distance;
    }

    public static synchronized String getRouteText() {
        return routeText;
    }

    public static synchronized boolean isRouteDone() {
        return routeDone;
    }
}
