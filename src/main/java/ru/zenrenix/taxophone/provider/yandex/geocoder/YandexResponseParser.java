/*
 * Converts Yandex geocoder JSON into TextAddress objects for the forward and reverse geocoders.
 * parseSearchResults walks every feature member, filters each one by precision and kind, and reads
 * the city, street and house number from the nested AddressDetails tree. parseReverseResults reads
 * only the first member and applies no filter. Both take coordinates from the Point element,
 * choose the address kind from the parts that were found, and return an empty list for a null
 * input. The constant lists and helper checks hold no per-call state.
 */
package ru.zenrenix.taxophone.provider.yandex.geocoder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import ru.zenrenix.taxophone.provider.address.Address;
import ru.zenrenix.taxophone.provider.address.Coordinates;
import ru.zenrenix.taxophone.provider.address.TextAddress;
import ru.zenrenix.taxophone.provider.geocode.GeocodeManager;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;

public class YandexResponseParser {

    /**
     * A search hit is kept only when its precision is one of these and its kind is one of
     * acceptedKinds, both compared ignoring case.
     */
    private static final String[] acceptedPrecisions = new String[]{"street", "exact", "other"};
    private static final String[] acceptedKinds = new String[]{"house", "street", "metro", "railway", "vegetation", "airport"};
    /**
     * Hits whose kind is one of these get no city name from the address details.
     */
    private static final String[] localityKinds = new String[]{"locality", "area", "province", "country"};

    private boolean isLocalityKind(String kind) {
        if (kind == null) return false;
        // The kind is lowercased first so that the case-sensitive contains matches the lowercase
        // entries: "Locality" counts, null does not.
        return Arrays.asList(localityKinds).contains(kind.toLowerCase());
    }

