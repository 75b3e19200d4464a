/*
 * When Firebase reports a refreshed instance ID token, stores the current token locally; nothing
 * is sent here, and PushTokenSender.sendStoredToken reads it later.
 */
package ru.zenrenix.taxophone.provider.push_provider.internal.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ru.zenrenix.taxophone.provider.push_provider.internal.PushTokenStorage;

public class FcmTokenListenerService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh()
    {
        PushTokenStorage.saveToken(FirebaseInstanceId.getInstance().getToken());
    }
}
