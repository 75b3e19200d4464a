/*
 * Fronts push handling as a lazily built singleton: token sends go to PushTokenSender, and showing
 * or cancelling notifications goes to PushNotifier. It also keeps one pending push as a type plus
 * a data map, stored by setPushType and setPushData and read by the handle methods. Each handle
 * method acts only when the pending type is its own, then clears both type and data so the push is
 * consumed once; other types stay pending for the next handler.
 */
package ru.zenrenix.taxophone.provider.push_provider;

import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.util.Map;

import ru.zenrenix.taxophone.provider.news_provider.NewsProvider;
import ru.zenrenix.taxophone.provider.news_provider.models.NewsItem;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.provider.profile.ProfileStore;
import ru.zenrenix.taxophone.provider.push_provider.internal.fcm.PushTokenSender;
import ru.zenrenix.taxophone.provider.push_provider.internal.notification.PushNotifier;

import rx.Observable;

public class PushProvider
{
    private static volatile PushProvider _instance;

    private PushTokenSender tokenSender;
    private PushNotifier notifier;

    private String pushType;
    private Map<String, String> pushData;

    private PushProvider()
    {
        this.tokenSender = new PushTokenSender();
        this.notifier = new PushNotifier();
    }

    public static PushProvider getInstance()
    {
        if (_instance == null)
        {
            synchronized (PushProvider.class)
            {
                if (_instance == null)
                {
                    _instance = new PushProvider();
                }
            }
        }

        return _instance;
    }

    public Observable<?> registerToken(String tokenString)
    {
        // An empty or null token skips the network call and emits a single null.
        if (TextUtils.isEmpty(tokenString))
        {
            return Observable.just(null);
        }

        // sendToken performs the request when called, on the caller's thread, and the Observable
        // only carries its result.
        return tokenSender.sendToken(tokenString);
    }

    public void showMessage(RemoteMessage message)
    {
        notifier.show(message);
    }

    public void setPushData(Map<String, String> pushData)
    {
        this.pushData = pushData;
    }

    public Observable<JsonObject> sendCurrentToken()
    {
        return tokenSender.sendStoredToken();
    }

    /**
     * A new session: emits the given session token, for which the device is then registered.
     */
    public Observable<String> updateSessionToken(String sessionToken)
    {
        // Only wraps the given token; nothing is sent or registered here.
        return Observable.just(sessionToken);
    }

    public void setPushType(String pushType)
    {
        this.pushType = pushType;
    }

    public void cancelNotifications()
    {
        notifier.cancelAll();
    }

    // True when the pending order push does not belong to the current order
    public boolean handleOrderState()
    {
        boolean needToRemovePush = false;
        if ("orderState".equals(pushType))
        {
            // Missing data or a missing order_id key gives a null id, which counts as not
            // matching.
            String orderId = pushData != null ? pushData.get("order_id") : null;
            pushType = null;
            pushData = null;

            // Example: order_id "42" with current order 42 gives false, and "17" gives true. A
            // non-numeric id makes Long.valueOf throw NumberFormatException.
            if (orderId == null || Long.valueOf(orderId) != OrderManager.getInstance().getOrderId())
            {
                needToRemovePush = true;
            }
        }

        return needToRemovePush;
    }

    public boolean handleNeedAuth()
    {
        // This push carries no data to read; a match only clears the pending push.
        boolean needAuth = "needAuth".equals(pushType);
        if (needAuth)
        {
            pushType = null;
            pushData = null;
        }

        return needAuth;
    }

    public boolean handleReferralCode()
    {
        boolean needToRemovePush = false;
        if ("referralCode".equals(pushType))
        {
            String referralCode = pushData != null ? pushData.get("referral_code") : null;
            // The code and the pending flag are stored only when the push carries referral_code,
            // but the pending push is cleared either way.
            if (referralCode != null)
            {
                ProfileStore.getInstance().setReferralCode(referralCode);
                ProfileStore.getInstance().setReferralPending(true);
            }
            pushType = null;
            pushData = null;

            if (referralCode != null)
            {
                needToRemovePush = true;
            }
        }
        return needToRemovePush;
    }

    public boolean handleClientNews()
    {
        boolean needToRemovePush = false;
        if ("client_news".equals(pushType))
        {
            // parseItem runs only when data exists; a null item means nothing is saved or made
            // current, and false is returned.
            NewsItem item = pushData != null ? NewsProvider.getInstance().parseItem(pushData) : null;
            if (item != null)
            {
                NewsProvider.getInstance().saveItem(item);
                NewsProvider.getInstance().setCurrent(item.getItemId(), item.getVtmKey());
            }
            pushType = null;
            pushData = null;
            if (item != null)
            {
                needToRemovePush = true;
            }
        }
        return needToRemovePush;
    }
}
