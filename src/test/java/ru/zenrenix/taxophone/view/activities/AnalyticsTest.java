package ru.zenrenix.taxophone.view.activities;

import static org.junit.Assert.assertFalse;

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
 * J16: a menu action is reported with city and company only while the server's configuration turns
 * analytics on: the seed has it off for the first company and on for the second.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /** The analytics library logs each event it takes, with its attributes. */
    private static boolean reported(String... parts) {
        return ShadowLog.getLogsForTag("AppMetrica").stream()
                .anyMatch(item -> Arrays.stream(parts).allMatch(item.msg::contains));
    }

    @Test
    public void menuActionIsReportedWithCityAndCompanyOnlyWhenServerEnablesAnalytics() {
        YandexMetrica.setLogEnabled();
        MainActivity main = MenuDrawer.openMain("+79990001201", "Жанна");
        MenuDrawer.tap(main, R.id.nav_item_news);
        assertFalse(reported("Event received"));

        CityProvider.getInstance().selectCompany(CityProvider.getInstance().getCompanies().get(1));
        Robolectric.buildActivity(InitialActivity.class).setup();
        main = Robo.next(MainActivity.class);
        MenuDrawer.tap(main, R.id.nav_item_news);
        Robo.waitUntil("event reported", () -> reported("Event received: Menu_News_Open.", "city=Москва", "VTM=city"));
    }
}
