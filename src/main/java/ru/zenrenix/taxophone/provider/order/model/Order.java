/*
 * Gson model of one order as the server returns it. It holds timing, addresses, crew group,
 * comment, state and abort reason, plus nested crew, bill and auto-payment objects. It is
 * read-only after parsing. Nested objects and the address list are null when their keys are
 * absent, while numbers default to 0 and isPrior to false.
 */
package ru.zenrenix.taxophone.provider.order.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.zenrenix.taxophone.provider.order.model.address.DepartureAddress;

public class Order {

    @SerializedName("order_id")
    private long orderId;

    /**
     * Both times are kept as the raw strings the server sends; no parsing happens here.
     */
    @SerializedName("source_time")
    private String sourceTime;

    @SerializedName("create_time")
    private String createTime;

    @SerializedName("is_prior")
    private boolean isPrior;

    /**
     * Holds the model's DepartureAddress type, not the request's Address type.
     */
    @SerializedName("addresses")
    private List<DepartureAddress> addresses;

    @SerializedName("crew_group")
    private int crewGroup;

    @SerializedName("comment")
    private String comment;

    @SerializedName("state")
    private String state;

    @SerializedName("abort_reason")
    private String abortReason;

    @SerializedName("crew_info")
    private CrewInfo crewInfo;

    @SerializedName("bill")
    private Bill bill;

    @SerializedName("auto_payment")
    private AutoPayment autoPayment;

    public long getOrderId() {
        return orderId;
    }

    public String getSourceTime() {
        return sourceTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isPrior() {
        return isPrior;
    }

    public List<DepartureAddress> getAddresses() {
        return addresses;
    }

    public int getCrewGroup() {
        return crewGroup;
    }

    public String getComment() {
        return comment;
    }

    public String getState() {
        return state;
    }

    public String getAbortReason() {
        return abortReason;
    }

    public CrewInfo getCrewInfo() {
        return crewInfo;
    }

    public Bill getBill() {
        return bill;
    }

    public AutoPayment getAutoPayment() {
        return autoPayment;
    }
}
