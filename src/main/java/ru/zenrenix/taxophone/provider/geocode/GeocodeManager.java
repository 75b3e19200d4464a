/*
 * Central geocoding entry point: a lazily created singleton that reads the geocoder type code from
 * GeocodeSettings once, when it is constructed. search sends forward queries and loadNearby sends
 * reverse lookups to one backend or a pair of backends. Single-source searches call their backend,
 * optionally filter by current city, and sort by relevance; the ZenreNix search also filters by
 * kind and trims to the results limit. "Then" modes ask Yandex only when the first source yields
 * an empty list, while "And" modes always query both and merge. search passes every result through
 * GeocodeFilters.filterByMode, and nearby results are sorted by distance from the point.
 */
package ru.zenrenix.taxophone.provider.geocode;

import java.util.ArrayList;

import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.address.Address;
import ru.zenrenix.taxophone.provider.address.Address.AddressKind;
import ru.zenrenix.taxophone.provider.address.AddressLabels;
import ru.zenrenix.taxophone.provider.address.AddressLines;
import ru.zenrenix.taxophone.provider.address.Coordinates;
import ru.zenrenix.taxophone.provider.geo.geocode.doublegis.DoubleGisForwardGeocoder;
import ru.zenrenix.taxophone.provider.geo.geocode.doublegis.DoubleGisReverseGeocoder;
import ru.zenrenix.taxophone.provider.geo.geocode.local.LocalForwardGeocoder;
import ru.zenrenix.taxophone.provider.geo.geocode.local.LocalReverseGeocoder;
import ru.zenrenix.taxophone.provider.geo.geocode.server.ServerForwardGeocoder;
import ru.zenrenix.taxophone.provider.geo.geocode.server.ServerReverseGeocoder;
import ru.zenrenix.taxophone.provider.yandex.geocoder.ForwardGeocoder;
import ru.zenrenix.taxophone.provider.yandex.geocoder.ReverseGeocoder;
import ru.zenrenix.taxophone.provider.location.LocationProvider;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.view.view.address.AddressMode;

public class GeocodeManager {

    /**
     * Maps the integer codes kept in settings to backend strategies. Each code must stay unique,
     * because fromCode returns the first value that matches.
     */
    public enum GeocoderType {
        UNKNOWN(-1),
        YANDEX(0),
        LOCAL(1),
        TAXI_MASTER(2),
        LOCAL_THEN_YANDEX(3),
        TAXI_MASTER_THEN_YANDEX(4),
        LOCAL_AND_YANDEX(5),
        TAXI_MASTER_AND_YANDEX(6),
        DOUBLE_GIS(7),
        GOOGLE(8);

        private final int code;

        GeocoderType(int code) {
            this.code = code;
        }

