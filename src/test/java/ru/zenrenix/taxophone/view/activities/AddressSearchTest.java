/*
 * Runs address search and nearby lookup through GeocodeManager under each geocoder_type that
 * Robo.config can set on the test server, and through MainActivity's pickup field and OSM map.
 * Results are compared as display names in the order GeocodeManager returns them, so each
 * assertEquals also checks ordering; nearest takes the first result of loadNearby. The last tests
 * cover the current-city filter and the city, kind and name sort in GeocodeFilters.
 */
package ru.zenrenix.taxophone.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.Robo;
import ru.zenrenix.taxophone.provider.address.Address;
import ru.zenrenix.taxophone.provider.address.Coordinates;
import ru.zenrenix.taxophone.provider.city.CityProvider;
import ru.zenrenix.taxophone.provider.geocode.GeocodeFilters;
import ru.zenrenix.taxophone.provider.geocode.GeocodeManager;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.view.view.address.AddressMode;

/** Address search and nearby lookup with each geocoder type the server config can name. */
@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest {
    /** A point 66 m from the Okhotny Ryad metro and 176 m from Tverskaya 7. */
    private static final Coordinates NEAR_METRO = new Coordinates(55.7572, 37.6140);

    private static List<String> titles(List<Address> addresses) {
        List<String> titles = new ArrayList<>();
        for (Address address : addresses) titles.add(address.getDisplayName());
        return titles;
    }

    private static List<String> search(String query) {
        // Every search is asked in DEPARTURE mode with null as the second argument.
        return titles(GeocodeManager.getInstance().search(query, null, AddressMode.DEPARTURE));
    }

    private static String nearest(Coordinates point) {
        // Takes index 0 without a check, so it throws if nothing is near.
        return GeocodeManager.getInstance().loadNearby(point).get(0).getDisplayName();
    }

    @Test
    public void typedPickupIsSuggestedAndTheTappedSuggestionBecomesThePickup() {
        MainActivity main = MenuDrawer.openMain("+79990004001", "Гео");
        EditText pickup = main.findViewById(R.id.main_pickup_address);
        RecyclerView suggestions = main.findViewById(R.id.main_address_suggestions);

        pickup.setText("Тверская 7");
        // Suggestions come from a background search, so the list is polled until it is shown and
        // filled.
        Robo.waitUntil("suggestions", () -> suggestions.isShown() && suggestions.getChildCount() > 0);
        TextView title = suggestions.getChildAt(0).findViewById(R.id.address_view_title);
        assertEquals("Тверская улица, 7", title.getText().toString());

        // Picking fills the field with the display name, hides the list and sets the order's
        // pickup coordinates.
        suggestions.getChildAt(0).performClick();
        assertEquals("Тверская улица, 7", pickup.getText().toString());
        assertFalse(suggestions.isShown());
        assertEquals(55.757718, OrderManager.getInstance().getPickupAddress().getLat(), 1e-6);
    }

    /** The OSM map: the point the user leaves it on becomes the pickup, named by the nearest address. */
    @Test
    public void mapLeftOnAPointGivesTheNearestAddressAsPickup() {
        MainActivity main = MenuDrawer.openMain("+79990004002", "Гео");
        // The map container's first child is the map engine view, whose current_map_container
        // holds the osmdroid MapView.
        ViewGroup engine = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_map_container)).getChildAt(0);
        MapView map = (MapView) ((ViewGroup) engine.findViewById(R.id.current_map_container)).getChildAt(0);

        // A touch down is sent first, as a user's drag begins with one, and then the centre is
        // moved.
        engine.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        map.getController().setCenter(new GeoPoint(NEAR_METRO.getLatitude(), NEAR_METRO.getLongitude()));
        // Advances the main looper by a second so delayed reactions to the map coming to rest can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditText pickup = main.findViewById(R.id.main_pickup_address);
        // Although the metro is nearer, the pickup takes the house name.
        Robo.waitUntil("pickup from the map", () -> pickup.getText().toString().equals("Тверская улица, 7"));
    }

    @Test
    public void localBaseFindsStreetAndNearestPlace() {
        Robo.config("geocoder_type", GeocodeManager.GeocoderType.LOCAL.getCode());
        // Houses come before the street, 13 ahead of 7.
        assertEquals(Arrays.asList("Тверская улица, 13", "Тверская улица, 7", "Тверская улица"), search("Тверская"));
        // The local base names the nearest place without a city.
        assertEquals("метро Охотный Ряд", nearest(NEAR_METRO));
    }

    @Test
    public void serverFindsStreetAndNearestPlace() {
        Robo.config("geocoder_type", GeocodeManager.GeocoderType.TAXI_MASTER.getCode());
        // houses only when a house number is asked
        assertEquals(Arrays.asList("Тверская улица"), search("Тверская"));
        assertEquals(Arrays.asList("Тверская улица, 13"), search("Тверская 13"));
        // Names from the server carry the city in brackets.
        assertEquals("метро Охотный Ряд (Москва)", nearest(NEAR_METRO));
    }

    @Test
    public void doubleGisFindsStreetAndNearestPlace() {
        Robo.config("geocoder_type", GeocodeManager.GeocoderType.DOUBLE_GIS.getCode());
        // Same order as the local base, while place names carry the city as the server's do.
        assertEquals(Arrays.asList("Тверская улица, 13", "Тверская улица, 7", "Тверская улица"), search("Тверская"));
        assertEquals("метро Охотный Ряд (Москва)", nearest(NEAR_METRO));
    }

    /** Yandex is asked only when the local base has nothing. */
    @Test
    public void localThenYandexFallsBackOnlyWhenLocalFindsNothing() {
        Robo.config("geocoder_type", GeocodeManager.GeocoderType.LOCAL_THEN_YANDEX.getCode());
        List<Address> local = GeocodeManager.getInstance().search("Тверская", null, AddressMode.DEPARTURE);
        // All three hits come from the local base, so Yandex was not asked.
        assertEquals(3, local.size());
        assertEquals(GeocodeManager.GeocoderType.LOCAL, local.get(0).getSource());
        // The local base has nothing for this query, so the answer comes from Yandex.
        assertEquals(Arrays.asList("Ленинский проспект, 30"), search("Ленинский"));
        assertEquals("Ленинский проспект, 30", nearest(new Coordinates(55.7092, 37.5830)));
    }

    @Test
    public void currentCityFilterDropsOtherCities() {
        Robo.config("geocoder_type", GeocodeManager.GeocoderType.TAXI_MASTER.getCode());
        // Choosing a company selects a city; Баумана lies in another one and is found while the
        // filter is off.
        Robo.chooseCompany();
        assertEquals(Arrays.asList("улица Баумана"), search("Баумана"));
        Robo.config("geocoder_type", GeocodeManager.GeocoderType.TAXI_MASTER.getCode(), "current_city_filter", true);
        assertEquals(Arrays.asList(), search("Баумана"));
    }

    @Test
    public void resultsAreSortedByCityThenKindThenName() {
        Robo.config("geocoder_type", GeocodeManager.GeocoderType.LOCAL_AND_YANDEX.getCode());
        // Houses come before streets and names break ties; with both sources asked, the same house
        // and street appear twice and are both kept.
        assertEquals(Arrays.asList("улица Арбат, 10", "улица Арбат, 10", "улица Новый Арбат, 21", "улица Арбат", "улица Арбат"),
                search("Арбат"));
        // no city chosen: the priority city (Moscow) leads
        assertEquals(Arrays.asList("Ленинградский вокзал", "вокзал Казань-Пассажирская"), search("вокзал"));
        // the chosen city leads
        CityProvider cities = CityProvider.getInstance();
        // Cities must be loaded before one can be selected; index 1 is a city other than the
        // priority one.
        cities.loadCities().toBlocking().first();
        cities.selectCity(cities.getCities().get(1));
        assertEquals(Arrays.asList("вокзал Казань-Пассажирская", "Ленинградский вокзал"), search("вокзал"));
        // addresses without a name tie on every rule
        ArrayList<Address> unnamed = new ArrayList<>(Arrays.asList(new Address((String) null), new Address((String) null)));
        assertEquals(2, GeocodeFilters.sortByRelevance(unnamed, "вокзал").size());
    }
}
