/*
 * Gson body for the request that asks which crews can take an order. The fields are public and
 * callers fill them directly.
 */
package ru.zenrenix.taxophone.provider.crew.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.zenrenix.taxophone.provider.order.model.address.DepartureAddress;

/**
 * Body of the request for the crews that can take an order. Unset fields are left out.
 */
public class CrewRequest {
    @SerializedName("addresses")
    public List<DepartureAddress> addresses;
    /** "yyyyMMddHHmmss". */
    @SerializedName("order_time")
    public String orderTime;
    @SerializedName("order_type")
    public String orderType;
    @SerializedName("order_options")
    public List<Long> orderOptions;
    /** The requirements chosen for the crew group. */
    @SerializedName("crew_group_item_ids")
    public List<Long> crewGroupItemIds;
    /**
     * Boxed, so an unset group stays null and is left out like the other fields; an int would
     * always send 0.
     */
    @SerializedName("crew_group_id")
    public Integer crewGroupId;
}
