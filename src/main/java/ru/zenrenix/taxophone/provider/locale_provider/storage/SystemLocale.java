/*
 * Reads the device-wide language code from system resources, not any locale the app has set.
 */
package ru.zenrenix.taxophone.provider.locale_provider.storage;

import android.content.res.Resources;

public class SystemLocale {

    public static String getLanguage() {
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }
}
