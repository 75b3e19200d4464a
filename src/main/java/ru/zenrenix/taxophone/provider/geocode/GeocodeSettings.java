/*
 * Reads geocoding options from the ConfigProvider singleton on each call, with nothing cached, so
 * a changed configuration shows at the next read. Numbers come back as doubles and are narrowed by
 * casts, which drop any fractional part. The second arguments are the values used when the
 * configuration gives none.
 */
package ru.zenrenix.taxophone.provider.geocode;

import java.util.ArrayList;

import ru.zenrenix.taxophone.provider.config.ConfigProvider;

/**
 * Geocoder settings from the server configuration.
 */
public class GeocodeSettings {
    private static ConfigProvider config() {
        return ConfigProvider.getInstance();
    }

    /** A GeocodeManager.GeocoderType code; Yandex (0) when the server names none. */
    public static int getGeocoderTypeCode() {
        // The cast truncates: a value of 1.9 gives code 1.
        return (int) config().getDouble("geocoder_type", 0);
    }

    public static double getNearbySearchRadius() {
        return config().getDouble("nearby_search_radius", 300);
    }

    public static int getResultsLimit() {
        return (int) config().getDouble("results_limit", 10);
    }

    public static long getDoubleGisRegionId() {
        // 0 when the configuration names no region.
        return (long) config().getDouble("double_gis_region_id", 0);
    }

    public static String getDoubleGisApiKey() {
        return config().getString("double_gis_api_key");
    }

    public static String getYandexApiKey() {
        return config().getString("yandex_api_key");
    }

    public static boolean isCurrentCityFilterEnabled() {
        return config().getBoolean("current_city_filter", false);
    }

    public static String getDefaultCity() {
        return config().getString("default_city");
    }

    public static ArrayList<String> getPriorityCities() {
        return config().getStringList("priority_cities");
    }

    public static boolean isRegionShown() {
        return config().getBoolean("region_shown", false);
    }
}
