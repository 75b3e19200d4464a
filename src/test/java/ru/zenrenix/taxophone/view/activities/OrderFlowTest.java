/*
 * Follows whole orders through the order screen. The test picks addresses, a crew, a crew type and
 * requirements, orders, then lets the service move the order on while OrderScreen.waitFor advances
 * the main looper. After a flow, the order is read back through ApiClient to check the state and
 * fields the service recorded. Two tests check that the app stops acting on an order: one
 * cancelled while a crew is being assigned, and one whose activity was destroyed.
 */
package ru.zenrenix.taxophone.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.Robo;
import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.provider.order.api.OrderApi;
import ru.zenrenix.taxophone.provider.order.model.state.Order;
import ru.zenrenix.taxophone.view.view.SelectCrewStatusView;

/** Ordering a taxi on the order screen and following the order. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {
    @After
    public void tearDown() {
        OrderScreen.close();
    }

    @Test
    public void orderWithCrewTypeAndRequirementIsFollowedToFinishedOnTheGoogleMap() {
        OrderScreen s = OrderScreen.open("+79990005001");
        // The order's maps are Google maps, which arrive after the engine is set up.
        Robo.config("map_provider", "GOOGLE");
        s.search(R.id.main_pickup_address, "Тверская улица 7", "7");
        s.search(R.id.main_destination_address, "улица Арбат 10", "10");
        s.tapRow(R.id.main_crew_types, R.id.list_item_crew_type_root_view, "Бизнес");
        s.tapRow(R.id.main_requirements_pager, R.id.item_requirements_view, "Кондиционер");
        s.waitFor("cost", () -> s.text(R.id.main_cost_text).contains("₽"));
        // The note is set on OrderManager rather than typed in. It comes back below as the order's
        // comment field.
        OrderManager.getInstance().setNote("Второй подъезд");

        s.order();
        // The plate is checked as well as the driving view, so the wait ends only once this
        // order's crew is shown.
        s.waitFor("business crew on its way", () -> s.shown(R.id.driving_status_view_group)
                && s.text(R.id.driving_status_car_number_text_view).equals("Е789КХ77"));
        // The id is read while the order is current, because the checks after the trip need it
        // once the form is back.
        long orderId = OrderManager.getInstance().getCurrentOrder().getOrderId();
        s.waitFor("client inside", () -> s.shown(R.id.driving_status_on_the_way_label_text_view)
                && s.text(R.id.driving_status_on_the_way_label_text_view).equals("В пути"));
        // The trip's own cost, not the lowest one of an order to come ("от N ₽").
        long cost = Math.round(OrderManager.getInstance().getCurrentOrder().getTariffCost());
        assertTrue(s.dialogMessage().endsWith("Стоимость: " + cost + " ₽"));
        s.answer(AlertDialog.BUTTON_POSITIVE);
        s.waitFor("order form", () -> s.shown(R.id.main_order_button));

        String token = AuthManager.getInstance().getSessionToken();
        JsonObject order = OrderApi.dataOf(ApiClient.getInstance().getOrder(token, String.valueOf(orderId)));
        assertEquals("finished", order.get("state").getAsString());
        // The crew type and requirement chosen on screen arrive as crew_group 2 and requirements
        // [2].
        assertEquals(2, order.get("crew_group").getAsInt());
        assertEquals("[2]", order.get("requirements").toString());
        assertEquals("Второй подъезд", order.get("comment").getAsString());
        assertEquals(5, OrderApi.codeOf(ApiClient.getInstance().getCurrentOrder(token)));
    }

    @Test
    public void chosenCrewOrderIsCancelledWhileTheCrewDrives() {
        OrderScreen s = OrderScreen.open("+79990005002");
        s.search(R.id.main_pickup_address, "Тверская улица 7", "7");
        s.search(R.id.main_destination_address, "улица Арбат 10", "10");
        s.tapRow(R.id.main_crews, R.id.item_root_view, "Kia");
        // Tapping a crew row shows the selected-crew view before ordering.
        assertTrue(s.shown(R.id.main_selected_crew));

        s.order();
        s.waitFor("crew driving", () -> s.shown(R.id.driving_status_time_to_arrive_label_text_view)
                && s.text(R.id.driving_status_car_number_text_view).equals("А123ВС77"));
        long orderId = OrderManager.getInstance().getCurrentOrder().getOrderId();
        // The cancel button asks for confirmation, and the yes sends the cancellation.
        s.press(R.id.driving_status_cancel_button);
        s.answer(AlertDialog.BUTTON_POSITIVE);
        s.waitFor("order form", () -> s.shown(R.id.main_order_button));

        JsonObject order = OrderApi.dataOf(ApiClient.getInstance().getOrder(
                AuthManager.getInstance().getSessionToken(), String.valueOf(orderId)));
        // A cancelled order is recorded as aborted by the service.
        assertEquals("aborted", order.get("state").getAsString());
    }

    @Test
    public void orderCancelledDuringTheAssignedTickStaysCancelled() {
        OrderScreen s = OrderScreen.open("+79990005003");
        s.search(R.id.main_pickup_address, "Тверская улица 7", "7");
        s.order();
        s.waitFor("crew assigned tick", () -> s.shown(R.id.available_status_view_group));
        // Back is pressed while the assigned-crew status is showing, and the dialog it raises is
        // answered yes.
        s.activity.onBackPressed();
        s.idle();
        s.answer(AlertDialog.BUTTON_POSITIVE);
        s.waitFor("order form", () -> s.shown(R.id.main_order_button));
        // Twenty more steps move the looper clock 2 s on, so any update still pending for the
        // cancelled order gets the chance to run.
        for (int i = 0; i < 20; i++) s.idle();
        // No status view state means nothing re-drew the cancelled order.
        assertNull(statusView(s).getCurrentViewState());
    }

    @Test
    public void leftOrderScreenStopsFollowingTheOrder() throws InterruptedException {
        // The test starts through MenuDrawer.startMain to hold the controller, so it can destroy
        // the activity itself.
        ActivityController<MainActivity> main = MenuDrawer.startMain("+79990005004", "Ольга");
        OrderScreen s = OrderScreen.on(main.get());
        s.search(R.id.main_pickup_address, "Тверская улица 7", "7");
        s.order();
        s.waitFor("crew driving", () -> s.shown(R.id.driving_status_time_to_arrive_label_text_view));
        main.pause().stop().destroy();
        Order seen = OrderManager.getInstance().getCurrentOrder();
        // Sixty steps give 6 s of looper time. The 20 ms real sleeps let work on io threads, which
        // the looper does not run, complete between steps.
        for (int i = 0; i < 60; i++) {
            s.idle();
            Thread.sleep(20);
        }
        // The very same Order object means no later poll replaced it after the activity was gone.
        assertSame(seen, OrderManager.getInstance().getCurrentOrder());
    }

    private static SelectCrewStatusView statusView(OrderScreen s) {
        // The status view is taken to be the first child of the status container.
        return (SelectCrewStatusView) ((ViewGroup) s.view(R.id.main_order_status_container)).getChildAt(0);
    }
}
