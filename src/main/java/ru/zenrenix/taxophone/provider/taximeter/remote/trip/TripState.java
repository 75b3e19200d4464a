/*
 * Answers trip meter questions from two sources: configuration flags and strings, each with its
 * own default, and the state and fields of the order manager's current order. Without a current
 * order, the order-based answers are false, null or -1. STATES fixes the order of steps that
 * getTripStatus turns into an index.
 */
package ru.zenrenix.taxophone.provider.taximeter.remote.trip;

import java.util.Arrays;
import java.util.List;

import ru.zenrenix.taxophone.provider.config.ConfigProvider;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.provider.order.model.state.Order;

/**
 * How the trip meter works for the company (from the server configuration) and where the
 * current trip stands (from the current order).
 */
public class TripState {
    private static final String DEFAULT_CURRENCY_FORMAT = "%.0f";
    /** The order states in the order a trip goes through them. */
    private static final List<String> STATES = Arrays.asList("new", "waiting_confirm", "crew_assigned",
            "crew_at_place", "client_inside", "calc_completed", "pay_type_defined", "finished");

    private static Order order() {
        return OrderManager.getInstance().getCurrentOrder();
    }

    private static String state() {
        // Null without a current order; the order's own state may also be any text outside STATES.
        return order() != null ? order().getState() : null;
    }

    /** The server computes the trip's cost. */
    public static boolean isServerMode() {
        // Defaults to true when the configuration lacks the key.
        return ConfigProvider.getInstance().getBoolean("taximeter_server_mode", true);
    }

    public static boolean isTaximeterDisabled() {
        return ConfigProvider.getInstance().getBoolean("taximeter_disabled", false);
    }

    /** "application" or "webform". */
    public static String getOrderSource() {
        String source = ConfigProvider.getInstance().getString("order_source");
        // Any other configured text is passed through unchanged.
        return source != null ? source : "application";
    }

    public static boolean isTripActive() {
        // True only in client_inside; a null state gives false, not an exception, because the
        // literal is the receiver.
        return "client_inside".equals(state());
    }

    /** The step of the current order in STATES; -1 without one. */
    public static int getTripStatus() {
        // E.g. client_inside gives 4 and finished gives 7; a null or unlisted state gives -1.
        return STATES.indexOf(state());
    }

    public static String getTripId() {
        return order() != null ? String.valueOf(order().getOrderId()) : null;
    }

    public static boolean isTripPaid() {
        return "finished".equals(state());
    }

    public static String getTripNote() {
        return order() != null ? order().getComment() : null;
    }

    public static String getTariffCode() {
        // No default is applied here, unlike getOrderSource.
        return ConfigProvider.getInstance().getString("tariff_code");
    }

    /** The format a cost is written with, holding one floating-point field, e.g. "%.0f ₽". */
    public static String getCurrencyFormat() {
        String format = ConfigProvider.getInstance().getString("currency_format");
        // With the default, a cost of 150.4 is written as 150.
        return format != null ? format : DEFAULT_CURRENCY_FORMAT;
    }

    public static String getDistanceUnit() {
        return ConfigProvider.getInstance().getString("distance_unit");
    }
}
