/*
 * Searches the bundled address list by words. geocode(city, street, house) scans every cached
 * entry, skips those in another city or with another house number, and keeps those whose street
 * and name words cover each query word as a prefix. words and normalize bring both sides to one
 * form: Russian lower case, ё written as е, and street-type words dropped. So "ул. Тверская"
 * matches an entry whose street is "Тверская улица".
 */
package ru.zenrenix.taxophone.provider.geo.geocode.local;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ru.zenrenix.taxophone.provider.address.Address;
import ru.zenrenix.taxophone.provider.address.AddressLabels;

/**
 * Address search in the address base shipped with the app.
 */
public class LocalForwardGeocoder {

    /** Street-type words, left out when words are compared. */
    private static final List<String> STREET_TYPES = Arrays.asList(
            "улица", "ул", "проспект", "пр", "пр-т", "переулок", "пер", "площадь", "пл",
            "бульвар", "б-р", "шоссе", "ш", "набережная", "наб", "проезд");

    /** The city, street and house number of AddressParser.parse. */
    public static ArrayList<Address> geocode(AddressLabels labels, Context context) {
        return geocode(labels.getCity(), labels.getStreet(), labels.getHouse(), context);
    }

    /**
     * The entries whose street or name has a word starting with each word of street; in the city
     * and with the house number when these are given.
     */
    public static ArrayList<Address> geocode(String city, String street, String house, Context context) {
        ArrayList<Address> result = new ArrayList<>();
        List<String> queryWords = words(street);
        // A query with no street words (null, blank or only street types) returns nothing, rather
        // than the whole base.
        if (queryWords.isEmpty()) return result;

        for (JsonObject entry : LocalAddressBase.getEntries(context)) {
            // Cities compare as whole normalized names, so "москва" matches "Москва" but "моск"
            // matches nothing.
            if (!TextUtils.isEmpty(city) && !normalize(city).equals(normalize(LocalAddressBase.text(entry, "city")))) continue;
            // House numbers compare exactly, ignoring case only: "7a" matches "7A", but "7" does
            // not match "7к1".
            if (!TextUtils.isEmpty(house) && !house.equalsIgnoreCase(LocalAddressBase.text(entry, "house"))) continue;

            // Street and name are joined, so one query may mix words of both. Example: the query
            // "нов арб" gives [нов, арб], and both are prefixes of [новый, арбат].
            List<String> entryWords = words(LocalAddressBase.text(entry, "street") + " " + LocalAddressBase.text(entry, "name"));
            if (startsAll(queryWords, entryWords)) result.add(LocalAddressBase.toAddress(entry));
        }
        return result;
    }

    /**
     * True when every query word is a prefix of at least one entry word. Word order and repeats do
     * not matter, and an empty query list gives true.
     */
    private static boolean startsAll(List<String> queryWords, List<String> entryWords) {
        for (String queryWord : queryWords) {
            boolean found = false;
            for (String entryWord : entryWords) {
                if (entryWord.startsWith(queryWord)) {
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    private static String normalize(String text) {
        return text.toLowerCase(new Locale("ru")).replace('ё', 'е').trim();
    }

    /** Lower-case words without punctuation and street types: "ул. Новый Арбат" gives [новый, арбат]. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        if (text == null) return words;
        // Splits on runs of characters that are not letters, digits or hyphens, so "пр-т" stays
        // one word and is then dropped as a street type.
        for (String word : normalize(text).split("[^\\p{L}\\p{N}-]+")) {
            if (!word.isEmpty() && !STREET_TYPES.contains(word)) words.add(word);
        }
        return words;
    }
}
