/*
 * Formats the inherited parts by kind for display, and returns the house number field unchanged as
 * the full address.
 */
package ru.zenrenix.taxophone.provider.address;

import android.text.TextUtils;

import ru.zenrenix.taxophone.provider.geocode.GeocodeManager;

public class PlainAddress extends Address {

    public PlainAddress(String street, String district, String houseNumber, String locality,
                        Coordinates point, AddressKind kind, GeocodeManager.GeocoderType source) {
        super(street, district, houseNumber, locality, point, kind, source);

    }

    @Override
    public String getDisplayName() {
        // POINT shows the locality, STREET shows the street, and HOUSE shows the street with the
        // district after a comma when there is one. UNKNOWN, or a HOUSE with no street, gives an
        // empty string. Switching on kind requires it to be non-null.
        switch (kind) {
            case POINT:
                return locality;
            case HOUSE:
                if (!TextUtils.isEmpty(street) && !TextUtils.isEmpty(district)) {
                    return new StringBuilder()
                            .append(street).append(", ").append(district).toString();

                } else if (!TextUtils.isEmpty(street) && TextUtils.isEmpty(district)) {
                    return street;
                }
                return "";
            case STREET:
                return street;
        }

        return "";
    }

    @Override
    public String getFullAddress() {
        return houseNumber;
    }
}
