/*
 * Reads the company's order form switches and planned time from the server configuration held by
 * ConfigProvider, with no caching here. Each switch has its own default, used when the
 * configuration lacks the key. Departure required, multiple addresses, start time and cash payment
 * default to on; every other switch defaults to off.
 */
package ru.zenrenix.taxophone.provider.order.api.storage;

import java.util.Date;

import ru.zenrenix.taxophone.provider.config.ConfigProvider;
import ru.zenrenix.taxophone.utils.TimeUtils;

/**
 * Order form settings of the company, from the server configuration.
 */
public class OrderSettings {
    /**
     * Every boolean switch goes through here, so a key that is missing always yields the default
     * given beside it.
     */
    private static boolean get(String key, boolean defaultValue) {
        return ConfigProvider.getInstance().getBoolean(key, defaultValue);
    }

    public static boolean isDepartureRequired() {
        return get("departure_required", true);
    }

    public static boolean isArrivalRequired() {
        return get("arrival_required", false);
    }

    public static boolean isStopRequired() {
        return get("stop_required", false);
    }

    public static boolean isMultiAddressEnabled() {
        return get("multi_address", true);
    }

    public static boolean isStartTimeEnabled() {
        return get("start_time_enabled", true);
    }

    public static boolean isScheduled() {
        return get("scheduled", false);
    }

    public static boolean isPaymentCard() {
        return get("payment_card", false);
    }

    public static boolean isPaymentCash() {
        return get("payment_cash", true);
    }

    public static boolean isPreorder() {
        return get("preorder", false);
    }

    public static boolean isFreeRide() {
        return get("free_ride", false);
    }

    public static boolean isBonusOrder() {
        return get("bonus_order", false);
    }

    /** The planned time the company gives for scheduled orders, or null. */
    public static Date getPlannedTime() {
        // A missing key gives null without parsing; a present value is parsed by
        // TimeUtils.parseDate.
        String time = ConfigProvider.getInstance().getString("planned_time");
        return time == null ? null : TimeUtils.parseDate(time);
    }

    public static boolean isNightTariff() {
        return get("night_tariff", false);
    }

    public static boolean isWaitingAtPoint() {
        return get("waiting_at_point", false);
    }

    public static boolean isSurchargeApplied() {
        return get("surcharge", false);
    }

    public static boolean isCashlessAllowed() {
        return get("cashless_allowed", false);
    }
}
