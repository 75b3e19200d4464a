/*
 * Tests AddressHistoryManager through its API and through AddressHistoryActivity. Creating an
 * order stores its addresses, the screen lists them and deletes or picks one, the same place saved
 * twice becomes one entry counted twice, and the history is capped at thirty. Saving runs in the
 * background, so every check polls loadAddresses through Robo.waitUntil; MenuDrawer helpers open
 * the main screen, tap drawer items and find list rows by text.
 */
package ru.zenrenix.taxophone.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.Robo;
import ru.zenrenix.taxophone.provider.address_history_provider.AddressHistoryManager;
import ru.zenrenix.taxophone.provider.address_history_provider.models.HistoryAddress;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.provider.order.model.address.Address;

/** The addresses of created orders kept as history, listed, picked and deleted. */
@RunWith(RobolectricTestRunner.class)
public class AddressHistoryTest {

    private static List<String> savedTitles() {
        List<String> titles = new ArrayList<>();
        // Blocks on the first emission of loadAddresses, so every call rereads the stored history.
        for (HistoryAddress address : AddressHistoryManager.getInstance().loadAddresses().toBlocking().first()) {
            titles.add(address.getTitle());
        }
        return titles;
    }

    /** Saves addresses as an order does and waits until the history holds size entries. */
    private static void save(int size, Address... addresses) throws InterruptedException {
        // The whole list is handed over in one call, as an order passes its addresses.
        AddressHistoryManager.getInstance().addAddresses(Arrays.asList(addresses));
        // Polled because the write finishes after addAddresses returns.
        Robo.waitUntil(size + " saved", () -> savedTitles().size() == size);
        // Without the pause two saves could share a timestamp and tie in the ranking.
        Thread.sleep(2); // entries saved later rank higher
    }

    private static View row(RecyclerView list, String title) {
        // Waits until the adapter has bound a view showing the title.
        Robo.waitUntil(title + " listed", () -> MenuDrawer.find(list, title) != null);
        View view = MenuDrawer.find(list, title);
        while (view.getParent() != list) view = (View) view.getParent();
        return view;
    }

    @Test
    public void orderAddressesAreListedDeletedAndPicked() {
        MainActivity main = MenuDrawer.openMain("+79990004101", "Гео");
        OrderManager orders = OrderManager.getInstance();
        // The pickup and one stop are the two addresses the order stores.
        orders.getOrderData().setDepartureAddress(new Address(55.757718, 37.611347, "Тверская улица, 7"));
        orders.getOrderData().addStop(new Address(55.751027, 37.596164, "улица Арбат, 10"));
        assertTrue(orders.createOrder().toBlocking().first().isSuccess());
        Robo.waitUntil("order addresses saved", () -> savedTitles().size() == 2);
        // the order ends as the order screen ends it
        orders.cancelCurrentOrder().toBlocking().first();
        // Cancel on the server, complete locally, then reset, so no order is active when
        // MainActivity is rebuilt below.
        orders.completeIfActive();
        orders.reset();

        MenuDrawer.tap(main, R.id.nav_item_address_history);
        AddressHistoryActivity screen = Robo.next(AddressHistoryActivity.class);
        RecyclerView list = screen.findViewById(R.id.address_history_list);

        // Deleting removes the entry from storage and the row from the list; both are awaited
        // separately.
        row(list, "улица Арбат, 10").findViewById(R.id.item_address_history_delete).performClick();
        Robo.waitUntil("deleted", () -> savedTitles().equals(Arrays.asList("Тверская улица, 7")));
        Robo.waitUntil("row gone", () -> MenuDrawer.find(list, "улица Арбат, 10") == null);

        // Tapping a row picks the address and finishes the history screen.
        row(list, "Тверская улица, 7").performClick();
        assertTrue(screen.isFinishing());
        // back on the order screen the picked address is the pickup
        MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Тверская улица, 7", ((EditText) back.findViewById(R.id.main_pickup_address)).getText().toString());
        assertEquals(55.757718, OrderManager.getInstance().getPickupAddress().getLat(), 1e-6);
    }

    @Test
    public void anAddressSavedAgainIsOneEntryCountedTwice() throws InterruptedException {
        save(1, new Address(55.757718, 37.611347, "Тверская улица, 7"));
        // The same title at a point under 10 m away is merged into the first entry, raising its
        // count to 2.
        AddressHistoryManager.getInstance().addAddresses(Arrays.asList(new Address(55.7578, 37.6114, "Тверская улица, 7")));
        Robo.waitUntil("counted twice", () ->
                AddressHistoryManager.getInstance().loadAddresses().toBlocking().first().get(0).getCount() == 2);
        assertEquals(Arrays.asList("Тверская улица, 7"), savedTitles());
        // A different address still adds a new entry, making two.
        save(2, new Address(55.751027, 37.596164, "улица Арбат, 10"));
    }

    @Test
    public void historyKeepsThirtyDroppingTheLeastFrequent() throws InterruptedException {
        // Each address is saved once and awaited, so the size grows by one per pass; i / 1000.0
        // keeps points about 110 m apart.
        for (int i = 1; i <= 30; i++) {
            save(i, new Address(55.7 + i / 1000.0, 37.6, "Адрес " + i));
        }
        // The 31st save keeps the size at 30: every count is one, and the earliest saved, Адрес 1,
        // is the one dropped.
        save(30, new Address(55.8, 37.6, "Адрес 31"));
        assertFalse(savedTitles().contains("Адрес 1"));
        assertTrue(savedTitles().contains("Адрес 2"));
        assertTrue(savedTitles().contains("Адрес 31"));
    }
}
