/*
 * Fetches crew lists from the API and turns them into observables of CarInfo lists, optionally
 * polling and loading car photos into each crew. Every fetch runs synchronously inside the
 * observable: a session token comes from the auth manager, the response body is checked for code
 * 0, and the crews_info array under data is parsed with Gson; a failure along that path yields
 * null instead of a list. Order-aware fetches first build a request body from the order manager
 * and the selected crew group.
 */
package ru.zenrenix.taxophone.provider.crew.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.utils.DrawableUtils;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.crewgroup.CrewGroupManager;
import ru.zenrenix.taxophone.provider.crewgroup.model.CrewGroup;
import ru.zenrenix.taxophone.provider.crew.CrewRepository;
import ru.zenrenix.taxophone.provider.crew.model.CarInfo;
import ru.zenrenix.taxophone.provider.crew.model.CrewData;
import ru.zenrenix.taxophone.provider.crew.model.CrewRequest;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.order.model.address.DepartureAddress;
import ru.zenrenix.taxophone.provider.order.model.address.Address;
import ru.zenrenix.taxophone.provider.order.model.state.Order;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.provider.dataRepository.DataRepository;
import ru.zenrenix.taxophone.provider.dataRepository.models.DataItem;

import rx.Observable;

public class CrewLoader {

    public static Observable<List<CarInfo>> loadCrewsWithPolling() {
        // Emits one fetch immediately on subscription, then another every 120000 ms (two minutes)
        // from the interval, which runs on RxJava's computation scheduler by default; emissions
        // may be null.
        return Observable.defer(() -> Observable.just(fetchCrews()))
                .mergeWith(Observable.interval(2 * 60 * 1000, TimeUnit.MILLISECONDS).map(i -> fetchCrews()));
    }

    public static void loadCarPhotoForCrew(CarInfo crew, int width, int height) {
        final String sessionToken = AuthManager.getInstance().getSessionToken();
        final String id = String.valueOf(crew.getId());
        // Blocking call; the crew id is sent as its decimal string.
        Response<JsonObject> response = ApiClient.getInstance().getCarPhoto(sessionToken, id, width, height);
        if (response != null && response.isSuccessful()) {
            try {
                JsonObject result = response.body();
                if (result.get("code").getAsInt() == 0){
                    JsonObject data = result.get("data").getAsJsonObject();

                    String photo = data.get("car_photo").getAsString();

                    if(!TextUtils.isEmpty(photo)){
                        crew.setCarPhoto(DrawableUtils.decodeImage(photo));
                        return;
                    }
                }
            } catch (JsonParseException | IllegalStateException e) {
                // Only JSON parse and state errors are reported here; other exceptions leave this
                // method.
                ErrorReporter.getInstance().report(e);
            }
        }
        // Reached on every path without a decoded photo: a missing or failed response, a non-zero
        // code, an empty photo string or a caught parse error, so the crew's previous photo is
        // cleared.
        crew.setCarPhoto(null);
    }

    public static Observable<List<CarInfo>> loadCrewsWithPhotos(){
        return Observable.defer(() -> Observable.just(fetchCrewsFromServer()))
                .mergeWith(Observable.interval(30 * 1000, TimeUnit.MILLISECONDS).map(i -> fetchCrewsFromServer()))
                .doOnNext(crews -> loadCarPhotos(crews));
    }

    // Loads photos only when enabled and for crews with a real id; clears them otherwise
    private static void loadCarPhotos(List<CarInfo> crews){
        if(crews == null) {
            return;
        }

        for (CarInfo crew : crews){
            // The setting is read again for each crew; the photo size comes from two dimension
            // resources in pixels, truncated to int.
            if (CrewRepository.getInstance().isShowCarPhoto() && crew.getId() != 0) {
                CrewLoader.loadCarPhotoForCrew(crew, (int)TaxophoneApplication.getInstance().getResources().getDimension(R.dimen.extra_large_margin),(int)TaxophoneApplication.getInstance().getResources().getDimension(R.dimen.available_crew_item_photo_height));
            } else {
                crew.setCarPhoto(null);
            }
        }
    }

    public static Observable<List<CarInfo>> loadAvailableCrewsWithPhotos(){
        // Same fetch and photo loading as loadCrewsWithPhotos but with a single emission and no
        // polling.
        return Observable.defer(() -> Observable.just(fetchCrewsFromServer()))
                .doOnNext(crews -> loadCarPhotos(crews));
    }

