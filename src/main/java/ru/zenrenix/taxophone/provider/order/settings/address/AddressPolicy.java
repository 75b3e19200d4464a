/*
 * Reads from the server configuration which geocoder results the company accepts as order
 * addresses. Each call asks ConfigProvider again, so a changed configuration takes effect at once.
 * Checking arrival addresses and empty titles are off by default; unrecognized pickup and arrival
 * are allowed by default.
 */
package ru.zenrenix.taxophone.provider.order.settings.address;

import ru.zenrenix.taxophone.provider.config.ConfigProvider;

/**
 * Which geocoder results the company accepts as order addresses.
 */
public class AddressPolicy {
    public static boolean isArrivalAddressChecked() {
        return ConfigProvider.getInstance().getBoolean("arrival_address_checked", false);
    }

    public static boolean isUnrecognizedPickupAllowed() {
        return ConfigProvider.getInstance().getBoolean("unrecognized_pickup_allowed", true);
    }

    public static boolean isUnrecognizedArrivalAllowed() {
        return ConfigProvider.getInstance().getBoolean("unrecognized_arrival_allowed", true);
    }

    public static boolean isEmptyTitleAllowed() {
        return ConfigProvider.getInstance().getBoolean("empty_title_allowed", false);
    }
}
