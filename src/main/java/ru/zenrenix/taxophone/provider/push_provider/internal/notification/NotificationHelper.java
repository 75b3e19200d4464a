/*
 * Turns each FCM data payload into a system notification. handleMessage first refreshes the
 * balance for a finished-order push. showNotification then posts work to the main looper that
 * builds the notification, posts it and vibrates. Payloads without a "msg" entry produce no
 * notification. Tapping opens PushActivity with a copy of the payload, and the notification ids
 * decide which entries replace each other.
 */
package ru.zenrenix.taxophone.provider.push_provider.internal.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.balance.BalanceProvider;
import ru.zenrenix.taxophone.view.activities.load.PushActivity;

class NotificationHelper
{
    private static class NotificationIdGenerator
    {
        /**
         * Starts at 1 and is incremented before use, so ids run 2, 3 and on, clear of 0, the
         * order-state slot; they restart with the process.
         */
        private static final AtomicInteger counter = new AtomicInteger(1);
        private static int nextNotificationId()
        {
            return counter.incrementAndGet();
        }
    }
    
    private Notification buildNotification(Context context, Map<String, String> data)
    {
        String message  = data.get("msg");

        if (message != null)
        {
            Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_launcher);
            // The launcher drawable must be a BitmapDrawable for this cast to succeed.
            Bitmap iconBitmap = ((BitmapDrawable) icon).getBitmap();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(iconBitmap)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(createContentIntent(context, data))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true);

            return builder.build();
        }

        return null;
    }

    private void handleOrderFinished(Map<String, String> data)
    {
        // Only a finished order state triggers a balance refresh; the notification step runs
        // regardless.
        if ("orderState".equals(data.get("type")) && "finished".equals(data.get("state")))
        {
            BalanceProvider.getInstance().refresh();
        }
    }
    
    void cancelAll()
    {
        Context context = TaxophoneApplication.getContext();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            notificationManager.cancelAll();
        }
    }

    void handleMessage(RemoteMessage message)
    {
        handleOrderFinished(message.getData());
        showNotification(message.getData());
    }
    
    void showNotification(Map<String, String> data)
    {
        final Context context = TaxophoneApplication.getContext();
        
        // Building and posting happen in a Runnable on the main thread, so this method returns
        // before the notification appears.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(() ->
        {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = buildNotification(context, data);

            if (notification != null && notificationManager != null)
            {
                notificationManager.notify(notificationId(data), notification);

                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                if (vibrator != null)
                {
                    vibrator.vibrate(1000L);
                }
            }
        });
    }

    // Order state pushes share one notification slot, others get a fresh id
    private static int notificationId (Map<String, String> data)
    {
        String type = data.get("type");

        // Example: two orderState pushes both use id 0, so the second replaces the first; two
        // other pushes get 2 and 3, and both stay.
        return (type != null && type.equals("orderState")) ? 0 : NotificationIdGenerator.nextNotificationId();
    }

    private static int timeBasedId()
    {
        // Keeps the low 28 bits of the current millisecond time, so the result is never negative
        // and repeats about every 3.1 days.
        return (int)(System.currentTimeMillis() & 0xFFFFFFF);
    }

    private PendingIntent createContentIntent(Context context, Map<String, String> data)
    {
        Intent intent = new Intent(context, PushActivity.class);
        // The map is copied into a HashMap because this putExtra overload needs a Serializable
        // value.
        intent.putExtra("ru.zenrenix.taxophone.push_extra", new HashMap<>(data));

        int reqCode = "client_news".equals(data.get("type")) ? timeBasedId() : 0;

        // PendingIntents match on request code and intent, not on extras. All non-news pushes
        // share code 0, so FLAG_UPDATE_CURRENT makes earlier ones open with the latest payload;
        // client_news gets a time-based code, so each keeps its own payload.
        return PendingIntent.getActivity(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
