/*
 * Shows a ready-made text as its display name and builds the full address from the house number
 * with the street or locality.
 */
package ru.zenrenix.taxophone.provider.address;

import android.text.TextUtils;

import ru.zenrenix.taxophone.provider.geocode.GeocodeManager;

public class TextAddress extends Address {

    private String text;

    public TextAddress(String street, String district, String number, String locality,
                       String text, Coordinates point, AddressKind kind, GeocodeManager.GeocoderType source) {
        super(street, district, number, locality, point, kind, source);
        this.text = text;
    }

    @Override
    public String getDisplayName() {
        return text;
    }

    @Override
    public String getFullAddress() {
        // The house number stays alone when it or the locality is null or when they match ignoring
        // case. Otherwise the street, or failing that the locality, follows it. House "3",
        // locality "Town" and street "Elm" give "3, Elm".
        if (houseNumber != null && locality != null && !houseNumber.
                equalsIgnoreCase(locality)) {
            if (!TextUtils.isEmpty(street)) {
                return new StringBuilder().append(houseNumber).append(", ").append(street)
                        .toString();
            } else {
                return new StringBuilder().append(houseNumber).append(", ").append(locality)
                        .toString();
            }
        } else {
            return houseNumber;
        }
    }
}