    private static List<CarInfo> fetchCrews() {
        final String sessionToken = AuthManager.getInstance().getSessionToken();
        Response<JsonObject> response = ApiClient.getInstance().getCrewsInfo(sessionToken);
        if (response != null && response.isSuccessful()) {
            try {
                JsonObject result = response.body();
                if (result.get("code").getAsInt() == 0){
                    JsonObject data = result.get("data").getAsJsonObject();

                    JsonArray crewsInfo = data.get("crews_info").getAsJsonArray();

                    // Listing FINAL alongside TRANSIENT and STATIC replaces Gson's default
                    // exclusions, so final fields of the model are also skipped.
                    Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();
                    // This endpoint's entries are parsed as CrewData and each is wrapped in a
                    // CarInfo; an empty crews_info array gives an empty list.
                    List<CrewData> crews = gson.fromJson(crewsInfo, new TypeToken<ArrayList<CrewData>>() { }.getType());


                    List<CarInfo> crewsInfoList = new ArrayList<>();

                    for(CrewData crew : crews){
                        crewsInfoList.add(new CarInfo(crew));
                    }

                    return crewsInfoList;

                }
            } catch (JsonParseException | IllegalStateException e) {
                ErrorReporter.getInstance().report(e);
            }
        }
        return null;
    }

    private static List<CarInfo> fetchCrewsFromServer() {
        final String sessionToken = AuthManager.getInstance().getSessionToken();
        final JsonObject crewRequest = buildCrewRequest();
        // Unlike fetchCrews, this posts the order-based request and parses the array straight into
        // CarInfo objects.
        Response<JsonObject> response = ApiClient.getInstance().getCrewsInfoForOrder(sessionToken, crewRequest);

        if (response != null && response.isSuccessful()) {
            try {
                JsonObject result = response.body();
                if (result.get("code").getAsInt() == 0) {
                    JsonObject data = result.get("data").getAsJsonObject();

                    JsonArray crewsInfo = data.get("crews_info").getAsJsonArray();

                    Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();

                    return gson.fromJson(crewsInfo, new TypeToken<ArrayList<CarInfo>>(){}.getType());
                }
            } catch (JsonParseException | IllegalStateException e) {
                ErrorReporter.getInstance().report(e);
            }
        }
        return null;
    }

    // Builds the request from the current order, or from the order being edited when there is none
    private static JsonObject buildCrewRequest() {
        CrewRequest request = new CrewRequest();

        List<DepartureAddress> da = new ArrayList<>();
        Order o = OrderManager.getInstance().getCurrentOrder();
        if (o != null) {
            for (DepartureAddress d : o.getAddresses()) {
                // Null entries are skipped here and in the order-data branch, so the request
                // carries no null addresses.
                if (d == null) {
                    continue;
                }

                da.add(d);
            }
        } else {
            for (Address address : OrderManager.getInstance().getOrderData().getAddresses()) {
                if (address == null) {
                    continue;
                }
                da.add(new DepartureAddress(address));
            }
        }

        request.addresses = da;
        // A 14-digit local time from year down to seconds, in ASCII digits.
        request.orderTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(OrderManager.getInstance().getOrderData().getOrderTime());
        // Time, type and options always come from the order data, even when the addresses came
        // from the current order.
        request.orderType = OrderManager.getInstance().getOrderData().getOrderType();
        request.orderOptions = OrderManager.getInstance().getOrderData().getOrderOptions();

        CrewGroup crewGroup = CrewGroupManager.getInstance().getSelectedCrewGroup();

        // Without a selected group, the group id and item id list stay as CrewRequest initializes
        // them.
        if (crewGroup != null) {
            // getItemsOrEmpty lets the loop run without a null check; the ids are collected in the
            // order the repository returns them.
            List<DataItem> crewGroupItems = DataRepository.getInstance().getItemsOrEmpty(crewGroup);

            request.crewGroupItemIds = new ArrayList<>();

            for (DataItem crewGroupItem : crewGroupItems) {
                request.crewGroupItemIds.add(crewGroupItem.getId());
            }

            request.crewGroupId = crewGroup.getId();
        }

        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();
        // Serialized to text and parsed back into a tree because the API call takes a JsonObject;
        // the same exclusion rules as the parsers apply.
        JsonElement requestJson = new JsonParser().parse(gson.toJson(request));
        return requestJson.getAsJsonObject();
    }

}
