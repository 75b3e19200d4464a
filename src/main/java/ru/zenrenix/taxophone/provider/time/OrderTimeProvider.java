/*
 * Keeps the app's view of the service's clock. It fetches the server time, storing the server's
 * UTC offset in preferences as it goes, and compares that offset with the device's.
 * isWrongTimeZone falls back to the configured time zone until an offset has been stored.
 * isOrderInPast checks the order being composed against the device clock.
 */
package ru.zenrenix.taxophone.provider.time;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.TimeZone;

import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.config.ConfigProvider;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.provider.order.api.OrderApi;
import ru.zenrenix.taxophone.provider.order.models.order.OrderData;
import ru.zenrenix.taxophone.provider.preferences.PreferenceStorage;
import ru.zenrenix.taxophone.utils.TimeUtils;
import rx.Observable;

/**
 * The taxi service's clock and time zone, against which order times are read.
 */
public class OrderTimeProvider {
    /**
     * Preference key for the offset in minutes as the server sent it, kept as text.
     */
    private static final String SERVER_UTC_OFFSET = "ServerUtcOffsetMin";

    private static OrderTimeProvider instance;

    public static OrderTimeProvider getInstance() {
        if (instance == null) {
            instance = new OrderTimeProvider();
        }
        return instance;
    }

    /** The service's current time, or null when the server was not reached. */
    public Observable<Date> getCurrentTime() {
        // Deferred: the blocking request runs when subscribed, on the subscribing thread unless a
        // scheduler is given.
        return Observable.fromCallable(() -> {
            JsonObject data = OrderApi.dataOf(ApiClient.getInstance().getTime());
            if (data == null) {
                return null;
            }
            // Stored before the time is parsed, so the offset is kept even if parsing then fails.
            PreferenceStorage.putString(SERVER_UTC_OFFSET, data.get("utc_offset_min").getAsString());
            return TimeUtils.parseDate(data.get("time").getAsString());
        });
    }

    /** Whether the order being composed is for a time that has already passed. */
    public boolean isOrderInPast() {
        OrderData orderData = OrderManager.getInstance().getOrderData();
        // An order set for now is never in the past; the comparison uses the device clock, not the
        // service time.
        return orderData != null && !orderData.isSourceTimeIsNow()
                && orderData.getOrderTime().before(new Date());
    }

    /**
     * Whether the device's UTC offset differs from the service's: the offset the server last
     * reported, else the one of the configured time zone.
     */
    public boolean isWrongTimeZone() {
        long now = System.currentTimeMillis();
        Integer serverOffset = null;
        String stored = PreferenceStorage.getString(SERVER_UTC_OFFSET);
        String zone = ConfigProvider.getInstance().getString("timezone");
        if (stored != null) {
            // The stored text must be a whole number.
            serverOffset = Integer.valueOf(stored);
        } else if (zone != null) {
            // getOffset gives milliseconds for this instant, daylight saving included; e.g. a zone
            // at UTC+3 gives 10800000 / 60000 = 180 minutes.
            serverOffset = TimeZone.getTimeZone(zone).getOffset(now) / 60000;
        }
        // Compared as int minutes, so a service at 180 against a device at 120 gives true; with
        // neither a stored offset nor a zone the answer is false.
        return serverOffset != null && serverOffset != TimeZone.getDefault().getOffset(now) / 60000;
    }
}
