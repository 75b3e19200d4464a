/*
 * Receives each incoming Firebase Cloud Messaging message and hands it to the PushProvider
 * singleton, whose notifier may refresh the balance and show a notification.
 */
package ru.zenrenix.taxophone.provider.push_provider.internal.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ru.zenrenix.taxophone.provider.push_provider.PushProvider;

public class FcmMsgListenerService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        dispatchMessage(message);
    }

    public void dispatchMessage(RemoteMessage message)
    {
        PushProvider.getInstance().showMessage(message);
    }
}
