/*
 * Wraps either a geocoder result or a history entry, and each getter reads whichever of the two is
 * set. List code can therefore show both kinds alike. toOrderAddress turns either kind into the
 * order's own address type.
 */
package ru.zenrenix.taxophone.view.view.models;

import ru.zenrenix.taxophone.provider.address.Address;
import ru.zenrenix.taxophone.provider.address_history_provider.models.HistoryAddress;

/**
 * One row of the address suggestions: a geocoder result or an address from the history.
 */
public class SuggestedAddress {

    /**
     * Exactly one of the two fields is set, chosen by the constructor used.
     */
    private final Address address;
    private final HistoryAddress historyAddress;

    public SuggestedAddress(Address address) {
        this.address = address;
        this.historyAddress = null;
    }

    public SuggestedAddress(HistoryAddress historyAddress) {
        this.address = null;
        this.historyAddress = historyAddress;
    }

    public String getTitle() {
        // Both getters test address, so a history row always answers from historyAddress.
        return address != null ? address.getDisplayName() : historyAddress.getTitle();
    }

    public String getSubtitle() {
        return address != null ? address.getFullAddress() : historyAddress.getSubtitle();
    }

    /** The geocoder's kind of the address; one from the history keeps none (UNKNOWN). */
    public Address.AddressKind getKind() {
        return address != null ? address.getKind() : Address.AddressKind.UNKNOWN;
    }

    public boolean isFromHistory() {
        return historyAddress != null;
    }

    /** The order point for this suggestion; obtainedFrom is used for a geocoder result only. */
    public ru.zenrenix.taxophone.provider.order.model.address.Address toOrderAddress(String obtainedFrom) {
        // Two classes share the name Address: the geocoder result is imported, and the order point
        // is written out in full.
        return address != null
                ? new ru.zenrenix.taxophone.provider.order.model.address.Address(address, obtainedFrom)
                : new ru.zenrenix.taxophone.provider.order.model.address.Address(historyAddress);
    }
}
