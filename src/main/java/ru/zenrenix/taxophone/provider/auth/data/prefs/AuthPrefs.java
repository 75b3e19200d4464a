/*
 * Typed accessors over PreferenceStorage for the sign-in state. Strings read back as "" instead of
 * null, so callers test them with isEmpty, and the resend timer is kept as epoch milliseconds.
 * Values are written as given, with no checks.
 */
package ru.zenrenix.taxophone.provider.auth.data.prefs;

import java.util.Date;

import ru.zenrenix.taxophone.provider.preferences.PreferenceStorage;

/**
 * The saved sign-in: phone, name (kept as the password), session token and the start of the
 * SMS resend timer. Absent strings read as "".
 */
public class AuthPrefs {
    private static final String PHONE = "Phone";
    private static final String PASSWORD = "Password";
    private static final String SESSION_TOKEN = "SessionToken";
    private static final String RESEND_TIMER_START = "ResendTimerStart";

    private static String get(String key) {
        String value = PreferenceStorage.getString(key);
        return value == null ? "" : value;
    }

    public static String getPhone() {
        return get(PHONE);
    }

    public static void setPhone(String phone) {
        PreferenceStorage.putString(PHONE, phone);
    }

    public static String getPassword() {
        return get(PASSWORD);
    }

    public static void setPassword(String password) {
        PreferenceStorage.putString(PASSWORD, password);
    }

    public static String getSessionToken() {
        return get(SESSION_TOKEN);
    }

    public static void setSessionToken(String sessionToken) {
        PreferenceStorage.putString(SESSION_TOKEN, sessionToken);
    }

    /** Null when the timer was never started. */
    public static Date getResendTimerStart() {
        long millis = PreferenceStorage.getLong(RESEND_TIMER_START);
        // 0 is taken as never started; any other value, e.g. 90000, becomes the Date 90 seconds
        // after the epoch.
        return millis == 0 ? null : new Date(millis);
    }

    public static void setResendTimerStart(Date start) {
        // start must not be null; only its millisecond value is stored.
        PreferenceStorage.putLong(RESEND_TIMER_START, start.getTime());
    }
}
