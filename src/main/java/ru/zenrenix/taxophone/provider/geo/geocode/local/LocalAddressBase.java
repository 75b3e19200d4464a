/*
 * Loads the bundled JSON address list into memory on first use and turns its entries into
 * addresses for the local forward and reverse geocoders. getEntries parses the raw resource once,
 * under the class lock, and caches the object list in a static field that every later call
 * returns. text and toAddress then read fields from those shared objects. Because the returned
 * list is the cache itself, a change made by one caller is seen by all the others.
 */
package ru.zenrenix.taxophone.provider.geo.geocode.local;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.address.Address;
import ru.zenrenix.taxophone.provider.address.Coordinates;
import ru.zenrenix.taxophone.provider.address.StructuredAddress;
import ru.zenrenix.taxophone.provider.geocode.GeocodeManager;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;

/**
 * The address base shipped with the app (res/raw/local_addresses.json), read once: houses,
 * streets and named points, each with city, street, house, name, kind and coordinates.
 */
final class LocalAddressBase {

    /**
     * Null until the first getEntries call. After that it holds the same list for good, even when
     * reading failed part-way, so the resource is never read a second time.
     */
    private static List<JsonObject> entries;

    private LocalAddressBase() {
    }

    static synchronized List<JsonObject> getEntries(Context context) {
        if (entries == null) {
            entries = new ArrayList<>();
            // Try-with-resources closes the reader. Reading as UTF-8 keeps the Cyrillic names
            // intact.
            try (Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.local_addresses), "UTF-8")) {
                for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                    entries.add(element.getAsJsonObject());
                }
            } catch (IOException e) {
                ErrorReporter.getInstance().reportError(e);
            }
        }
        return entries;
    }

    static String text(JsonObject entry, String key) {
        // Each entry must hold the key with a string value; for a missing key, get returns null
        // and the call throws.
        return entry.get(key).getAsString();
    }

    /**
     * As the Yandex parser does, the house number goes in the district slot, the city in the
     * house-number slot and the place name in the locality slot, which is where the address texts
     * read them.
     */
    static Address toAddress(JsonObject entry) {
        String kind = text(entry, "kind");
        // Any kind other than "house" or "point", such as "street", becomes STREET.
        Address.AddressKind addressKind = "house".equals(kind) ? Address.AddressKind.HOUSE
                : "point".equals(kind) ? Address.AddressKind.POINT : Address.AddressKind.STREET;
        Coordinates point = new Coordinates(entry.get("lat").getAsDouble(), entry.get("lon").getAsDouble());
        return new StructuredAddress(text(entry, "street"), text(entry, "house"), text(entry, "city"),
                text(entry, "name"), point, addressKind, GeocodeManager.GeocoderType.LOCAL);
    }
}
