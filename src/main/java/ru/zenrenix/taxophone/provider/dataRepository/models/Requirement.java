/*
 * Gson model of one catalogue entry. The name starts as an empty string, so a missing name field
 * does not give null.
 */
package ru.zenrenix.taxophone.provider.dataRepository.models;

import com.google.gson.annotations.SerializedName;

/**
 * An order option of the company's catalogue, such as a child seat.
 */
public class Requirement {
    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name = "";

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
