/*
 * Gson model of one entry in the server's cities array, with the companies of that city and a
 * selection flag for display.
 */
package ru.zenrenix.taxophone.provider.city.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.zenrenix.taxophone.provider.settings.models.CompanyCriteria;

/**
 * A city of the service with the taxi companies that work in it.
 */
public class City {
    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("companies")
    private List<CompanyCriteria> companies;

    /**
     * transient keeps Gson from reading or writing it, so the flag never reaches the stored JSON;
     * CityProvider.getCities sets it again on each call.
     */
    private transient boolean selected;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the JSON has no companies field; the CityProvider callers check for that.
     */
    public List<CompanyCriteria> getCompanies() {
        return companies;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
