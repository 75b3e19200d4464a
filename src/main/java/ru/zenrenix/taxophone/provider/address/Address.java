/*
 * Models a place picked by the user or returned by a geocoder: street parts, coordinates, a kind
 * and the geocoder that produced it, exposed through the Described and Located views. Three
 * constructors fill it from a plain name, from parsed parts with a point, or from a history entry.
 * Subclasses reuse the protected parts and override getDisplayName and getFullAddress to format
 * them, and formatLabel picks up the override through getDisplayName.
 */
package ru.zenrenix.taxophone.provider.address;

import android.text.TextUtils;

import ru.zenrenix.taxophone.common.Described;
import ru.zenrenix.taxophone.common.Located;
import ru.zenrenix.taxophone.provider.address_history_provider.models.HistoryAddress;
import ru.zenrenix.taxophone.provider.geocode.GeocodeManager;

public class Address implements Described, Located {

    private String displayName = "";

    protected String street = null;
    protected String district = null;
    protected String houseNumber = null;
    protected String locality = null;
    private String fullAddress;
    private double longitude = 0;
    private double latitude = 0;
    protected AddressKind kind = AddressKind.UNKNOWN;
    private GeocodeManager.GeocoderType source = GeocodeManager.GeocoderType.UNKNOWN;
    /**
     * Set true by the name and history constructors; the parts constructor leaves it false, so
     * isRecognized then depends on the kind alone.
     */
    boolean complete = false;

    public Address(String displayName) {
        this.displayName = displayName;
        this.complete = true;
        this.kind = AddressKind.UNKNOWN;
        this.source = GeocodeManager.GeocoderType.UNKNOWN;
    }

    public Address(String street, String district, String houseNumber, String locality, Coordinates point, AddressKind kind, GeocodeManager.GeocoderType source) {
        this.street = street;
        this.district = district;
        this.houseNumber = houseNumber;
        this.locality = locality;

        if (point != null) {
            latitude = point.getLatitude();
            longitude = point.getLongitude();
        }

        this.kind = kind;
        this.source = source;
    }

    public Address(HistoryAddress address) {
        // A null entry keeps the defaults: empty name, no coordinates, kind UNKNOWN and complete
        // false, so isRecognized returns false.
        if (address == null) return;
        this.displayName = address.getTitle();
        this.fullAddress = address.getSubtitle();
        this.longitude = address.getLon();
        this.latitude = address.getLat();
        this.complete = true;
    }

    @Override
    public boolean isRecognized() {
        return complete || kind == AddressKind.HOUSE || kind == AddressKind.POINT;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public boolean isStreet() {
        return (getKind() != null && getKind().equals(AddressKind.STREET));
    }

    public String formatLabel() {
        // With no house number the label is the display name plus a trailing comma. Otherwise the
        // locality beats the street, and the district is added only for a street with no locality.
        // Street "Oak", house "5", district "West" and an empty locality give "Oak(5), West".
        if (TextUtils.isEmpty(houseNumber)) {
            return new StringBuilder().append(getDisplayName()).append(", ").toString();
        } else {
            if (TextUtils.isEmpty(locality)) {
                if (!TextUtils.isEmpty(district)) {
                    return new StringBuilder()
                            .append(street)
                            .append('(').append(houseNumber).append(')')
                            .append(", ").append(district).toString();
                } else {
                    return new StringBuilder()
                            .append(street)
                            .append('(').append(houseNumber).append(')')
                            .append(", ").toString();
                }
            } else {
                return new StringBuilder()
                        .append(locality)
                        .append('(').append(houseNumber).append(')')
                        .append(", ").toString();
            }
        }
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean hasCoordinates() {
        // A point at exactly 0,0 counts as having no coordinates, which is also the value kept
        // when the constructor got a null point.
        return (latitude != 0) || (longitude != 0);
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public enum AddressKind {
        UNKNOWN, HOUSE, STREET, POINT
    }

    public AddressKind getKind() {
        return kind;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public GeocodeManager.GeocoderType getSource() {
        return source;
    }
}
