/*
 * Checks the list of free crews in two ways. Through the order screen, it reads the RecyclerView
 * rows after a pickup search. Directly, it calls CrewListSorter on crews parsed by Gson. The
 * screen test relies on two economy crews and on a freight group that has none, and metres() turns
 * each row's distance text into a number so the rows' order can be compared.
 */
package ru.zenrenix.taxophone.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.crew.data.CrewListSorter;
import ru.zenrenix.taxophone.provider.crew.model.CarInfo;

/** The free crews near the pickup on the order screen. */
@RunWith(RobolectricTestRunner.class)
public class AvailableCrewsTest {
    /**
     * Closes the order screen after every test, including one that fails midway.
     */
    @After
    public void tearDown() {
        OrderScreen.close();
    }

    @Test
    public void crewsNearThePickupAreListedNearestFirstOrAsNone() {
        OrderScreen s = OrderScreen.open("+79990005101");
        s.search(R.id.main_pickup_address, "Тверская улица 7", "7");
        RecyclerView crews = s.view(R.id.main_crews);
        // Waits for both rows and for a distance text, since the crews and their distances arrive
        // only after the search.
        s.waitFor("both economy crews with distances", () -> OrderScreen.row(crews, R.id.item_root_view, "Kia") != null
                && OrderScreen.row(crews, R.id.item_root_view, "Hyundai") != null
                && OrderScreen.row(crews, R.id.available_crew_distance, "м") != null);
        assertEquals(2, crews.getChildCount());
        // Nearest first: the first row's distance in metres is no greater than the second's.
        assertTrue(metres(crews.getChildAt(0)) <= metres(crews.getChildAt(1)));
        // The server's photo of the car, not the default picture.
        assertTrue(((ImageView) crews.getChildAt(0).findViewById(R.id.available_crew_photo)).getDrawable() instanceof BitmapDrawable);

        // Choosing the freight group replaces the list; with no crews, the list shows one empty
        // row.
        s.tapRow(R.id.main_crew_types, R.id.list_item_crew_type_root_view, "Грузовой");
        s.waitFor("no crews row", () -> crews.getChildCount() == 1
                && crews.getChildAt(0).findViewById(R.id.available_crew_empty).isShown());
        assertEquals("Нет свободных машин рядом",
                ((TextView) crews.getChildAt(0).findViewById(R.id.available_crews_no_available_crews_text)).getText().toString());
    }

    @Test
    public void crewsSortByFractionalRatingAndNearestFirst() {
        List<CarInfo> crews = new ArrayList<>();
        for (String crew : new String[] {"{crew_id:1,rating:4.7,distance:900}", "{crew_id:2,rating:4.2,distance:300}",
                "{crew_id:3,rating:4.9,distance:600}"}) {
            // Gson fills only the fields named in each string, so id, rating and distance are the
            // only values that differ between the crews.
            crews.add(new Gson().fromJson(crew, CarInfo.class));
        }
        // Ratings 4.2, 4.7 and 4.9 put crew 2 before 1 before 3, so fractional ratings sort
        // ascending; distances 300, 600 and 900 give 2, 3, 1.
        assertEquals(Arrays.asList(2L, 1L, 3L), ids(CrewListSorter.sortByRating(crews)));
        assertEquals(Arrays.asList(2L, 3L, 1L), ids(CrewListSorter.sortByDistance(crews)));
    }

    private static List<Long> ids(List<CarInfo> crews) {
        List<Long> ids = new ArrayList<>();
        for (CarInfo crew : crews) ids.add(crew.getId());
        return ids;
    }

    /** The distance a crew row shows ("480 м", "1,2 км"), in metres. */
    private static double metres(View row) {
        String text = ((TextView) row.findViewById(R.id.available_crew_distance)).getText().toString();
        // Keeps only digits and separators and turns the decimal comma into a point: "1,2 км"
        // gives 1.2 and then 1200 metres, while "480 м" gives 480.
        double value = Double.parseDouble(text.replaceAll("[^0-9,.]", "").replace(',', '.'));
        return text.contains("км") ? value * 1000 : value;
    }
}
