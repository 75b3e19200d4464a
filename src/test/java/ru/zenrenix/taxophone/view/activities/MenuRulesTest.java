/*
 * Checks the side menu's rules on a live main screen: which items MenuActivity shows to a
 * signed-in or signed-out client, and which it refuses while an order is open. Each check opens
 * the drawer with MenuDrawer.open first, because that is when the items are brought up to date.
 * Taps skip the drawer and go straight to each item's action, and the screens they start are taken
 * with Robo.next.
 */
package ru.zenrenix.taxophone.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.zenrenix.taxophone.view.activities.MenuDrawer.*;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.Robo;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;

/** Which side-menu items show and which are blocked (MenuActivity.updateMenu and handleMenuItem). */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {

    @Test
    public void itemsFollowTheSessionAndTheBalance() {
        String phone = "+79990003010";
        MainActivity main = openMain(phone, "Зоя");
        open(main);
        // The balance item shows only once the account has come from the server; waiting on it
        // lets the other items be asserted without waiting.
        Robo.waitUntil("account loaded", () -> item(main, R.id.nav_item_balance).isVisible());
        assertTrue(item(main, R.id.nav_item_news).isVisible());
        assertTrue(item(main, R.id.nav_item_enter_code).isVisible());
        assertTrue(item(main, R.id.nav_item_my_code).isVisible());
        // The city item shows only when there is more than one city to choose from, and the seed
        // has two.
        assertTrue("two cities", item(main, R.id.nav_item_city).isVisible());
        // The user item's title is the name and the phone on two lines.
        assertEquals("Зоя\n" + phone, item(main, R.id.nav_item_user).getTitle().toString());

        // The session ends: a sign-in the server refuses drops the saved token. The items that
        // need a session go at once, with no server call.
        AuthManager.getInstance().login(phone, "Не Зоя").toBlocking().first();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawers();
        open(main);
        assertFalse(item(main, R.id.nav_item_news).isVisible());
        assertFalse(item(main, R.id.nav_item_balance).isVisible());
        assertFalse(item(main, R.id.nav_item_enter_code).isVisible());
        assertFalse(item(main, R.id.nav_item_my_code).isVisible());
        assertEquals(main.getString(R.string.menu_top_item_user_anon), item(main, R.id.nav_item_user).getTitle().toString());

        // The balance item is hidden, yet its action still runs: the balance screen opens, cannot
        // load without a session, and finishes with its error toast.
        tap(main, R.id.nav_item_balance);
        BalanceActivity balance = Robo.next(BalanceActivity.class);
        Robo.waitUntil("balance refused", balance::isFinishing);
        assertEquals(main.getString(R.string.activity_balance_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anActiveOrderBlocksTheItemsThatChangeIt() {
        Robo.signIn("+79990003011", "Юрий");
        Robo.chooseCompany();
        // An order placed earlier, which the start-up finds on the server.
        Robo.placeOrder();
        Robolectric.buildActivity(InitialActivity.class).setup();
        ActivityController<MainActivity> screen = Robo.start(MainActivity.class);
        MainActivity main = screen.get();
        open(main);

        int[] blocked = {R.id.nav_item_user, R.id.nav_item_city, R.id.nav_item_company,
                R.id.nav_item_address_history, R.id.nav_item_lang, R.id.nav_item_enter_code};
        for (int id : blocked) {
            // Clears earlier toasts so the assertion sees the one raised by this tap.
            ShadowToast.reset();
            tap(main, id);
            assertEquals(main.getString(R.string.menu_existing_order_warning), ShadowToast.getTextOfLatestToast());
            // Drains every activity start the tap caused; each started intent must have no
            // component, so no app screen was opened.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                assertNull("no screen opens", i.getComponent());
            }
        }
        // Items that only read data still open their screens while the order is active.
        tap(main, R.id.nav_item_news);
        Robo.next(NewsActivity.class);
        tap(main, R.id.nav_item_balance);
        Robo.next(BalanceActivity.class);
        tap(main, R.id.nav_item_my_code);
        Robo.next(ReferralCodeSharingActivity.class);
        screen.pause().stop().destroy();
    }
}
