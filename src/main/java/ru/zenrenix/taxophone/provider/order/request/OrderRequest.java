/*
 * Request body for creating an order, filled through setters and serialized by Gson into
 * snake_case keys. addAddresses copies model addresses into the nested Address type, so only text
 * and coordinates are sent. Unset fields keep Java defaults of false, 0 or null, and Gson by
 * default leaves null fields out of the output.
 */
package ru.zenrenix.taxophone.provider.order.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.common.Described;
import ru.zenrenix.taxophone.common.Located;

public class OrderRequest{

    @SerializedName("source_time")
    private String sourceTime;

    @SerializedName("crew_group")
    private int crewGroup;

    @SerializedName("source_time_is_now")
    private boolean sourceTimeIsNow;

    @SerializedName("requirements")
    private List<Long> requirements;

    @SerializedName("comment")
    private String comment;

    @SerializedName("client_use_bonus")
    private boolean clientUseBonus;

    @SerializedName("client_use_bank_card")
    private boolean clientUseBankCard;

    /**
     * Starts empty so addAddresses can append; repeated calls keep adding rather than replacing.
     */
    @SerializedName("addresses")
    private List<Address> addresses = new ArrayList<>();

    public void setCrewGroup(int crewGroup) {
        this.crewGroup = crewGroup;
    }

    public void setSourceTime(String sourceTime) {
        this.sourceTime = sourceTime;
    }

    public void addAddresses(List<ru.zenrenix.taxophone.provider.order.model.address.Address> modelAddresses) {
        for (ru.zenrenix.taxophone.provider.order.model.address.Address modelAddress : modelAddresses) {
            // Null entries are skipped, so the sent list may be shorter than the input.
            if (modelAddress == null) continue;
            Address address = new Address(modelAddress);
            addresses.add(address);
        }

    }

    public void setSourceTimeIsNow(boolean sourceTimeIsNow) {
        this.sourceTimeIsNow = sourceTimeIsNow;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setRequirements(List<Long> requirements) {
        this.requirements = requirements;
    }

    public void setClientUseBonus(boolean clientUseBonus) {
        this.clientUseBonus = clientUseBonus;
    }

    public void setClientUseBankCard(boolean clientUseBankCard) {
        this.clientUseBankCard = clientUseBankCard;
    }

    /**
     * Non-static inner class holding the address text and coordinates copied from a model address
     * when it was added.
     */
    public class Address implements Described, Located {

        @SerializedName("address")
        private String address;

        @SerializedName("lat")
        private double lat;

        @SerializedName("lon")
        private double lon;

        public Address(ru.zenrenix.taxophone.provider.order.model.address.Address modelAddress) {
            this.address = modelAddress.getAddress();
            this.lat = modelAddress.getLat();
            this.lon = modelAddress.getLon();
        }

        @Override
        public String getAddress() {
            return address;
        }

        @Override
        public double getLat() {
            return lat;
        }

        @Override
        public double getLon() {
            return lon;
        }

        @Override
        public boolean isValid() {
            // A point counts as valid unless both coordinates are exactly 0: (0, 0) is invalid,
            // while (0, 37.6) is valid.
            return (lat != 0) || (lon != 0);
        }
    }
}
