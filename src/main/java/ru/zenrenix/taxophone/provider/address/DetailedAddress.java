/*
 * Adds region, city and a compact flag to Address and builds both texts from the stored parts each
 * time they are asked for. getDisplayName goes through formatShort, always with compact false, so
 * the stored flag only affects getFullAddress through formatFull. The region suffix there also
 * depends on the global GeocodeSettings switch at call time.
 */
package ru.zenrenix.taxophone.provider.address;

import android.text.TextUtils;

import ru.zenrenix.taxophone.provider.geocode.GeocodeManager;
import ru.zenrenix.taxophone.provider.geocode.GeocodeSettings;

public class DetailedAddress extends Address {

    private String region;
    private String city;
    private boolean compact;

    public DetailedAddress(String street, String district, String houseNumber,
                           String locality, String region, String city, boolean compact,
                           Coordinates latlng, AddressKind kind, GeocodeManager.GeocoderType sourceType) {
        super(street, district, houseNumber, locality, latlng, kind, sourceType);
        this.region = region;
        this.city = city;
        this.compact = compact;
    }


    private String formatFull(String street, String district, String locality,
                             String houseNumber, String region, boolean compact) {
        // The house number is the starting text and stays as it is when compact is set, when it or
        // the locality is null, or when they match ignoring case. House "12", locality "Town",
        // street "Elm", district "North", compact false and no region give "12, Elm, North".
        String output = houseNumber;
        if (houseNumber != null && locality != null && !houseNumber.
                equalsIgnoreCase(locality) && !compact) {
            if (!TextUtils.isEmpty(street)) {
                if (!TextUtils.isEmpty(district)) {
                    output = new StringBuilder().append(houseNumber).append(", ").append(street)
                            .append(", ").append(district).toString();
                } else {
                    output = new StringBuilder().append(houseNumber).append(", ").append(street)
                            .toString();
                }
            } else {
                output = new StringBuilder().append(houseNumber).append(", ").append(locality)
                        .toString();
            }
        }
        // Without a house number a non-null region replaces the text entirely, so the result is
        // null only when both are null.
        if (region != null && houseNumber == null) {
            output = region;
        }
        // The region is appended only when GeocodeSettings.isRegionShown() is true, the region
        // is non-empty and the text is not the region alone.
        if (GeocodeSettings.isRegionShown() && !TextUtils.isEmpty(region) && houseNumber != null) {
            output = new StringBuilder().append(output).append(", ").append(region).toString();
        }

        return output;
    }

    private String formatShort(String street, String district, String locality,
                               String city, boolean compact) {
        String output = "";
        // With a locality, the long form needs street, district and city all present. Otherwise a
        // non-empty city gives "locality (city)" and a missing city leaves the locality alone.
        // Locality "Park", city "Town" and an empty street give "Park (Town)".
        if (!TextUtils.isEmpty(locality)) {
            if (TextUtils.isEmpty(street) || TextUtils.isEmpty(district) || TextUtils.isEmpty(city)) {
                if (!TextUtils.isEmpty(city)) {
                    output = String.format("%1$s (%2$s)", locality, city);
                } else if (compact && !TextUtils.isEmpty(city)) {
                    output = String.format("%1$s, %2$s %3$s (%4$s)", locality, street, district, city);
                } else {
                    output = locality;
                }
            } else {
                // Locality "Park", street "Elm", district "North" and city "Town" give "Park, Elm
                // North (Town)", with no comma between street and district.
                output = String.format("%1$s, %2$s %3$s (%4$s)", locality, street, district, city);
            }
        } else {
            // With no locality, a street appears alone when the city and the district are empty.
            // Street "Main St", district "North", city "Town" and compact false give "Main
            // St, North".
            if (TextUtils.isEmpty(city) && TextUtils.isEmpty(district)) {
                output = street;
            } else {
                if (TextUtils.isEmpty(city)) {
                    output = String.format("%1$s, %2$s", street, district);
                } else if (TextUtils.isEmpty(district)) {
                    // The city appears in brackets only when compact is set, which getDisplayName
                    // never passes.
                    if (compact && !TextUtils.isEmpty(city)) {
                        output = String.format("%1$s (%2$s)", street, city);
                    } else {
                        output = street;
                    }
                } else {
                    if (compact && !TextUtils.isEmpty(city)) {
                        output = String.format("%1$s (%2$s), %3$s", street, city, district);
                    } else {
                        output = String.format("%1$s, %2$s", street, district);
                    }
                }
            }
        }
        return output;
    }

    @Override
    public String getDisplayName() {
        return formatShort(street, district, locality, city, false);
    }

    @Override
    public String getFullAddress() {
        return formatFull(street, district, locality, houseNumber, region, compact);
    }
}
