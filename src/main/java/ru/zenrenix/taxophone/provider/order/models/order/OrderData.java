/*
 * Holds the order the client is putting together on the order screen, with up to two points,
 * pickup time, comment and the chosen crew. OrderRepository.createOrder reads it to build the
 * request sent to the server. The pickup time is kept as text; an empty time means an order for
 * now.
 */
package ru.zenrenix.taxophone.provider.order.models.order;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.zenrenix.taxophone.provider.crew.model.CarInfo;
import ru.zenrenix.taxophone.provider.order.model.address.Address;
import ru.zenrenix.taxophone.utils.TimeUtils;

/**
 * The order being put together on the order screen.
 */
public class OrderData {
    private Address departureAddress;
    private Address arrivalAddress;
    /** "yyyyMMddHHmmss" for an order ahead of time; empty for an order now. */
    private String sourceTime;
    private String comment;
    private String orderType;
    private List<Long> orderOptions;
    /** The crew the client chose, or null to take any. */
    private CarInfo carInfo;
    private boolean autoSearch;

    public Address getDepartureAddress() {
        return departureAddress;
    }

    public void setDepartureAddress(Address departureAddress) {
        this.departureAddress = departureAddress;
    }

    /**
     * Returns the same point as getDepartureAddress.
     */
    public Address getSourceAddress() {
        return departureAddress;
    }

    public Address getArrivalAddress() {
        return arrivalAddress;
    }

    /** Sets the point the order goes to. */
    public void addStop(Address arrivalAddress) {
        // Replaces the arrival point; only one stop is kept, so a second call discards the first.
        this.arrivalAddress = arrivalAddress;
    }

    /** Departure, then arrival; either may be null. */
    public List<Address> getAddresses() {
        // The list always has two entries, in this order, even when one or both are null.
        List<Address> addresses = new ArrayList<>();
        addresses.add(departureAddress);
        addresses.add(arrivalAddress);
        return addresses;
    }

    public String getSourceTime() {
        return sourceTime;
    }

    public void setSourceTime(String sourceTime) {
        this.sourceTime = sourceTime;
    }

    public boolean isSourceTimeIsNow() {
        // Both null and "" count as now.
        return TextUtils.isEmpty(sourceTime);
    }

    /** The pickup time; now for an order now. */
    public Date getOrderTime() {
        // An order for now takes the time of each call, so two calls can give different dates.
        return isSourceTimeIsNow() ? new Date() : TimeUtils.parseDate(sourceTime);
    }

    public String getOrderType() {
        return orderType;
    }

    public List<Long> getOrderOptions() {
        return orderOptions;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public CarInfo getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public boolean isAutoSearch() {
        return autoSearch;
    }

    public void setAutoSearch(boolean autoSearch) {
        this.autoSearch = autoSearch;
    }
}
