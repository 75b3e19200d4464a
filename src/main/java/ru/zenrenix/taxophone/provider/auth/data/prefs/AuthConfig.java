/*
 * Reads the company's sign-in options by key from ConfigProvider on every call, so the values
 * follow the latest loaded configuration. The boolean getters pass a default for a missing key.
 */
package ru.zenrenix.taxophone.provider.auth.data.prefs;

import ru.zenrenix.taxophone.provider.config.ConfigProvider;

/**
 * Sign-in settings of the company, from the server configuration.
 */
public class AuthConfig {
    /** The phone input mask: '#' is a digit slot, the part before it is prefilled. */
    public static String getPhoneMask() {
        return ConfigProvider.getInstance().getString("phone_mask");
    }

    public static boolean isRegistrationEnabled() {
        // Registration stays on unless the configuration turns it off.
        return ConfigProvider.getInstance().getBoolean("registration_enabled", true);
    }

    /** True when the company signs clients in without an SMS code. */
    public static boolean isSessionDisabled() {
        return ConfigProvider.getInstance().getBoolean("session_disabled", false);
    }
}
