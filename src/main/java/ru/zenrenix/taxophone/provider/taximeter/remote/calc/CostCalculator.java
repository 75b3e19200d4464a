/*
 * Builds cost requests for the API client: by order code with a fixed cost, by server id or short
 * code, or by an Order. It also turns an answer into an OrderCost. read tells an unreached server
 * (null) apart from a refusal, which becomes an OrderCost with the error flag set. Callers either
 * keep the raw response and pass it to toOrderCost, or use loadOrderCost to request and read in
 * one step.
 */
package ru.zenrenix.taxophone.provider.taximeter.remote.calc;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Response;
import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.order.api.OrderApi;
import ru.zenrenix.taxophone.provider.order.model.state.Order;
import ru.zenrenix.taxophone.provider.taximeter.model.OrderCost;
import rx.Observable;

/**
 * Asks the server for an order's cost. The request methods block; toOrderCost reads the answer.
 */
public class CostCalculator {
    private static String token() {
        return AuthManager.getInstance().getSessionToken();
    }

    /** Recomputes the order with this code and fixes the given cost as its price. */
    public static Response<JsonObject> requestOrderCost(String orderCode, double cost) {
        JsonObject body = new JsonObject();
        body.addProperty("order_code", orderCode);
        body.addProperty("cost", cost);
        return ApiClient.getInstance().calcOrderCost(token(), body);
    }

    public static Response<JsonObject> requestCostByIds(String serverOrderId, String easyOrderCode) {
        // The server id wins; the short code is used only when the id is null.
        return ApiClient.getInstance().getOrderCost(token(), serverOrderId != null ? serverOrderId : easyOrderCode);
    }

    public static Response<JsonObject> requestCostForOrder(Order order) {
        return ApiClient.getInstance().getOrderCost(token(), String.valueOf(order.getOrderId()));
    }

    public static Observable<OrderCost> toOrderCost(Response<JsonObject> response) {
        // read runs at once, when toOrderCost is called, not on subscription; the one item is its
        // result, null included.
        return Observable.just(read(response));
    }

    public static OrderCost loadOrderCost(String orderCode) {
        return read(ApiClient.getInstance().getOrderCost(token(), orderCode));
    }

    /** Null when the server was not reached; a refusal (e.g. an unknown order) has hasError(). */
    private static OrderCost read(Response<JsonObject> response) {
        // -1 from codeOf marks the unreached case; it is checked first so it is not turned into an
        // error result below.
        if (OrderApi.codeOf(response) == -1) {
            return null;
        }
        JsonObject data = OrderApi.dataOf(response);
        if (data == null) {
            // A refusal has no data, so a body with error set to true is made and hasError()
            // returns true.
            data = new JsonObject();
            data.addProperty("error", true);
        }
        return new Gson().fromJson(data, OrderCost.class);
    }
}
