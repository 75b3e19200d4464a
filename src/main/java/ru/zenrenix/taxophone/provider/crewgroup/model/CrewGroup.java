/*
 * Gson model of one crew group as the API sends it; string fields start empty, so absent keys read
 * as empty strings rather than null, while id stays null and minCost zero.
 */
package ru.zenrenix.taxophone.provider.crewgroup.model;

import com.google.gson.annotations.SerializedName;

public class CrewGroup {
    /**
     * Package-private so UnassignedCrewGroup in the same package can assign it.
     */
    @SerializedName("id")
    Integer id;
    @SerializedName("name")
    private String name = "";
    @SerializedName("min_cost")
    private double minCost;
    @SerializedName("min_cost_for_km_text_format")
    private String minCostForKmTextFormat = "";
    @SerializedName("cars")
    private String cars = "";
    @SerializedName("crew_group_type")
    private String crewGroupType = "";
    @SerializedName("img_path")
    private String imgPath = "";

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getMinCost() {
        return minCost;
    }

    public String getMinCostForKmTextFormat() {
        return minCostForKmTextFormat;
    }

    public String getCars() {
        return cars;
    }

    public String getCrewGroupType() {
        return crewGroupType;
    }

    public String getImgPath() {
        return imgPath;
    }
}
