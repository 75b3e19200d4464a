/*
 * Exercises the taximeter package's OrderManager against the test server: listing the signed-in
 * client's orders, fixing the cost of a draft order, and checking a route before saving its
 * endpoints into the Taximeter model. draftOrder creates an order for the signed-in client that
 * the first two tests then look up by id.
 */
package ru.zenrenix.taxophone.provider.taximeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.zenrenix.taxophone.Robo;
import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.order.api.OrderApi;
import ru.zenrenix.taxophone.provider.order.model.address.Address;
import ru.zenrenix.taxophone.provider.order.request.OrderRequest;
import ru.zenrenix.taxophone.provider.taximeter.model.OrderCost;
import ru.zenrenix.taxophone.provider.taximeter.model.OrderResult;
import ru.zenrenix.taxophone.provider.taximeter.model.Taximeter;
import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class TaximeterTest {
    private final OrderManager meter = OrderManager.getInstance();

    /** A draft order from Tverskaya 7 to Arbat 10 (a draft needs no free crew). */
    private OrderResult draftOrder() {
        OrderRequest request = new OrderRequest();
        request.setSourceTimeIsNow(true);
        request.addAddresses(Arrays.asList(new Address(55.757718, 37.611347, "Тверская улица, 7"),
                new Address(55.751027, 37.596164, "улица Арбат, 10")));
        // Blocks until the server answers; the comment text is sent along with the order.
        return meter.createOrderWithComment(request, "у подъезда").toBlocking().first();
    }

    @Test
    public void loadOrdersBringsTheClientsOrders() {
        TestSubscriber<List<OrderResult>> noSession = new TestSubscriber<>();
        meter.loadOrders().subscribe(noSession);
        // Before sign-in the load fails with an IOException as cause rather than returning an
        // empty list.
        assertTrue(noSession.getOnErrorEvents().get(0).getCause() instanceof IOException);

        Robo.signIn("+79990006301", "Глеб");
        OrderResult draft = draftOrder();
        // Empties the local list so the count after loading can only come from what the server
        // returns.
        meter.clearOrders();
        List<OrderResult> orders = meter.loadOrders().toBlocking().first();
        assertEquals(1, orders.size());
        assertEquals(draft.getId(), orders.get(0).getId());
        // Loading also updates the count kept by the manager.
        assertEquals(1, meter.getOrdersCount());
    }

    @Test
    public void calculateOrderCostFixesThePrice() {
        Robo.signIn("+79990006302", "Дина");
        String id = String.valueOf(draftOrder().getId());
        // 777 is the price to fix; the server's record of the order then carries it as
        // tariff_cost.
        OrderCost cost = meter.calculateOrderCost(id, 777).toBlocking().first();
        assertFalse(cost.hasError());
        String token = AuthManager.getInstance().getSessionToken();
        // Reads the order back through the raw API with the session token, bypassing OrderManager.
        assertEquals(777, OrderApi.dataOf(ApiClient.getInstance().getOrder(token, id)).get("tariff_cost").getAsDouble(), 0);

        // An id the server does not know gives a result flagged with an error, not a failed
        // stream.
        assertTrue("unknown order", meter.calculateOrderCost("999999", 500).toBlocking().first().hasError());
    }

    @Test
    public void routeCheckSavesOnlyAcceptedRoutes() {
        // An accepted route returns true and stores both ends: the first pair as lat1/lon1, the
        // second as lat2/lon2.
        assertTrue(meter.checkAndSaveRoute(55.757718, 37.611347, 55.751027, 37.596164, true).toBlocking().first());
        Taximeter taximeter = meter.getTaximeter();
        assertEquals(55.757718, taximeter.getLat1(), 0);
        assertEquals(37.596164, taximeter.getLon2(), 0);
        assertTrue(meter.isTaximeterReady());

        // A rejected route returns false and leaves the endpoints saved by the previous check
        // untouched.
        assertFalse("outside the service area",
                meter.checkAndSaveRoute(55.757718, 37.611347, 59.9343, 30.3351, false).toBlocking().first());
        assertEquals(55.751027, taximeter.getLat2(), 0);
        assertEquals(37.611347, taximeter.getLon1(), 0);
        // The saved route still recalculates after the rejected check.
        assertTrue(meter.recalculate(true).toBlocking().first());
    }
}
