/*
 * Runs the app under Robolectric with the analytics library's own logging turned on, then checks
 * through ShadowLog what that library logged. One test compares a menu tap under two companies.
 * The other drives a whole order through the OrderScreen helper and then looks for each step's
 * event with its attributes. reported() only reads the logs, so an event must already be logged
 * when it is called or waited on.
 */
package ru.zenrenix.taxophone.view.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yandex.metrica.YandexMetrica;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.Robo;
import ru.zenrenix.taxophone.provider.city.CityProvider;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;

/**
 * A menu action is reported with city and company only while the server's configuration turns
 * analytics on: the seed has it off for the first company and on for the second.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /** The analytics library logs each event it takes, with its attributes. */
    private static boolean reported(String... parts) {
        // Matches when a single log entry's message holds every given part, in any order; with no
        // parts, any entry under the tag matches.
        return ShadowLog.getLogsForTag("AppMetrica").stream()
                .anyMatch(item -> Arrays.stream(parts).allMatch(item.msg::contains));
    }

    @Test
    public void menuActionIsReportedWithCityAndCompanyOnlyWhenServerEnablesAnalytics() {
        // Without this call the library writes nothing to the log, and reported() could never find
        // an event.
        YandexMetrica.setLogEnabled();
        MainActivity main = MenuDrawer.openMain("+79990001201", "Жанна");
        MenuDrawer.tap(main, R.id.nav_item_news);
        // Analytics is off for the first company, so no event may be logged at all, not merely no
        // news event.
        assertFalse(reported("Event received"));

        // The company switch takes effect only after start-up runs again, hence the fresh
        // InitialActivity and the new MainActivity it opens.
        CityProvider.getInstance().selectCompany(CityProvider.getInstance().getCompanies().get(1));
        Robolectric.buildActivity(InitialActivity.class).setup();
        main = Robo.next(MainActivity.class);
        MenuDrawer.tap(main, R.id.nav_item_news);
        // Reporting happens asynchronously, so this waits instead of asserting once.
        Robo.waitUntil("event reported", () -> reported("Event received: Menu_News_Open.", "city=Москва", "VTM=city"));
    }

    @Test
    public void oneOrderIsReportedFromAddressPickToFinish() {
        YandexMetrica.setLogEnabled();
        // The service's test client (bonuses and a cashless account) with the second company.
        Robo.signIn("+79990000001", "Тест");
        // Index 1 is the second company, the one whose configuration turns analytics on.
        Robo.chooseCompany(1);
        Robolectric.buildActivity(InitialActivity.class).setup();
        OrderScreen s = OrderScreen.on(Robo.next(MainActivity.class));
        // The finally block closes the order screen even when a step fails or times out.
        try {
            s.search(R.id.main_pickup_address, "Тверская улица 7", "7");
            s.search(R.id.main_destination_address, "улица Арбат 10", "10");
            s.tapRow(R.id.main_crew_types, R.id.list_item_crew_type_root_view, "Комфорт");
            s.tapRow(R.id.main_requirements_pager, R.id.item_requirements_view, "Кондиционер");
            s.tapRow(R.id.main_crews, R.id.item_root_view, "Skoda");
            s.waitFor("cost", () -> s.text(R.id.main_cost_text).contains("₽"));
            s.order();
            // A trip result dialog showing a cost marks the order as finished, which is when
            // Order_Finished should be logged.
            s.waitFor("trip result", () -> s.dialog() != null && s.dialogMessage().contains("₽"));
        } finally {
            OrderScreen.close();
        }

        // The trailing dot after each event name ties the match to the end of that name, so a
        // longer event name that starts the same way does not count.
        assertTrue(reported("Address_Source.", "type=house", "obtained_from=search", "entrance_set=false"));
        assertTrue(reported("Address_Destination.", "type=house", "obtained_from=search"));
        assertTrue(reported("Crew_group_selected.", "crew_group_changed=false", "crew_group_name=Комфорт"));
        assertTrue(reported("OrderDetails_Requirements_Changed."));
        assertTrue(reported("CrewSelection_Crew_Select_InList."));
        assertTrue(reported("Payment_Distribute_Show."));
        assertTrue(reported("Payment_Method_Show."));
        assertTrue(reported("OrderDetails_Payment_Method_Changed.", "payment_method_changed=true", "payment_method_have_order=false"));
        // With both bonus and card in use, the order must report no cash part, so cash_sum is 0.0.
        assertTrue(reported("Order_Finished.", "vtm=city", "client_use_bonus=true", "client_use_card=true",
                "cash_sum=0.0", "crew_group_name=Комфорт"));
    }
}
