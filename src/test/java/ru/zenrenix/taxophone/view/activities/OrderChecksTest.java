/*
 * Tests the checks the order screen makes before an order is sent, and how it shows the service's
 * refusals. Each test opens the screen for its own phone number through OrderScreen and acts on it
 * by view id. Some tests then ask the service, through ApiClient and OrderApi, what it recorded.
 * One test builds an OrderRequest directly and checks only its Gson form. tearDown must run after
 * every test that opened a screen, because OrderScreen.on installs process-wide hooks.
 */
package ru.zenrenix.taxophone.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.Robo;
import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.provider.order.api.OrderApi;
import ru.zenrenix.taxophone.provider.order.model.address.Address;
import ru.zenrenix.taxophone.provider.order.request.OrderRequest;

/** The rules of ordering: the checks before an order is sent, and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class OrderChecksTest {
    @After
    public void tearDown() {
        // Removes the io-scheduler hook and unpauses the choreographer that OrderScreen.on set;
        // without this, later tests in the same JVM would still run their timers on the looper
        // clock.
        OrderScreen.close();
    }

    @Test
    public void checksStopOnMissingPickupAndOnATimePassed() {
        OrderScreen s = OrderScreen.open("+79990005201");
        // No pickup address is set yet, so the first check dialog has to be the one asking for it.
        s.press(R.id.main_order_button);
        assertTrue(s.dialogMessage().startsWith("Адрес подачи."));
        // A yes here only closes the dialog. No further dialog follows and the order button stays
        // on screen, so nothing was sent.
        s.answer(AlertDialog.BUTTON_POSITIVE);
        s.idle();
        assertNull(s.dialog());
        assertTrue(s.shown(R.id.main_order_button));

        // The company asks for no destination: the order is not refused without one.
        s.search(R.id.main_pickup_address, "Тверская улица 7", "7");
        // With only a pickup address, ordering raises a confirmation instead of a refusal. The
        // negative answer declines it and leaves the form for the next step.
        s.press(R.id.main_order_button);
        assertTrue(s.dialogMessage().endsWith("Всё равно заказать?"));
        s.answer(AlertDialog.BUTTON_NEGATIVE);

        s.search(R.id.main_destination_address, "улица Арбат 10", "10");
        // The pickup time is written straight into the order data, 60000 ms in the past, in the
        // yyyyMMddHHmmss form. The US locale keeps the digits ASCII whatever the default locale
        // is.
        OrderManager.getInstance().getOrderData().setSourceTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                .format(new Date(System.currentTimeMillis() - 60000)));
        s.press(R.id.main_order_button);
        // A passed time is reported by a toast, not a dialog, and the form stays on screen.
        assertEquals("Время заказа уже прошло", ShadowToast.getTextOfLatestToast());
        assertNull(s.dialog());
        assertTrue(s.shown(R.id.main_order_button));
        // Expects the same code 5 from the current-order call that OrderFlowTest gets once its
        // order is finished.
        assertEquals(5, OrderApi.codeOf(ApiClient.getInstance().getCurrentOrder(AuthManager.getInstance().getSessionToken())));
    }

    @Test
    public void requestKeepsTheAddressesAfterAMissingOne() {
        OrderRequest request = new OrderRequest();
        // The list holds a null before a real address; the serialized request must still carry
        // that one address, so the array has exactly one element.
        request.addAddresses(Arrays.asList(null, new Address(55.7507, 37.5937, "улица Арбат, 10")));
        assertEquals(1, new Gson().toJsonTree(request).getAsJsonObject().getAsJsonArray("addresses").size());
    }

    @Test
    public void cashlessIsOfferedOnAPricedFormAndSentWithTheOrder() {
        // The service's own test client: 500 available on the cashless account.
        OrderScreen s = OrderScreen.open("+79990000001");
        s.search(R.id.main_pickup_address, "Тверская улица 7", "7");
        s.search(R.id.main_destination_address, "улица Арбат 10", "10");
        // The test waits until the cost shows a rouble sign, so the form is priced before
        // ordering.
        s.waitFor("cost", () -> s.text(R.id.main_cost_text).contains("₽"));
        s.order();
        // order() answers every check dialog with yes and records its message, so the cashless
        // offer was both shown and accepted.
        assertTrue(s.asked.contains("Оплатить поездку безналично?"));

        // The order object appears only after the service answers. waitFor keeps moving the looper
        // clock until it does.
        s.waitFor("order created", () -> OrderManager.getInstance().getCurrentOrder() != null);
        String token = AuthManager.getInstance().getSessionToken();
        long orderId = OrderManager.getInstance().getCurrentOrder().getOrderId();
        JsonObject order = OrderApi.dataOf(ApiClient.getInstance().getOrder(token, String.valueOf(orderId)));
        // The test takes auto_payment being a JSON object in the service's order data as the sign
        // that the trip is charged to the card.
        assertTrue("paid by card", order.get("auto_payment").isJsonObject());
    }

    @Test
    public void refusalsForNoCrewsAndBadDataAreShown() {
        OrderScreen s = OrderScreen.open("+79990005202");
        s.search(R.id.main_pickup_address, "Тверская улица 7", "7");
        s.search(R.id.main_destination_address, "улица Арбат 10", "10");
        // A specific crew and a crew type are chosen, so that the service's no-crews refusal also
        // clears the chosen crew, as checked below.
        s.tapRow(R.id.main_crews, R.id.item_root_view, "Kia");
        s.tapRow(R.id.main_crew_types, R.id.list_item_crew_type_root_view, "Грузовой");
        s.waitFor("cost", () -> s.text(R.id.main_cost_text).contains("₽"));
        s.order();
        // asked holds every dialog message order() answered; this new client must not have been
        // offered cashless payment.
        assertFalse("a new client has nothing to pay cashless with", s.asked.contains("Оплатить поездку безналично?"));
        s.waitFor("no crews", () -> s.shown(R.id.unavailable_status_view_group));
        assertEquals("Свободных машин нет", s.text(R.id.unavailable_status_text_view));
        // After the refusal the form comes back with no crew selected.
        s.waitFor("order form again", () -> s.shown(R.id.main_order_button));
        assertFalse(s.shown(R.id.main_selected_crew));

        // Another order of this client (from elsewhere) is still running.
        String token = AuthManager.getInstance().getSessionToken();
        // Robo.placeOrder starts a second order for this client outside the screen. Its id is kept
        // so that the order can be cancelled at the end.
        long otherId = Robo.placeOrder();

        s.order();
        // While the other order runs, the next attempt is refused with the check-data dialog.
        assertEquals("Проверьте данные заказа", s.dialogMessage());
        s.answer(AlertDialog.BUTTON_POSITIVE);
        s.waitFor("order form after the error", () -> s.shown(R.id.main_order_button));
        // Cancels the other order with the token read before it was placed; the call must answer
        // 0.
        assertEquals(0, OrderApi.codeOf(ApiClient.getInstance().cancelOrder(token, otherId)));
    }
}
