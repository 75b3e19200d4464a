/*
 * Turns a 2GIS catalogue search into the app's Address list. geocode makes the request through
 * DoubleGisApi and hands the Retrofit response to parse, which walks result.items. For each item
 * it takes the street and house from the first street_number address component, the city and
 * region from adm_div, the kind from the item type, and the point from the geometry's selection
 * text. Each item yields exactly one DetailedAddress tagged DOUBLE_GIS, in the order the server
 * sent them.
 */
package ru.zenrenix.taxophone.provider.geo.geocode.doublegis;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;

import ru.zenrenix.taxophone.api.doublegis.DoubleGisApi;
import ru.zenrenix.taxophone.provider.address.Address;
import ru.zenrenix.taxophone.provider.address.DetailedAddress;
import ru.zenrenix.taxophone.provider.address.Coordinates;
import ru.zenrenix.taxophone.provider.geocode.GeocodeManager;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;

/**
 * Address search in the 2GIS catalogue. Nothing found, or a failed request, gives an empty list.
 */
public class DoubleGisForwardGeocoder {

    /** The first "lon lat" pair of a WKT geometry such as "POINT(37.61 55.75)". */
    private static final Pattern FIRST_POINT = Pattern.compile("(-?\\d+(?:\\.\\d+)?)\\s+(-?\\d+(?:\\.\\d+)?)");

    /**
     * All arguments go unchanged to DoubleGisApi; the request completes before parsing.
     */
    public static ArrayList<Address> geocode(String query, String regionId, String fields, String pageSize, String apiKey) {
        return parse(DoubleGisApi.getInstance().geocode(query, regionId, fields, pageSize, apiKey));
    }

    /**
     * The items of a 2GIS answer: buildings with a number become houses, streets streets, and
     * everything else a named point. As the Yandex parser does, each address gets the house
     * number in the district slot and the city in the house-number slot, which is where the
     * address texts read them.
     */
    static ArrayList<Address> parse(Response<JsonObject> response) {
        ArrayList<Address> result = new ArrayList<>();
        // A failed HTTP status or an empty body is reported and gives an empty list, the same as
        // nothing found.
        if (response == null || !response.isSuccessful() || response.body() == null) {
            ErrorReporter.getInstance().reportError(DoubleGisForwardGeocoder.class, "2gis api", "response null");
            return result;
        }
        // without a result (meta.code 404) nothing was found
        JsonObject body = response.body();
        if (!body.has("result")) return result;

        // Each item turns into exactly one address, in server order.
        for (JsonElement element : body.getAsJsonObject("result").getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            String type = text(item, "type");
            String name = text(item, "name");

            String street = null;
            String house = null;
            if (item.has("address") && item.getAsJsonObject("address").has("components")) {
                for (JsonElement component : item.getAsJsonObject("address").getAsJsonArray("components")) {
                    // Only the first street_number component is used; the loop stops there.
                    if ("street_number".equals(text(component.getAsJsonObject(), "type"))) {
                        street = text(component.getAsJsonObject(), "street");
                        house = text(component.getAsJsonObject(), "number");
                        break;
                    }
                }
            }

            String city = null;
            String region = null;
            if (item.has("adm_div")) {
                for (JsonElement division : item.getAsJsonArray("adm_div")) {
                    String divisionType = text(division.getAsJsonObject(), "type");
                    // A later adm_div entry of the same type overwrites an earlier one, so the
                    // last city and region win.
                    if ("city".equals(divisionType)) city = text(division.getAsJsonObject(), "name");
                    else if ("region".equals(divisionType)) region = text(division.getAsJsonObject(), "name");
                }
            }

            Address.AddressKind kind;
            String placeName = null;
            // Type "street" named "Tverskaya" gives STREET with street "Tverskaya", replacing any
            // street from the components. A "building" without a number falls through to POINT,
            // with its name as placeName.
            if ("street".equals(type)) {
                kind = Address.AddressKind.STREET;
                street = name;
            } else if ("building".equals(type) && house != null) {
                kind = Address.AddressKind.HOUSE;
            } else {
                kind = Address.AddressKind.POINT;
                placeName = name;
            }

            Coordinates point = null;
            String selection = item.has("geometry") ? text(item.getAsJsonObject("geometry"), "selection") : null;
            if (selection != null) {
                Matcher matcher = FIRST_POINT.matcher(selection);
                if (matcher.find()) {
                    // For "POINT(37.61 55.75)", group 1 is 37.61 (lon) and group 2 is 55.75 (lat),
                    // and the latitude is passed first. Only the first pair is taken, so a polygon
                    // gives its first vertex.
                    point = new Coordinates(Double.parseDouble(matcher.group(2)), Double.parseDouble(matcher.group(1)));
                }
            }

            result.add(new DetailedAddress(street, house, city, placeName, region, city, false,
                    point, kind, GeocodeManager.GeocoderType.DOUBLE_GIS));
        }
        return result;
    }

    /** The value, or null when it is missing or empty. */
    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // Empty strings count as missing, so callers only have to test for null.
        if (value == null || value.isJsonNull() || TextUtils.isEmpty(value.getAsString())) return null;
        return value.getAsString();
    }
}
