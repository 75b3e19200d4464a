/*
 * Checks how ForwardGeocoder and ReverseGeocoder turn the test server's geocoder answers into
 * Address lists: which precision and kind pairs survive, which AddressKind each becomes, and which
 * keep their coordinates.
 */
package ru.zenrenix.taxophone.provider.yandex.geocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.zenrenix.taxophone.provider.address.Address;
import ru.zenrenix.taxophone.provider.address.Coordinates;
import ru.zenrenix.taxophone.provider.geocode.GeocodeManager;

@RunWith(RobolectricTestRunner.class)
public class YandexGeocoderTest {
    /**
     * Reduces results to display names so a whole list, order included, compares in one assertion.
     */
    private static List<String> names(List<Address> addresses) {
        List<String> out = new ArrayList<>();
        for (Address a : addresses) {
            out.add(a.getDisplayName());
        }
        return out;
    }

    @Test
    public void searchKeepsAcceptedPrecisionKindPairsOnly() {
        // The server finds the street (street/street), the metro (other/metro), the district
        // itself (other/district) and two houses (exact/house); the district is dropped.
        ArrayList<Address> found = ForwardGeocoder.geocode("Тверской", "Москва", "stub");
        assertEquals(Arrays.asList("Тверская улица", "метро Охотный Ряд", "Тверская улица, 7", "Тверская улица, 13"),
                names(found));
        // Index 2 is the first of the two houses, since the dropped district leaves no gap.
        Address house = found.get(2);
        assertEquals(Address.AddressKind.HOUSE, house.getKind());
        assertEquals(55.757718, house.getLatitude(), 1e-6);
        assertEquals(37.611347, house.getLongitude(), 1e-6);
        // Every address records the geocoder that produced it.
        assertEquals(GeocodeManager.GeocoderType.YANDEX, house.getSource());
        assertTrue(found.get(0).isStreet());
        // A street result carries no coordinates, unlike houses and places.
        assertFalse(found.get(0).hasCoordinates());
        // A place has no street in its details: it is a named point and keeps its coordinates.
        Address metro = found.get(1);
        assertEquals(Address.AddressKind.POINT, metro.getKind());
        assertEquals(55.7570, metro.getLatitude(), 1e-6);
        assertEquals(37.6150, metro.getLongitude(), 1e-6);
    }

    @Test
    public void reverseGivesTheNearestHouse() {
        // Only the nearest house comes back, not the street or nearby places.
        ArrayList<Address> found = ReverseGeocoder.reverseGeocode(new Coordinates(55.7578, 37.6112));
        assertEquals(Arrays.asList("Тверская улица, 7"), names(found));
        assertEquals(Address.AddressKind.HOUSE, found.get(0).getKind());
        assertEquals(55.757718, found.get(0).getLatitude(), 1e-6);

        // Far from every seeded object the result is an empty list.
        assertTrue("nothing near", ReverseGeocoder.reverseGeocode(new Coordinates(10.0, 10.0)).isEmpty());
    }
}
