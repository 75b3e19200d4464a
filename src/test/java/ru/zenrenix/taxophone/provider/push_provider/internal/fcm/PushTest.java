/*
 * Simulates push messages by starting FcmMsgListenerService with an intent whose extras are the
 * message's data pairs, then checks the notification it posts and the screens its tap opens.
 * Tapping sends the notification's PendingIntent, which must target PushActivity; Robo.next then
 * follows the chain of started activities. Other cases check that an order message for a different
 * order is dropped, that one without text posts nothing but still acts, and that a refreshed push
 * token is linked on the server after sign-in.
 */
package ru.zenrenix.taxophone.provider.push_provider.internal.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.Robo;
import ru.zenrenix.taxophone.api.push.PushApi;
import ru.zenrenix.taxophone.provider.balance.BalanceProvider;
import ru.zenrenix.taxophone.provider.push_provider.internal.PushTokenStorage;
import ru.zenrenix.taxophone.view.activities.AuthActivity;
import ru.zenrenix.taxophone.view.activities.MainActivity;
import ru.zenrenix.taxophone.view.activities.NewsActivity;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;
import ru.zenrenix.taxophone.view.activities.load.PushActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /** Delivers a data message the way the push service does; returns the notification showing its msg. */
    private static Notification receive(String... keyValues) {
        Intent intent = new Intent();
        // Arguments are read as key, value, key, value; an odd count fails on the last key.
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        // startCommand(0, 1) passes no flags and start id 1, as for a first start of the service.
        Robolectric.buildService(FcmMsgListenerService.class, intent).create().startCommand(0, 1);
        // Runs queued main-thread work, such as posting the notification, before the manager is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String msg = intent.getStringExtra("msg");
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications()) {
            // Matches on the text shown, so a message without msg, or one whose notification shows
            // other text, yields null.
            if (msg != null && msg.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        }
        return null;
    }

    private static void tap(Notification notification) throws Exception {
        // Fails before sending if the tap would open anything but PushActivity.
        assertEquals(PushActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        notification.contentIntent.send();
        Robo.next(PushActivity.class);
    }

    private static int posted() {
        // Counts notifications still posted, so the number drops when the app cancels one.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).size();
    }

    @Test
    public void newsAndSignInPushesOpenWhatTheyName() throws Exception {
        Robo.signIn("+79990001101", "Глеб");
        Robo.chooseCompany();
        Notification shown = receive("type", "client_news", "msg", "Новый тариф", "news_id", "1",
                "key", "plus", "header", "Новый тариф", "body", "С понедельника", "date", "20261201120000");
        // The tap leads through PushActivity, InitialActivity and MainActivity to NewsActivity for
        // the named news_id.
        tap(shown);
        Robo.next(InitialActivity.class);
        Robo.next(MainActivity.class);
        NewsActivity news = Robo.next(NewsActivity.class);
        // The news item loads in the background, so the title is polled instead of read at once.
        Robo.waitUntil("news item", () -> news.findViewById(R.id.news_detail_title) != null
                && "Новый тариф".equals(((TextView) news.findViewById(R.id.news_detail_title)).getText().toString()));

        // A needAuth message takes a signed-in user from MainActivity on to AuthActivity.
        tap(receive("type", "needAuth", "msg", "Войдите снова"));
        Robo.next(MainActivity.class);
        Robo.next(AuthActivity.class);
    }

    @Test
    public void orderPushOpensItsOrderAndOneForAnotherOrderIsDropped() throws Exception {
        Robo.signIn("+79990001102", "Дина");
        Robo.chooseCompany();
        String orderId = String.valueOf(Robo.placeOrder());

        // The message names the order just placed, so the app opens on it: MainActivity hides the
        // order button and the notification stays posted.
        tap(receive("type", "orderState", "order_id", orderId, "state", "new", "msg", "Ищем машину"));
        Robo.next(InitialActivity.class);
        MainActivity main = Robo.next(MainActivity.class);
        assertFalse(main.findViewById(R.id.main_order_button).isShown());
        assertEquals(1, posted());

        // Appending a digit gives an id that is not the current order; MainActivity opens as
        // usual, and afterwards no notification at all is left posted.
        tap(receive("type", "orderState", "order_id", orderId + "9", "state", "new", "msg", "Ищем машину"));
        Robo.next(MainActivity.class);
        assertEquals(0, posted());
    }

    @Test
    public void messageWithoutTextPostsNothingAndFinishedOrderRefreshesBalance() {
        Robo.signIn("+79990001103", "Елена");
        // Signing in alone does not make the balance available, so its later availability can only
        // come from the push.
        assertFalse(BalanceProvider.getInstance().isBalanceAvailable());
        // No msg extra: receive returns null and nothing is posted, yet a finished order state
        // still causes a balance refresh.
        receive("type", "orderState", "order_id", "1", "state", "finished");
        assertEquals(0, posted());
        Robo.waitUntil("balance", () -> BalanceProvider.getInstance().isBalanceAvailable());
    }

    @Test
    public void refreshedTokenIsLinkedToTheClientOnSignIn() {
        // Starting the token service stores a token before anyone is signed in.
        Robolectric.buildService(FcmTokenListenerService.class).create().startCommand(0, 1);
        String token = PushTokenStorage.getToken();
        Robo.signIn("+79990001104", "Жора");
        // Polled because the link is made in the background after sign-in; the server's answer
        // reports whether the token belongs to a client.
        Robo.waitUntil("token linked", () -> PushApi.getInstance().sendPushToken(token).body()
                .getAsJsonObject("data").get("linked").getAsBoolean());
    }
}
