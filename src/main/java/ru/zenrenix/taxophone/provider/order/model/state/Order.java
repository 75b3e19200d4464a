/*
 * Holds the client's current order. fromJson parses the same server JSON twice: once into this
 * class for the id, tariff, trip figures and crew, and once into the details model for state,
 * times, comment, addresses and bill. Most getters read through the details and fall back to null,
 * false or an empty list when it is absent, as it is for an Order built with new.
 */
package ru.zenrenix.taxophone.provider.order.model.state;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.provider.crew.model.CarInfo;
import ru.zenrenix.taxophone.provider.order.model.Bill;
import ru.zenrenix.taxophone.provider.order.model.address.DepartureAddress;

/**
 * The client's current order: the server's order (read through the Gson model
 * provider.order.model.Order) plus its tariff, trip figures and the crew serving it.
 */
public class Order {
    private static final Gson GSON = new Gson();

    @SerializedName("order_id")
    private long orderId;
    @SerializedName("tariff_name")
    private String tariffName;
    @SerializedName("tariff_cost")
    private double tariffCost;
    /** Metres. */
    @SerializedName("distance")
    private double distance;
    /** Seconds. */
    @SerializedName("duration")
    private double duration;
    @SerializedName("crew_info")
    private CarInfo carInfo;

    /**
     * Transient, so Gson neither fills nor writes it when handling this class; only fromJson and
     * the copy constructor set it.
     */
    private transient ru.zenrenix.taxophone.provider.order.model.Order details;

    public Order() {
    }

    /**
     * Copies field by field; carInfo and details are the same objects as in other, not copies.
     */
    public Order(Order other) {
        orderId = other.orderId;
        tariffName = other.tariffName;
        tariffCost = other.tariffCost;
        distance = other.distance;
        duration = other.duration;
        carInfo = other.carInfo;
        details = other.details;
    }

    /** Reads the order JSON the server sends. */
    public static Order fromJson(JsonObject json) {
        Order order = GSON.fromJson(json, Order.class);
        // Parses the same JSON a second time; the first parse cannot fill details because the
        // field is transient.
        order.details = GSON.fromJson(json, ru.zenrenix.taxophone.provider.order.model.Order.class);
        return order;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    /** Null until the server has sent the order. */
    public String getState() {
        return details != null ? details.getState() : null;
    }

    public boolean isFinished() {
        // With no details the state is null, so an order not yet received from the server is never
        // finished.
        return "finished".equals(getState()) || "aborted".equals(getState());
    }

    public String getAbortReason() {
        return details != null ? details.getAbortReason() : null;
    }

    public boolean isPrior() {
        return details != null && details.isPrior();
    }

    /** The pickup time, "yyyyMMddHHmmss". */
    public String getOrderTime() {
        return details != null ? details.getSourceTime() : null;
    }

    public String getComment() {
        return details != null ? details.getComment() : null;
    }

    public List<DepartureAddress> getAddresses() {
        // When details exist this returns their own list, so changing it changes the order;
        // otherwise it returns a new empty list each time.
        return details != null && details.getAddresses() != null
                ? details.getAddresses() : new ArrayList<>();
    }

    public DepartureAddress getDepartureAddress() {
        List<DepartureAddress> addresses = getAddresses();
        // The first point is the departure; an empty list gives null.
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    /** Null until the trip's cost is calculated. */
    public Bill getBill() {
        return details != null ? details.getBill() : null;
    }

    public CarInfo getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public String getTariffName() {
        return tariffName;
    }

    public double getTariffCost() {
        return tariffCost;
    }

    public long getDuration() {
        // Truncates toward zero, so 125.9 seconds becomes 125.
        return (long) duration;
    }

    public double getDistance() {
        return distance;
    }
}