        /**
         * Scans values() in declaration order. Any code without a match, for example 9, gives
         * UNKNOWN, and search and loadNearby treat UNKNOWN through their default branches.
         */
        public static GeocoderType fromCode(int code) {
            for (GeocoderType value : GeocoderType.values()) {
                if (value.getCode() == code) {
                    return value;
                }
            }

            return UNKNOWN;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Created on the first getInstance call and reused after that. geocoderType is read only in
     * the constructor, so a later change to the stored code does not reach an existing instance.
     */
    private static GeocodeManager instance;
    private GeocoderType geocoderType;

    private GeocodeManager() {
        geocoderType = GeocoderType.fromCode(GeocodeSettings.getGeocoderTypeCode());
        // Logs the chosen type once, at construction.
        ErrorReporter.getInstance().log(this.getClass(), "\u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d \u0442\u0438\u043f \u0433\u0435\u043e\u043a\u043e\u0434\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f " + geocoderType);
    }

    public static GeocodeManager getInstance() {
        if (instance == null)
            instance = new GeocodeManager();
        return instance;
    }

    /**
     * addressLines, when non-null, carries structured title, subtitle and details that several
     * backends use in place of the free-text query. The TAXI_MASTER values route to the ZenreNix
     * searches.
     */
    public ArrayList<Address> search(String query, AddressLines addressLines, AddressMode mode) {
        ArrayList<Address> addresses;

        switch (getGeocoderType()) {
            case YANDEX:
                addresses = searchYandex(query, addressLines);
                break;
            case LOCAL:
                addresses = searchLocal(query, addressLines);
                break;
            case TAXI_MASTER:
                addresses = searchZenreNix(query, addressLines);
                break;
            case LOCAL_THEN_YANDEX:
                addresses = searchLocalThenYandex(query, addressLines);
                break;
            case TAXI_MASTER_THEN_YANDEX:
                addresses = searchZenreNixThenYandex(query, addressLines);
                break;
            case LOCAL_AND_YANDEX:
                addresses = searchLocalAndYandex(query, addressLines);
                break;
            case TAXI_MASTER_AND_YANDEX:
                addresses = searchZenreNixAndYandex(query, addressLines);
                break;
            case DOUBLE_GIS:
                addresses = searchDoubleGis(query, addressLines);
                break;
            case GOOGLE:
                addresses = searchGoogle(query, addressLines);
                break;
            default:
                // An unknown type yields an empty list. filterByMode still runs on it and returns
                // it empty.
                addresses = new ArrayList<>();
                break;
        }

        // Runs for every type, so the title and recognition rules apply after backend-specific
        // filtering and sorting. It also drops the ZenreNix limit step's ordering guarantee only
        // by removal, never by reordering.
        return GeocodeFilters.filterByMode(addresses, mode);
    }


    /**
     * The radius is read once and passed to every backend except Yandex, whose reverse geocoder
     * takes only the point. Unlike search, this path applies no mode filter.
     */
    public ArrayList<Address> loadNearby(Coordinates point) {
        double nearbySearchRadius = GeocodeSettings.getNearbySearchRadius();

        switch (getGeocoderType()) {
            case YANDEX:
                return loadNearbyYandex(point);
            case LOCAL:
                return loadNearbyLocal(point, nearbySearchRadius);
            case TAXI_MASTER:
                return loadNearbyZenreNix(point, nearbySearchRadius);
            case LOCAL_THEN_YANDEX:
                return loadNearbyLocalThenYandex(point, nearbySearchRadius);
            case TAXI_MASTER_THEN_YANDEX:
                return loadNearbyZenreNixThenYandex(point, nearbySearchRadius);
            case LOCAL_AND_YANDEX:
                return loadNearbyLocalAndYandex(point, nearbySearchRadius);
            case TAXI_MASTER_AND_YANDEX:
                return loadNearbyZenreNixAndYandex(point, nearbySearchRadius);
            case DOUBLE_GIS:
                return loadNearbyDoubleGis(point, nearbySearchRadius);
            case GOOGLE:
                return loadNearbyGoogle(point, nearbySearchRadius);
            default:
                return new ArrayList<>();
        }
    }

    public GeocoderType getGeocoderType() {
        return geocoderType;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ПОИСК СТРОК В ОТДЕЛЬНЫХ ПОИСКОВИКАХ
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // ПОИСК СТРОК В 2gis ПОИСКОВИКЕ
    private ArrayList<Address> searchDoubleGis(String query, AddressLines addressLines) {

        // Sends the query with the configured region id, a fixed list of response fields, the
        // results limit and the 2GIS API key. The numeric settings are passed as strings.
        ArrayList<Address> addresses = DoubleGisForwardGeocoder.geocode(query,
                String.valueOf(GeocodeSettings.getDoubleGisRegionId()),
                "items.address,items.adm_div,items.geometry.selection",
                String.valueOf(GeocodeSettings.getResultsLimit()),
                GeocodeSettings.getDoubleGisApiKey());

        // фильтрация по текущему городу
        if (GeocodeSettings.isCurrentCityFilterEnabled())
            addresses = GeocodeFilters.filterByCurrentCity(addresses);

        // сортировка по релевантности
        return GeocodeFilters.sortByRelevance(addresses, query);
    }

    // ПОИСК СТРОК В GOOGLE ПОИСКОВИКЕ
    private ArrayList<Address> searchGoogle(String query, AddressLines addressLines) {
        ArrayList<Address> addresses;

        // A null query returns null here, before any parsing.
        if (query == null) return null;

        // разбиение строки на составные части адреса
        AddressLabels addressLabels = AddressParser.parse(query);

        // This uses the same server geocoder as searchZenreNix; only the three boolean flags
        // differ. The parsed labels are passed in the order street, house, city.
        addresses = ServerForwardGeocoder.geocode(addressLabels.getStreet(),
                addressLabels.getHouse(),
                addressLabels.getCity(),
                String.valueOf(GeocodeSettings.getResultsLimit()),
                true,
                false,
                false);

        // фильтрация по текущему городу
        if (GeocodeSettings.isCurrentCityFilterEnabled())
            addresses = GeocodeFilters.filterByCurrentCity(addresses);

        // сортировка по релевантности
        return GeocodeFilters.sortByRelevance(addresses, query);
    }

    // ПОИСК СТРОК В YANDEX ПОИСКОВИКЕ
    private ArrayList<Address> searchYandex(String query, AddressLines addressLines) {
        // The city hint sent to Yandex is the located city name when LocationProvider has one, and
        // otherwise the default city from settings.
        String city = LocationProvider.getInstance().getCityName() != null ? LocationProvider.getInstance().getCityName() :  GeocodeSettings.getDefaultCity();

        // With addressLines the request text is the title, plus a space and the subtitle when
        // present. For example, title "Lenina" and subtitle "5" send "Lenina 5". Without
        // addressLines the raw query is sent.
        ArrayList<Address> addresses = addressLines != null
                ? ForwardGeocoder.geocode((addressLines.getTitle() + (addressLines.getSubtitle() != null ? " " + addressLines.getSubtitle() : "")),
                    city,
                    GeocodeSettings.getYandexApiKey())
                : ForwardGeocoder.geocode(query, city, GeocodeSettings.getYandexApiKey());

        // The details line is treated as a city name, and results whose parsed city differs,
        // ignoring case, are dropped.
        if (addressLines != null) {
            if (addressLines.getDetails() != null)
                addresses = GeocodeFilters.filterByCity(addresses, addressLines.getDetails());
        }

        // фильтрация по текущему городу (если необходимо)
        if (GeocodeSettings.isCurrentCityFilterEnabled())
            addresses = GeocodeFilters.filterByCurrentCity(addresses);

        // сортировка по релевантности
        return GeocodeFilters.sortByRelevance(addresses, query);
    }

    // ПОИСК СТРОК В ЛОКАЛЬНОЙ БАЗЕ
    private ArrayList<Address> searchLocal(String query, AddressLines addressLines) {
        ArrayList<Address> addresses;

        // Structured input is passed in the order details, title, subtitle. Free text is parsed
        // into labels first.
        if (addressLines != null)
            addresses = LocalForwardGeocoder.geocode(addressLines.getDetails(),
                    addressLines.getTitle(),
                    addressLines.getSubtitle(),
                    TaxophoneApplication.getAppContext());
        else {
            // разбиение строки на составные части адреса
            AddressLabels addressLabels = AddressParser.parse(query);

            // The city is removed from the street label before lookup, so the parsed
            // city text is not matched a second time.
            addressLabels.setStreet(AddressParser.removeCity(addressLabels.getStreet(), addressLabels.getCity()));

            // The lookup runs on the adjusted labels, whose street no longer contains the city.
            addresses = LocalForwardGeocoder.geocode(addressLabels, TaxophoneApplication.getAppContext());
        }

        // фильтрация по текущему городу
        if (GeocodeSettings.isCurrentCityFilterEnabled())
            addresses = GeocodeFilters.filterByCurrentCity(addresses);

        // сортировка по релевантности
        return GeocodeFilters.sortByRelevance(addresses, query);
    }

    // ПОИСК СТРОК В TAXI MASTER ПОИСКОВИКЕ
    private ArrayList<Address> searchZenreNix(String query, AddressLines addressLines) {
        ArrayList<Address> addresses;

        // For example, a limit of 5 asks the server for 50. After kind filtering, city filtering
        // and relevance sorting, limitResults cuts the list back to 5.
        String maxCount = String.valueOf(GeocodeSettings.getResultsLimit() * 10); // запрашиваем в 10 раз больше адресов, чем будет показано

        if (addressLines != null) {
            // Title, subtitle and details fill the street, house and city slots, and missing parts
            // are sent as empty strings. Only HOUSE results, plus kind-less ones, are kept
            // afterwards.
            addresses = ServerForwardGeocoder.geocode(
                    addressLines.getTitle(),
                    (addressLines.getSubtitle() != null ? addressLines.getSubtitle() : ""),
                    (addressLines.getDetails() != null ? addressLines.getDetails() : ""),
                    maxCount,
                    false,
                    true,
                    true);
            addresses = GeocodeFilters.filterByType(addresses, AddressKind.HOUSE);
        } else {
            // For free text, the city is extracted, removed from the query, and sent in the city
            // slot with an empty house. The last flag is false here, while the structured call
            // passes true.
            String city = AddressParser.extractCity(query);
            String queryWithoutCity = AddressParser.removeCity(query, city);

            addresses = ServerForwardGeocoder.geocode(queryWithoutCity, "", city, maxCount, false, true, false);
            // Фильтруем результаты, оставляя только объекты(POINT) и/или улицы(STREET), в случае, когда в запросе номер дома отсутствует
            AddressLabels addressLabelsSplit = AddressParser.parse(query);
            // A null house label means the query has no house number. Only points and streets
            // are kept then, again plus results with a null kind.
            if (addressLabelsSplit.getHouse() == null)
                addresses = GeocodeFilters.filterByType(addresses, AddressKind.POINT, AddressKind.STREET);
        }

        // фильтрация по текущему городу
        if (GeocodeSettings.isCurrentCityFilterEnabled()) addresses = GeocodeFilters.filterByCurrentCity(addresses);

        // сортировка по релевантности
        addresses = GeocodeFilters.sortByRelevance(addresses, query);

        // выбираем первые N адресов
        addresses = GeocodeFilters.limitResults(addresses);

        // Unlike the other single-source searches, this result is already capped at the results
        // limit.
        return addresses;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ПОИСК ОТДЕЛЬНЫХ АДРЕСОВ ПО ГЕОЛОКАЦИИ
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private ArrayList<Address> loadNearbyDoubleGis(Coordinates point, double nearbySearchRadius) {
        // The point goes to 2GIS as "longitude,latitude", with longitude first. It is sent
        // together with the radius, the same field list as the forward search, a fixed list of
        // object types, a fixed "1" argument and the API key.
        ArrayList<Address> addresses = DoubleGisReverseGeocoder.reverseGeocode(point.getLongitude() + "," + point.getLatitude(),
                nearbySearchRadius,
                "items.address,items.adm_div,items.geometry.selection",
                "attraction,building,poi,street,gate,parking",
                "1",
                GeocodeSettings.getDoubleGisApiKey());

        return GeocodeFilters.sortByDistance(point, addresses);
    }

    private ArrayList<Address> loadNearbyYandex(Coordinates point) {
        // Yandex reverse lookup uses only the point and ignores the configured radius.
        ArrayList<Address> addresses = ReverseGeocoder.reverseGeocode(point);
        return GeocodeFilters.sortByDistance(point, addresses);
    }

    private ArrayList<Address> loadNearbyLocal(Coordinates point, double nearbySearchRadius) {
        ArrayList<Address> addresses = LocalReverseGeocoder.reverseGeocode(point, nearbySearchRadius, TaxophoneApplication.getAppContext());
        return GeocodeFilters.sortByDistance(point, addresses);
    }

    private ArrayList<Address> loadNearbyZenreNix(Coordinates point, double nearbySearchRadius) {
        // Uses the same server reverse geocoder as loadNearbyGoogle, with the two flags swapped:
        // false, true here and true, false there.
        ArrayList<Address> addresses = ServerReverseGeocoder.reverseGeocode(point, nearbySearchRadius, false, true);
        return GeocodeFilters.sortByDistance(point, addresses);
    }

    private ArrayList<Address> loadNearbyGoogle(Coordinates point, double nearbySearchRadius) {
        ArrayList<Address> addresses = ServerReverseGeocoder.reverseGeocode(point, nearbySearchRadius, true, false);
        return GeocodeFilters.sortByDistance(point, addresses);
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // СНАЧАЛА ОДИН ИСТОЧНИК, ПРИ ПУСТОМ РЕЗУЛЬТАТЕ ДРУГОЙ
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private ArrayList<Address> loadNearbyLocalThenYandex(Coordinates point, double nearbySearchRadius) {
        // Ищем по локальной базе
        ArrayList<Address> localAddresses = loadNearbyLocal(point, nearbySearchRadius);

        // если локально ничего не нашли, ищем в яндексе
        if (localAddresses.isEmpty()) {
            // Yandex results are appended to the empty local list. Because loadNearbyLocal already
            // sorted by distance, the final sort matters only for this fallback case.
            ArrayList<Address> ymAddresses = loadNearbyYandex(point);
            localAddresses.addAll(ymAddresses);
        }

        return GeocodeFilters.sortByDistance(point, localAddresses);
    }

    /**
     * searchLocal already applies the current-city filter when it is enabled. The check runs again
     * here before emptiness is tested, so local results that all belong to other cities are
     * removed and trigger the Yandex fallback.
     */
    private ArrayList<Address> searchLocalThenYandex(String query, AddressLines addressLines) {
        ArrayList<Address> addresses;

        // Поиск которая сначала проверяет локальную БД, если не находит в ней ничего, то идет в поисковик
        addresses = searchLocal(query, addressLines);

        // фильтрация по текущему городу
        if (GeocodeSettings.isCurrentCityFilterEnabled())
            addresses = GeocodeFilters.filterByCurrentCity(addresses);

        if (addresses.isEmpty()) {
            // Если локальная БД ничего не нашла, то идет в интернет-поисковик.
            ArrayList<Address> addressesY = searchYandex(query, addressLines);

            // фильтрация по текущему городу (если необходимо)
            if (GeocodeSettings.isCurrentCityFilterEnabled())
                addressesY = GeocodeFilters.filterByCurrentCity(addressesY);

            // After the merge, the whole list is re-sorted by relevance with the original query.
            addresses.addAll(addressesY);
        }

        // сортировка по релевантности
        return GeocodeFilters.sortByRelevance(addresses, query);
    }

    /**
     * Yandex is queried only when the server returns no nearby addresses at all within the radius.
     */
    private ArrayList<Address> loadNearbyZenreNixThenYandex(Coordinates point, double nearbySearchRadius) {
        // Ищем по внутренней базе ZenreNix
        ArrayList<Address> tmAddresses = loadNearbyZenreNix(point, nearbySearchRadius);

        // если в ZenreNix ничего не нашли, ищем в яндексе
        if (tmAddresses.isEmpty()) {
            ArrayList<Address> ymAddresses = loadNearbyYandex(point);
            tmAddresses.addAll(ymAddresses);
        }

        return GeocodeFilters.sortByDistance(point, tmAddresses);
    }

    // ПОИСК ЛИБО В TAXI MASTER, ЛИБО В YANDEX ПОИСКОВИКЕ
    private ArrayList<Address> searchZenreNixThenYandex(String query, AddressLines addressLines) {
        ArrayList<Address> addresses;

        // Поиск по внутренней базе ZenreNix
        addresses = searchZenreNix(query, addressLines);

        // фильтрация по текущему городу
        if (GeocodeSettings.isCurrentCityFilterEnabled())
            addresses = GeocodeFilters.filterByCurrentCity(addresses);

        // searchZenreNix has already trimmed its results to the limit, so the fallback runs only
        // when none survive. A null list skips the fallback.
        if (addresses != null && addresses.isEmpty()) {
             // Если в ZenreNix ничего не нашли, идем в интернет-поисковик.
            ArrayList<Address> addressesY = searchYandex(query, addressLines);

            // фильтрация по текущему городу (если необходимо)
            if (GeocodeSettings.isCurrentCityFilterEnabled())
                addressesY = GeocodeFilters.filterByCurrentCity(addressesY);

            // The appended Yandex results are not trimmed again, so the merged list can be longer
            // than the results limit.
            addresses.addAll(addressesY);
        }

        // сортировка по релевантности
        return GeocodeFilters.sortByRelevance(addresses, query);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ВСЕГДА ДЕРГАЕМ ВСЕ
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // ПОИСК РЯДОМ В ЛОКАЛЬНОЙ БАЗЕ + ПОИСК В YANDEX НЕЗАВИСИМО
    private ArrayList<Address> loadNearbyLocalAndYandex(Coordinates point, double nearbySearchRadius) {
        // Both sources are always queried. The Yandex points are appended to the local list and
        // the whole list is re-sorted by distance, so an address found by both sources appears
        // twice.
        ArrayList<Address> localAddresses = loadNearbyLocal(point, nearbySearchRadius);
        ArrayList<Address> ymAddresses = loadNearbyYandex(point);

        localAddresses.addAll(ymAddresses);
        return GeocodeFilters.sortByDistance(point, localAddresses);
    }

    private ArrayList<Address> searchLocalAndYandex(String query, AddressLines addressLines) {
        // Each search applies its own filtering and sorting first. The current-city filter and
        // relevance sort then run once more over the combined list.
        ArrayList<Address> addressesLocal = searchLocal(query, addressLines);
        ArrayList<Address> addressesY = searchYandex(query, addressLines);

        addressesLocal.addAll(addressesY);

        // фильтрация по текущему городу
        if (GeocodeSettings.isCurrentCityFilterEnabled())
            addressesLocal = GeocodeFilters.filterByCurrentCity(addressesLocal);

        // сортировка по релевантности
        return GeocodeFilters.sortByRelevance(addressesLocal, query);
    }

    private ArrayList<Address> loadNearbyZenreNixAndYandex(Coordinates point, double nearbySearchRadius) {
        // Ищем рядом всегда и в ZenreNix и в Yandex
        ArrayList<Address> tmAddresses = loadNearbyZenreNix(point, nearbySearchRadius);
        // Yandex is queried even when the server already returned addresses. Both lists are merged
        // and then ordered purely by distance.
        ArrayList<Address> ymAddresses = loadNearbyYandex(point);

        tmAddresses.addAll(ymAddresses);
        return GeocodeFilters.sortByDistance(point, tmAddresses);
    }

    // ПОИСК И В TAXI MASTER, И В YANDEX ПОИСКОВИКЕ
    private ArrayList<Address> searchZenreNixAndYandex(String query, AddressLines addressLines) {

        // Поиск по внутренней базе ZenreNix
        ArrayList<Address> addressesTm = searchZenreNix(query, addressLines);

         // всегда идем в Yandex
        ArrayList<Address> addressesY = searchYandex(query, addressLines);

        // The Yandex list is appended only to a non-null ZenreNix list. The ZenreNix part is
        // capped at the results limit, while the Yandex part is not.
        if (addressesTm != null)
            addressesTm.addAll(addressesY);

        // фильтрация по текущему городу (если необходимо)
        if (GeocodeSettings.isCurrentCityFilterEnabled())
            addressesTm = GeocodeFilters.filterByCurrentCity(addressesTm);

        // сортировка по релевантности
        return GeocodeFilters.sortByRelevance(addressesTm, query);
    }
}
