/*
 * Formats the inherited parts for display, preferring the locality, and puts the house number
 * after the street and district for the full address.
 */
package ru.zenrenix.taxophone.provider.address;

import ru.zenrenix.taxophone.provider.geocode.GeocodeManager;

public class StructuredAddress extends Address {

    public StructuredAddress(String street, String district, String houseNumber, String locality,
                             Coordinates point, AddressKind kind, GeocodeManager.GeocoderType source) {
        super(street, district,  houseNumber, locality, point, kind, source);
    }

    @Override
    public String getDisplayName() {
        // Locality and district must be non-null here, since isEmpty is called on them directly; a
        // non-empty locality wins over street and district.
        if (!this.locality.isEmpty()) {
            return this.locality;
        } else if (!this.district.isEmpty()) {
            return new StringBuilder().append(this.street).append(", ").append(this.district).toString();
        } else {
            return this.street;
        }
    }

    @Override
    public String getFullAddress() {
        // The long form needs both locality and street. Street "Elm", district "North" and house
        // "7" give "Elm, North, 7", and the locality is left out.
        if (!this.locality.isEmpty() && !this.street.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.street);

            if (!this.district.isEmpty()) {
                builder.append(", ").append(this.district);
            }

            builder.append(", ").append(this.houseNumber);

            return builder.toString();
        }

        return this.houseNumber;
    }
}
