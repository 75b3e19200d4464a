/*
 * Gson model of one crews_info item. The fields are package-private so CarInfo reads them
 * directly. Missing JSON fields keep Java defaults, 0 or null.
 */
package ru.zenrenix.taxophone.provider.crew.model;

import com.google.gson.annotations.SerializedName;

/**
 * One item of the server's "crews_info" list, as Gson reads it.
 */
public class CrewData {
    @SerializedName("crew_id")
    long crewId;
    @SerializedName("car_mark")
    String carMark;
    @SerializedName("car_model")
    String carModel;
    @SerializedName("car_color")
    String carColor;
    @SerializedName("car_number")
    String carNumber;
    @SerializedName("driver_name")
    String driverName;
    @SerializedName("lat")
    double lat;
    @SerializedName("lon")
    double lon;
    @SerializedName("rating")
    double rating;
    @SerializedName("favourite_kind")
    String favouriteKind;
    @SerializedName("is_active")
    boolean active;
    /** Metres to the pickup point; 0 when the server sent none. */
    @SerializedName("distance")
    double distance;

    CrewData() {
    }

    /**
     * Copies the fields one by one: a field added to the class must be added here too, or CarInfo
     * instances will not carry it.
     */
    CrewData(CrewData other) {
        crewId = other.crewId;
        carMark = other.carMark;
        carModel = other.carModel;
        carColor = other.carColor;
        carNumber = other.carNumber;
        driverName = other.driverName;
        lat = other.lat;
        lon = other.lon;
        rating = other.rating;
        favouriteKind = other.favouriteKind;
        active = other.active;
        distance = other.distance;
    }
}
