/*
 * Sends new orders and cancellations to the server. createOrder assembles the request from the
 * client's OrderData and from app-wide state: the selected crew group, its requirement ids, and
 * the taximeter's bonus and bank card switches. It then adds fields that OrderRequest does not
 * carry and posts the JSON. cancelOrder wraps the cancel call in an Observable, so nothing is sent
 * until something subscribes.
 */
package ru.zenrenix.taxophone.provider.order.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Response;
import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.crewgroup.CrewGroupManager;
import ru.zenrenix.taxophone.provider.crewgroup.model.CrewGroup;
import ru.zenrenix.taxophone.provider.dataRepository.DataRepository;
import ru.zenrenix.taxophone.provider.order.model.state.Order;
import ru.zenrenix.taxophone.provider.order.models.order.OrderData;
import ru.zenrenix.taxophone.provider.order.models.order.OrderResponse;
import ru.zenrenix.taxophone.provider.order.request.OrderRequest;
import ru.zenrenix.taxophone.provider.taximeter.model.Taximeter;
import rx.Observable;

/**
 * Creates and cancels orders on the server.
 */
public class OrderRepository {
    /**
     * One Gson is reused for every request; with default settings it leaves null fields out of the
     * JSON tree.
     */
    private static final Gson GSON = new Gson();

    /** Blocking. Server refusals come back in the response, never as an exception. */
    public OrderResponse createOrder(String sessionToken, OrderData data) {
        OrderRequest request = new OrderRequest();
        request.addAddresses(data.getAddresses());
        request.setSourceTime(data.getSourceTime());
        request.setSourceTimeIsNow(data.isSourceTimeIsNow());
        request.setComment(data.getComment());

        // No selected crew group is sent as -1; otherwise the group's id is sent and its
        // requirement ids are looked up from the same group.
        CrewGroup crewGroup = CrewGroupManager.getInstance().getSelectedCrewGroup();
        request.setCrewGroup(crewGroup == null ? -1 : crewGroup.getId());
        request.setRequirements(DataRepository.getInstance().getItemIds(crewGroup));
        request.setClientUseBonus(Taximeter.getInstance().isBonusEnabled());
        request.setClientUseBankCard(Taximeter.getInstance().isBankCardEnabled());

        // The request is turned into a JsonObject first so that crew_id and auto_search, which
        // OrderRequest lacks, can be added before sending.
        JsonObject body = GSON.toJsonTree(request).getAsJsonObject();
        // crew_id is sent only when the client picked a crew; without it the server chooses.
        if (data.getCarInfo() != null) {
            body.addProperty("crew_id", data.getCarInfo().getId());
        }
        body.addProperty("auto_search", data.isAutoSearch());

        Response<JsonObject> response = ApiClient.getInstance().createOrder(sessionToken, body);
        JsonObject result = OrderApi.dataOf(response);
        // The id stays null when the answer has no data or no order_id, so a caller must check
        // isSuccess before using it.
        Long orderId = result != null && result.has("order_id") ? result.get("order_id").getAsLong() : null;
        return new OrderResponse(OrderApi.codeOf(response), orderId);
    }

    /** Emits true once the server has cancelled the order. */
    public Observable<Boolean> cancelOrder(Order order) {
        // The session token is read when the Observable is subscribed, not when cancelOrder is
        // called. Any code other than 0 emits false.
        return Observable.fromCallable(() -> OrderApi.codeOf(ApiClient.getInstance().cancelOrder(
                AuthManager.getInstance().getSessionToken(), order.getOrderId())) == 0);
    }
}
