/*
 * Typed access to the crew display settings in the server configuration. Each call reads through
 * ConfigProvider, so a newly fetched config takes effect at once.
 */
package ru.zenrenix.taxophone.provider.crew.data.settings;

import ru.zenrenix.taxophone.provider.config.ConfigProvider;

/**
 * How available crews are shown, from the server configuration.
 */
public class CrewDisplaySettings {
    /**
     * Every flag defaults to true, so a configuration that lacks a key shows that part.
     */
    private static boolean get(String key) {
        return ConfigProvider.getInstance().getBoolean(key, true);
    }

    /**
     * Only a missing or JSON-null value falls back to the default; an empty string from the server
     * is used as the format.
     */
    private static String format(String key, String defaultFormat) {
        String format = ConfigProvider.getInstance().getString(key);
        return format == null ? defaultFormat : format;
    }

    public static boolean isShowCrewsEnabled() {
        return get("show_crews");
    }

    public static boolean isShowCrewsOnMapEnabled() {
        return get("show_crews_on_map");
    }

    public static String getCrewInfoFormat() {
        // CarInfo.getTitle passes the car text as argument 1 and the driver text as argument 2, so
        // this default shows only the car.
        return format("crew_info_format", "%1$s");
    }

    /** Mark, model and colour, in that order. */
    public static String getCarInfoFormat() {
        return format("car_info_format", "%1$s %2$s, %3$s");
    }

    public static String getDriverInfoFormat() {
        return format("driver_info_format", "%1$s");
    }

    public static boolean isShowDriverName() {
        return get("show_driver_name");
    }

    public static boolean isShowCarNumber() {
        return get("show_car_number");
    }

    public static boolean isShowCarModel() {
        return get("show_car_model");
    }

    public static boolean isShowCarColor() {
        return get("show_car_color");
    }

    public static boolean isShowCarPhoto() {
        return get("show_car_photo");
    }

    public static boolean isShowRating() {
        return get("show_rating");
    }

    public static boolean isFavoritesEnabled() {
        return get("favorites_enabled");
    }
}
