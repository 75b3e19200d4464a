/*
 * Public entry to the package-private NotificationHelper: show passes a message on for handling,
 * and cancelAll clears the app's notifications.
 */
package ru.zenrenix.taxophone.provider.push_provider.internal.notification;

import com.google.firebase.messaging.RemoteMessage;

public class PushNotifier
{
    private NotificationHelper helper;

    public PushNotifier()
    {
        this.helper = new NotificationHelper();
    }

    public void cancelAll()
    {
        helper.cancelAll();
    }

    public void show(RemoteMessage message)
    {
        helper.handleMessage(message);
    }
}
