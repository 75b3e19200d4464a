/*
 * Keeps the FCM push token in preference storage under one fixed key; FcmTokenListenerService
 * writes it and PushTokenSender reads it back.
 */
package ru.zenrenix.taxophone.provider.push_provider.internal;

import ru.zenrenix.taxophone.provider.preferences.PreferenceStorage;

public class PushTokenStorage
{
    private static final String PUSH_TOKEN = "PushToken";

    public static String getToken ()
    {
        return PreferenceStorage.getString(PUSH_TOKEN);
    }

    public static void saveToken (String pushToken)
    {
        PreferenceStorage.putString(PUSH_TOKEN, pushToken);
    }
}