    private boolean isAcceptableMatch(String precision, String kind) {
        // Precision "exact" with kind "House" passes. Any kind fails when the precision is outside
        // the list, and a null precision or kind also fails.
        for (String acceptedPrecision : acceptedPrecisions) {
            if (acceptedPrecision.equalsIgnoreCase(precision)) {
                for (String acceptedKind : acceptedKinds) {
                    if (acceptedKind.equalsIgnoreCase(kind)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public ArrayList<Address> parseSearchResults(JsonElement jsonElement) {
        ArrayList<Address> result = new ArrayList<>();
        if (jsonElement == null) return result;
        // Only JsonIOException is caught around the loop. Any other exception from a malformed
        // response, such as a missing response level, leaves this method instead of returning a
        // list.
        try {
            JsonArray jsonArray = jsonElement.getAsJsonObject()
                    .getAsJsonObject("response")
                    .getAsJsonObject("GeoObjectCollection")
                    .getAsJsonArray("featureMember");
            Iterator<JsonElement> iterator = jsonArray.iterator();
            while (iterator.hasNext()) {
                JsonElement featureElement = iterator.next();
                JsonObject geoObject = featureElement.getAsJsonObject()
                        .getAsJsonObject("GeoObject");
                JsonObject metaDataProperty = geoObject
                        .getAsJsonObject("metaDataProperty")
                        .getAsJsonObject("GeocoderMetaData");

                // A hit missing precision or kind throws here, outside the inner try, and ends the
                // whole parse.
                String precision = metaDataProperty.get("precision").getAsString();
                String kind = metaDataProperty.get("kind").getAsString();
                if (!isAcceptableMatch(precision, kind)) {
                    continue;
                }
                String streetName = null;
                String houseNumber = null;
                String cityName = null;
                String localityName = null;
                // Address details that can't be read (a missing level gives null, so the next read
                // throws) do not drop the hit. It turns the hit into a named point.
                try {
                    JsonObject subAdministrativeArea = metaDataProperty
                            .getAsJsonObject("AddressDetails")
                            .getAsJsonObject("Country")
                            .getAsJsonObject("AdministrativeArea")
                            .getAsJsonObject("SubAdministrativeArea");
                    JsonObject locality = subAdministrativeArea.getAsJsonObject("Locality");

                    // The city comes from LocalityName, or else from SubAdministrativeAreaName,
                    // and only for kinds that are not locality kinds.
                    if (!isLocalityKind(kind)) {
                        if (locality.has("LocalityName"))
                            cityName = locality.get("LocalityName").getAsString();
                        else if (subAdministrativeArea.has("SubAdministrativeAreaName"))
                            cityName = subAdministrativeArea.get("SubAdministrativeAreaName").getAsString();
                    }

                    JsonObject thoroughfare = null;
                    // A street under a DependentLocality is preferred. When neither path is
                    // present, thoroughfare stays null and the hit keeps no street.
                    if (locality.has("DependentLocality")) {
                        thoroughfare = locality
                                .getAsJsonObject("DependentLocality")
                                .getAsJsonObject("Thoroughfare");
                    } else {
                        thoroughfare = locality
                                .getAsJsonObject("Thoroughfare");
                    }

                    if (thoroughfare != null) {
                        streetName = thoroughfare.get("ThoroughfareName").getAsString();
                        // The house number is read only when a Premise exists, which later makes
                        // the hit a HOUSE.
                        if (thoroughfare.has("Premise"))
                            houseNumber = thoroughfare.getAsJsonObject("Premise").get("PremiseNumber").getAsString();
                    }
                } catch (RuntimeException e) {
                    ErrorReporter.getInstance().reportException(e);
                    // without address details the object is kept as a named point
                    localityName = geoObject.get("name").getAsString();
                }
                // Coordinates that fail to parse are reported and left null; the hit is still
                // kept.
                Coordinates latLng = null;
                try {
                    JsonObject point = geoObject.getAsJsonObject("Point");
                    String pos = point.get("pos").getAsString();
                    // pos holds longitude first, then latitude
                    String latlon[] = pos.split(" ");
                    // A pos of "37.6 55.7" gives latitude 55.7 and longitude 37.6.
                    latLng = new Coordinates(Double.parseDouble(latlon[1]), Double.parseDouble(latlon[0]));
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportException(e);
                }

                // This reads the same name as geoObject, so the display text is the object's name.
                String displayName = featureElement.getAsJsonObject()
                        .getAsJsonObject("GeoObject")
                        .get("name")
                        .getAsString();

                // A hit with neither a house number nor a fallback name, which means a STREET
                // result, keeps no coordinates, so hasCoordinates reports false for it.
                if (houseNumber == null && localityName == null) {
                    latLng = null;
                }

                Address.AddressKind addressKind;
                // The kind follows from what was read: a failed detail read gives POINT, a Premise
                // gives HOUSE, and anything else gives STREET.
                if (localityName != null) {
                    addressKind = Address.AddressKind.POINT;
                } else if (houseNumber != null) {
                    addressKind = Address.AddressKind.HOUSE;
                } else {
                    addressKind = Address.AddressKind.STREET;
                }

                // Each kept hit adds one TextAddress, with the YANDEX source and the name as its
                // text, in response order.
                result.add(
                        new TextAddress(
                                streetName, houseNumber, cityName, localityName, displayName,
                                latLng, addressKind, GeocodeManager.GeocoderType.YANDEX));
            }
        } catch (JsonIOException e) {
            ErrorReporter.getInstance().reportException(e);
        }

        return result;
    }

    public ArrayList<Address> parseReverseResults(JsonElement jsonElement) {
        ArrayList<Address> result = new ArrayList<>();
        if (jsonElement == null) return result;
        try {
            JsonArray jsonArray = jsonElement.getAsJsonObject()
                    .getAsJsonObject("response")
                    .getAsJsonObject("GeoObjectCollection")
                    .getAsJsonArray("featureMember");
            // Only the first member is used. An empty array throws here, and the outer catch
            // returns an empty list.
            JsonElement featureElement = jsonArray.get(0);
            JsonObject geoObject = featureElement.getAsJsonObject()
                    .getAsJsonObject("GeoObject");
            JsonObject metaDataProperty = geoObject
                    .getAsJsonObject("metaDataProperty")
                    .getAsJsonObject("GeocoderMetaData");
            String kind = metaDataProperty.get("kind").getAsString();
            // the precision is not used, but a response without it is rejected
            metaDataProperty.get("precision").getAsString();

            String streetName = null;
            String houseNumber = null;
            String cityName = null;
            String localityName = null;
            Coordinates latLng = null;
            // Only NumberFormatException, from a bad pos value, is handled inside. A missing
            // address level throws another exception that reaches the outer catch and drops the
            // result.
            try {
                JsonObject subAdministrativeArea = metaDataProperty
                        .getAsJsonObject("AddressDetails")
                        .getAsJsonObject("Country")
                        .getAsJsonObject("AdministrativeArea")
                        .getAsJsonObject("SubAdministrativeArea");
                JsonObject locality = subAdministrativeArea.getAsJsonObject("Locality");

                if (!isLocalityKind(kind)) {
                    if (locality.has("LocalityName"))
                        cityName = locality.get("LocalityName").getAsString();
                    else if (subAdministrativeArea.has("SubAdministrativeAreaName"))
                        cityName = subAdministrativeArea.get("SubAdministrativeAreaName").getAsString();
                }

                JsonObject thoroughfare = null;
                // Unlike the search path, a direct Thoroughfare is preferred here and
                // DependentLocality is the fallback. With neither, the next read throws and the
                // result is dropped.
                if (locality.has("Thoroughfare")) {
                    thoroughfare = locality.getAsJsonObject("Thoroughfare");
                } else {
                    thoroughfare = locality
                            .getAsJsonObject("DependentLocality")
                            .getAsJsonObject("Thoroughfare");
                }
                streetName = thoroughfare.get("ThoroughfareName").getAsString();
                if (thoroughfare.has("Premise"))
                    houseNumber = thoroughfare.getAsJsonObject("Premise").get("PremiseNumber").getAsString();

                // Without a Point element the address is kept with no coordinates.
                if (geoObject.has("Point")) {
                    JsonObject point = geoObject.getAsJsonObject("Point");
                    String pos = point.get("pos").getAsString();
                    // pos holds longitude first, then latitude
                    String latlon[] = pos.split(" ");
                    latLng = new Coordinates(Double.parseDouble(latlon[1]), Double.parseDouble(latlon[0]));
                }

            } catch (NumberFormatException e) {
                // A bad pos turns the result into a POINT named by the object: the empty house
                // number is not null, but localityName is checked first. The street and city read
                // before the failure are kept.
                localityName = geoObject.get("name").getAsString();
                houseNumber = "";
            }

            Address.AddressKind addressKind;
            if (localityName != null) {
                addressKind = Address.AddressKind.POINT;
            } else if (houseNumber != null) {
                addressKind = Address.AddressKind.HOUSE;
            } else {
                addressKind = Address.AddressKind.STREET;
            }
            String displayName = featureElement.getAsJsonObject()
                    .getAsJsonObject("GeoObject")
                    .get("name")
                    .getAsString();
            result.add(new TextAddress(streetName, houseNumber, cityName, localityName, displayName, latLng, addressKind,
                    GeocodeManager.GeocoderType.YANDEX));
        } catch (Exception e) {
            ErrorReporter.getInstance().reportException(e);
        }

        return result;
    }
}
