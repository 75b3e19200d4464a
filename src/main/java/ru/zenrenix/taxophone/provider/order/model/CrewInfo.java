/*
 * Gson model of the crew assigned to an order: car details, driver phone, position, favourite kind
 * and rating. Gson fills the fields from snake_case keys, and the class only exposes getters to
 * read them afterwards.
 */
package ru.zenrenix.taxophone.provider.order.model;

import com.google.gson.annotations.SerializedName;

public class CrewInfo {

    @SerializedName("crew_id")
    private long crewId;

    @SerializedName("car_mark")
    private String carMark;

    @SerializedName("car_model")
    private String carModel;

    @SerializedName("car_color")
    private String carColor;

    @SerializedName("car_number")
    private String carNumber;

    @SerializedName("driver_phone")
    private String driverPhone;

    /**
     * Primitive fields such as crewId, lat, lon and rating stay 0 when their key is absent, so a
     * zero position may mean no data arrived.
     */
    @SerializedName("lat")
    private double lat;

    @SerializedName("lon")
    private double lon;

    @SerializedName("favourite_kind")
    private String favouriteKind;

    @SerializedName("rating")
    private float rating;

    public String getFavouriteKind() {
        return favouriteKind;
    }

    public float getRating() {
        return rating;
    }

    public long getCrewId() {
        return crewId;
    }

    public String getCarMark() {
        return carMark;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCarColor() {
        return carColor;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
