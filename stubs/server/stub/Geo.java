/*
 * Answers every lookup from the seed address table alone. A text search keeps the entries that
 * contain each query word: numbers must match exactly, other words only as prefixes, and street
 * words such as ул are dropped. A point lookup keeps the entries within a fixed radius. The real
 * geocoders search their full maps, so a place missing from the seed is never found here.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the address services the app asks (the Yandex geocoder 1.x, the 2GIS catalogue 3.0
 * and the taxi service's own geocoder): distances and text matching over the seed address table,
 * rendered in each service's JSON shape.
 */
class Geo {
    private static final List<String> STREET_WORDS = Arrays.asList("улица", "ул", "проспект", "пр", "переулок", "пер");
    private final List<JsonObject> table = new ArrayList<>();
    private final JsonArray cities;

    Geo(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("addresses")) {
            table.add(e.getAsJsonObject());
        }
        cities = seed.getAsJsonArray("cities");
    }

    /** Great-circle distance in metres. */
    static double dist(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static List<String> tokens(String text) {
        List<String> out = new ArrayList<>();
        if (text == null) {
            return out;
        }
        for (String t : text.toLowerCase().replace('ё', 'е').split("[^\\p{L}\\p{N}]+")) {
            if (!t.isEmpty() && !STREET_WORDS.contains(t)) {
                out.add(t);
            }
        }
        return out;
    }

    /** The seed city within the service radius nearest to the point, or null. */
    JsonObject cityNear(double lat, double lon, double radiusKm) {
        JsonObject best = null;
        double bestDist = radiusKm * 1000;
        for (JsonElement e : cities) {
            JsonObject c = e.getAsJsonObject();
            double d = dist(lat, lon, c.get("lat").getAsDouble(), c.get("lon").getAsDouble());
            if (d <= bestDist) {
                best = c;
                bestDist = d;
            }
        }
        return best;
    }

    private static String kind(JsonObject a) {
        return StubServer.str(a, "kind");
    }

    static String display(JsonObject a) {
        switch (kind(a)) {
            case "house":
                return StubServer.str(a, "street") + ", " + StubServer.str(a, "house");
            case "street":
                return StubServer.str(a, "street");
            default:
                return StubServer.str(a, "name");
        }
    }

    private static double lat(JsonObject a) {
        return a.get("lat").getAsDouble();
    }

    private static double lon(JsonObject a) {
        return a.get("lon").getAsDouble();
    }

    /**
     * Entries matching every word of the query: a number must equal a word, any other word must
     * start one. Entries of the city named by bias come first; houses lead when a number was asked.
     */
    List<JsonObject> search(String query, String bias) {
        List<String> q = tokens(query);
        List<JsonObject> out = new ArrayList<>();
        if (q.isEmpty()) {
            return out;
        }
        boolean number = false;
        for (String t : q) {
            number |= t.matches("\\d+");
        }
        for (JsonObject a : table) {
            List<String> words = tokens(String.join(" ", StubServer.str(a, "city"), StubServer.str(a, "region"), StubServer.str(a, "district"),
                    StubServer.str(a, "street"), StubServer.str(a, "house"), StubServer.str(a, "name")));
            boolean all = true;
            for (String t : q) {
                boolean hit = false;
                for (String w : words) {
                    hit |= t.matches("\\d+") ? w.equals(t) : w.startsWith(t);
                }
                all &= hit;
            }
            if (all) {
                out.add(a);
            }
        }
        List<String> order = number ? Arrays.asList("house", "street", "point") : Arrays.asList("street", "point", "house");
        String b = bias == null ? "" : bias.toLowerCase();
        out.sort(Comparator.comparing((JsonObject a) -> !StubServer.str(a, "city").toLowerCase().equals(b))
                .thenComparing(a -> order.indexOf(kind(a))));
        return out;
    }

    /** Entries within radius metres, nearest first. */
    List<JsonObject> near(double lat, double lon, double radius) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : table) {
            if (dist(lat, lon, lat(a), lon(a)) <= radius) {
                out.add(a);
            }
        }
        out.sort(Comparator.comparingDouble(a -> dist(lat, lon, lat(a), lon(a))));
        return out;
    }

    private static int limit(String value, int fallback) {
        try {
            return Math.max(1, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- Yandex geocoder 1.x: geocode = text, or "lon,lat" for the reverse lookup ----

    JsonObject yandex(Map<String, String> q) {
        String text = q.getOrDefault("geocode", "");
        int limit = limit(q.get("results"), 10);
        List<JsonObject> found;
        if (text.matches("\\s*-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?\\s*")) {
            String[] p = text.split(",");
            double lon = Double.parseDouble(p[0].trim()), lat = Double.parseDouble(p[1].trim());
            // Reverse lookup answers only seed houses and streets within 1000 m of the point, with
            // houses first and each group nearest first; Yandex also returns the district,
            // locality, province and country that contain the point.
            found = near(lat, lon, 1000);
            found.removeIf(a -> kind(a).equals("point"));
            found.sort(Comparator.comparing(a -> !kind(a).equals("house")));
        } else {
            found = search(text, q.get("region"));
        }
        JsonArray members = new JsonArray();
        for (JsonObject a : found.subList(0, Math.min(limit, found.size()))) {
            JsonObject m = new JsonObject();
            m.add("GeoObject", yandexObject(a));
            members.add(m);
        }
        // The collection holds only featureMember, while Yandex's answer also has a
        // GeocoderResponseMetaData block with the request and the found count.
        return wrap("response", wrap("GeoObjectCollection", wrap("featureMember", members)));
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject yandexObject(JsonObject a) {
        String kind = kind(a);
        JsonObject locality = new JsonObject();
        locality.addProperty("LocalityName", StubServer.str(a, "city"));
        if (!kind.equals("point")) {
            JsonObject street = new JsonObject();
            street.addProperty("ThoroughfareName", StubServer.str(a, "street"));
            if (kind.equals("house")) {
                JsonObject premise = new JsonObject();
                premise.addProperty("PremiseNumber", StubServer.str(a, "house"));
                street.add("Premise", premise);
            }
            locality.add("Thoroughfare", street);
        } else {
            // A place (metro, railway, airport) has no street: that level holds only its name.
            locality.add("Thoroughfare", wrap("Premise", wrap("PremiseName", new JsonPrimitive(StubServer.str(a, "name")))));
        }
        JsonObject sub = new JsonObject();
        sub.addProperty("SubAdministrativeAreaName", StubServer.str(a, "city"));
        sub.add("Locality", locality);
        JsonObject meta = new JsonObject();
        meta.addProperty("kind", kind.equals("point") ? StubServer.str(a, "yandex_kind") : kind);
        meta.addProperty("precision", kind.equals("house") ? "exact" : kind.equals("street") ? "street" : "other");
        meta.add("AddressDetails", wrap("Country", wrap("AdministrativeArea", wrap("SubAdministrativeArea", sub))));
        JsonObject point = new JsonObject();
        point.addProperty("pos", lon(a) + " " + lat(a));
        JsonObject geo = new JsonObject();
        geo.add("metaDataProperty", wrap("GeocoderMetaData", meta));
        geo.addProperty("name", display(a));
        geo.add("Point", point);
        return geo;
    }

    // ---- 2GIS catalogue 3.0 items/geocode: q = text, or point = "lon,lat" with radius ----

    JsonObject dgis(Map<String, String> q) {
        List<JsonObject> found;
        String fields = q.getOrDefault("fields", "");
        if (q.containsKey("point")) {
            String[] p = q.get("point").split(",");
            double radius = q.containsKey("radius") ? Double.parseDouble(q.get("radius")) : 250;
            found = near(Double.parseDouble(p[1]), Double.parseDouble(p[0]), radius);
        } else {
            String city = null;
            for (JsonElement e : cities) {
                if (e.getAsJsonObject().get("dgis_region_id").getAsString().equals(q.get("region_id"))) {
                    city = e.getAsJsonObject().get("name").getAsString();
                }
            }
            found = search(q.get("q"), city);
            String only = city;
            if (only != null) {
                found.removeIf(a -> !StubServer.str(a, "city").equals(only));
            }
        }
        if (q.containsKey("type")) {
            List<String> types = Arrays.asList(q.get("type").split(","));
            found.removeIf(a -> !types.contains(dgisType(a)));
        }
        JsonObject out = new JsonObject();
        // When nothing is found the answer is an empty object, and no answer carries a meta block;
        // 2GIS always sends meta and reports an empty search there as code 404.
        if (found.isEmpty()) {
            return out;
        }
        JsonArray items = new JsonArray();
        for (JsonObject a : found.subList(0, Math.min(limit(q.get("page_size"), 10), found.size()))) {
            JsonObject item = new JsonObject();
            item.addProperty("type", dgisType(a));
            item.addProperty("name", display(a));
            if (fields.contains("items.address")) {
                JsonArray components = new JsonArray();
                if (kind(a).equals("house")) {
                    JsonObject c = new JsonObject();
                    c.addProperty("type", "street_number");
                    c.addProperty("street", StubServer.str(a, "street"));
                    c.addProperty("number", StubServer.str(a, "house"));
                    components.add(c);
                }
                item.add("address", wrap("components", components));
            }
            if (fields.contains("items.adm_div")) {
                JsonArray adm = new JsonArray();
                for (String[] d : new String[][]{{"region", StubServer.str(a, "region")}, {"city", StubServer.str(a, "city")}}) {
                    JsonObject o = new JsonObject();
                    o.addProperty("type", d[0]);
                    o.addProperty("name", d[1]);
                    adm.add(o);
                }
                item.add("adm_div", adm);
            }
            if (fields.contains("items.geometry")) {
                JsonObject g = new JsonObject();
                g.addProperty("selection", "POINT(" + lon(a) + " " + lat(a) + ")");
                item.add("geometry", g);
            }
            items.add(item);
        }
        out.add("result", wrap("items", items));
        return out;
    }

    private static String dgisType(JsonObject a) {
        return kind(a).equals("house") ? "building" : kind(a).equals("street") ? "street" : "attraction";
    }

    // ---- the taxi service's own geocoder: flat address objects ----

    static JsonObject flat(JsonObject a, boolean google) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"street", "house", "city", "region", "kind"}) {
            o.addProperty(k, StubServer.str(a, k));
        }
        o.addProperty("name", display(a));
        o.addProperty("lat", lat(a));
        o.addProperty("lon", lon(a));
        o.addProperty("source", google ? "GOOGLE" : "TAXI_MASTER");
        return o;
    }

    JsonArray serverSearch(String text, String city, boolean strict, int limit, boolean google) {
        JsonArray out = new JsonArray();
        List<JsonObject> found = search(text + " " + city, city);
        found.removeIf(a -> strict && !kind(a).equals("house"));
        found.sort(Comparator.comparing(a -> Arrays.asList("house", "street", "point").indexOf(kind(a))));
        for (JsonObject a : found.subList(0, Math.min(limit, found.size()))) {
            out.add(flat(a, google));
        }
        return out;
    }

    JsonArray serverNearby(double lat, double lon, double radius, boolean google) {
        JsonArray out = new JsonArray();
        for (JsonObject a : near(lat, lon, radius)) {
            out.add(flat(a, google));
        }
        return out;
    }
}
