/*
 * Breaks free-text address input into AddressLabels and offers helpers to find, strip or take out
 * the city part. parse first looks for a city with extractCity, then splits a trailing house
 * number off with HOUSE. The city stays inside the street text, and removeCity can take it out
 * later. City names are fetched fresh from CityProvider and GeocodeSettings on every call, and a
 * regex is compiled for each known city each time.
 */
package ru.zenrenix.taxophone.provider.geocode;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.zenrenix.taxophone.provider.address.AddressLabels;
import ru.zenrenix.taxophone.provider.city.CityProvider;
import ru.zenrenix.taxophone.provider.city.models.City;

/**
 * Splits a typed address such as "Москва, Тверская 7" into city, street and house number.
 * Cities are recognised by name (the service's cities, the priority cities, the default city)
 * or by the "г." / "город" marker in front of them.
 */
public class AddressParser {

    /** The house number: the last word when it starts with a digit, maybe after "д." or "дом". */
    private static final Pattern HOUSE = Pattern.compile(
            "^(.*?)[\\s,]+(?:(?:д\\.?|дом)\\s*)?(\\d[^\\s,]*)\\s*$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    /**
     * Matches a "г." or a standalone "город" not preceded by a letter or digit, and takes
     * everything up to the next comma as the city. Example: "г. Тула, Ленина 5" gives "Тула".
     */
    private static final Pattern CITY_MARKER = Pattern.compile(
            "(?<![\\p{L}\\p{N}])(?:г\\.|город(?![\\p{L}\\p{N}]))\\s*([^,]+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    /** The city (null if none is named), the rest as the street (city included), and the house number or null. */
    public static AddressLabels parse(String query) {
        AddressLabels labels = new AddressLabels();
        // query must not be null.
        String text = query.trim();

        labels.setCity(extractCity(text));

        Matcher matcher = HOUSE.matcher(text);
        // When the part before the number is empty, as in "7" or ", 7", the whole text becomes the
        // street and no house is set. Example: "Москва, Тверская д. 7" gives the street "Москва,
        // Тверская" and the house "7".
        if (matcher.matches() && !trimSeparators(matcher.group(1)).isEmpty()) {
            labels.setStreet(trimSeparators(matcher.group(1)));
            labels.setHouse(matcher.group(2));
        } else {
            labels.setStreet(text);
        }
        return labels;
    }

    /** The city named in the query, spelled as the app knows it, or null. */
    public static String extractCity(String query) {
        if (query == null) return null;

        // Known names are tried first, in list order, so a service city wins over a priority city
        // named in the same text. Only when none matches is the text after the marker taken as it
        // stands.
        for (String city : knownCities()) {
            if (cityPattern(city).matcher(query).find()) return city;
        }

        Matcher matcher = CITY_MARKER.matcher(query);
        if (matcher.find()) {
            String city = matcher.group(1).trim();
            // The marker followed only by spaces, as in a trailing "г. ", trims to an empty string
            // and gives null.
            return city.isEmpty() ? null : city;
        }
        return null;
    }

    /** The text without the city (and its "г." marker), trimmed of the separators left over. */
    public static String removeCity(String text, String city) {
        if (text == null || TextUtils.isEmpty(city)) return text;

        Matcher matcher = cityPattern(city).matcher(text);
        if (!matcher.find()) return text;

        // Removing the city can leave doubled commas or spaces. Runs of commas collapse to one,
        // runs of spaces to one space, and trimSeparators drops them at both ends. Example:
        // removeCity("г. Москва, Тверская 7", "Москва") gives "Тверская 7".
        String rest = matcher.replaceAll("")
                .replaceAll("\\s*,(\\s*,)+", ",")
                .replaceAll("\\s{2,}", " ");
        return trimSeparators(rest);
    }

    /** The city part of a full address: its first comma-separated part, or null. */
    public static String getCityFromAddress(String fullAddress) {
        if (TextUtils.isEmpty(fullAddress)) return null;

        // The text before the first comma. Example: "Москва, Тверская 7" gives "Москва"; a first
        // part of only spaces gives null.
        String city = fullAddress.split(",")[0].trim();
        return city.isEmpty() ? null : city;
    }

    private static Pattern cityPattern(String city) {
        // Matches the city as a whole word, ignoring case, with an optional "г." or "город" in
        // front so that removeCity takes the marker away with the name. quote keeps dots and
        // hyphens in names literal.
        return Pattern.compile("(?:(?<![\\p{L}\\p{N}])(?:г\\.|город(?![\\p{L}\\p{N}]))\\s*)?(?<![\\p{L}\\p{N}])"
                + Pattern.quote(city) + "(?![\\p{L}\\p{N}])", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    private static String trimSeparators(String text) {
        // Only commas and whitespace are stripped, and only at the two ends.
        return text.replaceAll("^[\\s,]+|[\\s,]+$", "");
    }

    /**
     * The list may hold the same name more than once. extractCity stops at the first match, so a
     * repeat only costs an extra regex.
     */
    private static List<String> knownCities() {
        List<String> cities = new ArrayList<>();
        List<City> serviceCities = CityProvider.getInstance().getCities();
        if (serviceCities != null) {
            for (City city : serviceCities) cities.add(city.getName());
        }
        List<String> priorityCities = GeocodeSettings.getPriorityCities();
        if (priorityCities != null) cities.addAll(priorityCities);
        if (GeocodeSettings.getDefaultCity() != null) cities.add(GeocodeSettings.getDefaultCity());

        // empty names would match anywhere
        List<String> names = new ArrayList<>();
        for (String name : cities) {
            if (!TextUtils.isEmpty(name)) names.add(name);
        }
        return names;
    }
}
