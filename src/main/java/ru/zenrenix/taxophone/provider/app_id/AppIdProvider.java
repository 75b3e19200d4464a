/*
 * Returns a random UUID that is created on the first request and kept in PreferenceStorage under
 * "AppId", so later calls return the same value. An empty stored value is replaced by a new one.
 */
package ru.zenrenix.taxophone.provider.app_id;

import android.text.TextUtils;

import java.util.UUID;

import ru.zenrenix.taxophone.provider.preferences.PreferenceStorage;

public class AppIdProvider {
    public static String getAppId() {
        String appId = PreferenceStorage.getString("AppId");

        if (TextUtils.isEmpty(appId)) {
            appId = generateAppId();
            saveAppId(appId);
        }

        return appId;
    }

    private static void saveAppId(String appId) {
        PreferenceStorage.putString("AppId", appId);
    }

    private static String generateAppId() {
        return UUID.randomUUID().toString();
    }
}
