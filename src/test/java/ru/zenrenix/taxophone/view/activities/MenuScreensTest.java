/*
 * Opens each side-menu screen from the main screen under Robolectric, against the test server:
 * language, city and company, the company page, balance, news, referral codes and the web pages.
 * Screens are reached by tapping menu items through MenuDrawer, taken with Robo.next and read
 * through their views. Some checks call the server's API directly, either to learn a value the
 * screen should show or to see a change the screen made. When a picker finishes and the screen
 * below it is rebuilt, the test holds the main screen's ActivityController and pauses and resumes
 * it around the child screen.
 */
package ru.zenrenix.taxophone.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.zenrenix.taxophone.view.activities.MenuDrawer.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.Robo;
import ru.zenrenix.taxophone.TestApp;
import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.api.zenrenix.ZenreNixApi;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.locale_provider.LocaleManager;
import ru.zenrenix.taxophone.provider.profile.ProfileStore;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;

/** Each screen of the side menu, opened from the main screen's drawer, shows the server's data and takes its pick. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The page WebFragment put into the screen. */
    private static WebView web(Activity screen) {
        // WebFragment adds its WebView only later, so this waits for the container to have a child
        // and then takes the first one.
        ViewGroup container = screen.findViewById(R.id.web_page_container);
        Robo.waitUntil("web page", () -> container.getChildCount() > 0);
        return (WebView) container.getChildAt(0);
    }

    /** Picks a language in the menu's picker, the order screen waiting below; the screen shown again. */
    private static MainActivity pickLanguage(ActivityController<MainActivity> screen, String language) {
        // Keeps the old instance so that the wait below can tell when the controller holds a new
        // one.
        MainActivity main = screen.get();
        tap(main, R.id.nav_item_lang);
        // The tapped item closes the drawer, and waiting for that keeps the slide from overlapping
        // the next screen.
        closed(main);
        SelectLangActivity lang = Robo.next(SelectLangActivity.class);
        // The main screen stays paused while the picker covers it; it is built again only after
        // the resume below, and the wait checks for that.
        screen.pause();
        tapRow(lang.findViewById(R.id.select_list_recycler), language);
        // A pick finishes the picker straight away.
        assertTrue(lang.isFinishing());
        screen.resume();
        // The controller's activity is replaced by a new instance, so the new one is returned and
        // the old one must not be read afterwards.
        Robo.waitUntil("order screen built again", () -> screen.get() != main);
        return screen.get();
    }

    @Test
    public void languagePickChangesTheTexts() {
        ActivityController<MainActivity> screen = startMain("+79990003001", "Ира");
        // Waits for the Russian cost text first, so that the switch to English below shows up as a
        // change.
        Robo.waitUntil("cost line", () -> text(screen.get(), R.id.main_cost_text).equals("Стоимость не рассчитана"));
        open(screen.get());
        assertEquals("Язык", item(screen.get(), R.id.nav_item_lang).getTitle().toString());

        MainActivity main = pickLanguage(screen, "English");
        Robo.waitUntil("cost line in English", () -> text(main, R.id.main_cost_text).equals("Cost not calculated"));
        // Besides the cost line, the order button's own text is now in English too.
        assertNotNull("the screen's own texts", find(main.findViewById(R.id.main_order_button), "Order"));
        open(main);
        assertEquals("Language", item(main, R.id.nav_item_lang).getTitle().toString());
        // The selection is cleared and then set on an io thread, so there is a moment with none.
        Robo.waitUntil("English stored", () -> LocaleManager.getCurrentLanguage() != null
                && "en".equals(LocaleManager.getCurrentLanguage().getCode()));

        // The same controller is used again, and the new instance gets its own variable because
        // main now refers to the replaced screen.
        MainActivity russian = pickLanguage(screen, "Русский");
        Robo.waitUntil("cost line in Russian", () -> text(russian, R.id.main_cost_text).equals("Стоимость не рассчитана"));
    }

    @Test
    public void cityAndCompanyPicksAreShownInTheMenu() {
        MainActivity main = openMain("+79990003002", "Олег");
        tap(main, R.id.nav_item_city);
        SelectCityActivity city = Robo.next(SelectCityActivity.class);
        tapRow(city.findViewById(R.id.select_list_recycler), "Казань");
        // The only company of the city is taken at once and the app loads again.
        Robo.next(InitialActivity.class);
        main = Robo.next(MainActivity.class);
        open(main);
        assertEquals("Казань", item(main, R.id.nav_item_city).getTitle().toString());
        assertEquals("Такси Казань", item(main, R.id.nav_item_company).getTitle().toString());

        // The second city has several companies, so the company picker follows the city pick
        // before start-up runs again.
        tap(main, R.id.nav_item_city);
        city = Robo.next(SelectCityActivity.class);
        tapRow(city.findViewById(R.id.select_list_recycler), "Москва");
        SelectVtmActivity company = Robo.next(SelectVtmActivity.class);
        tapRow(company.findViewById(R.id.select_list_recycler), "Городское такси");
        Robo.next(InitialActivity.class);
        main = Robo.next(MainActivity.class);
        open(main);
        assertEquals("Москва", item(main, R.id.nav_item_city).getTitle().toString());
        assertEquals("Городское такси", item(main, R.id.nav_item_company).getTitle().toString());
    }

    @Test
    public void companyScreenShowsTheAboutText() {
        MainActivity main = openMain("+79990003003", "Лена");
        tap(main, R.id.nav_item_company);
        TaxiCompanyActivity company = Robo.next(TaxiCompanyActivity.class);
        // The company text is loaded as HTML data rather than from a URL, so the check reads the
        // data last passed to loadDataWithBaseURL.
        assertTrue(shadowOf(web(company)).getLastLoadDataWithBaseURL().data.contains("<p>Тестовая сборка</p>"));
    }

    @Test
    public void balanceShowsTheServerSections() {
        // The service's own test client: 150 bonus, cashless 0 with a limit of -500.
        MainActivity main = openMain("+79990000001", "Тест");
        tap(main, R.id.nav_item_balance);
        BalanceActivity balance = Robo.next(BalanceActivity.class);
        // The scroll view shows only once the balance has loaded, so it marks the end of loading.
        Robo.waitUntil("balance", () -> balance.findViewById(R.id.balance_scroll).isShown());
        assertEquals("150 ₽", text(balance, R.id.balance_bonus_value));
        assertEquals(balance.getString(R.string.activity_balance_bonus_left, "150 ₽"), text(balance, R.id.balance_bonus_left));
        assertEquals(balance.getString(R.string.activity_balance_bonus_max, "50%"), text(balance, R.id.balance_bonus_max));
        assertEquals("0 ₽", text(balance, R.id.balance_cashless_value));
        // A balance of 0 with a limit of -500 leaves 500 ₽ available, while the limit line keeps
        // the minus sign.
        assertEquals(balance.getString(R.string.activity_balance_cashless_available, "500 ₽"),
                text(balance, R.id.balance_cashless_available));
        assertEquals(balance.getString(R.string.activity_balance_cashless_min_limit, "-500 ₽"),
                text(balance, R.id.balance_cashless_min_limit));
        // The line for a default cashless account stays hidden for this client.
        assertEquals(View.GONE, balance.findViewById(R.id.balance_cashless_default).getVisibility());
    }

    @Test
    public void newsItemOpensAndIsMarkedRead() {
        MainActivity main = openMain("+79990003005", "Вера");
        tap(main, R.id.nav_item_news);
        NewsActivity news = Robo.next(NewsActivity.class);
        // Newest first.
        tapRow(list(news), "Бонусы за поездки");
        // The news text is searched for across the whole window, since the detail opens inside the
        // same screen.
        Robo.waitUntil("news text", () -> find(news.getWindow().getDecorView(),
                "За каждую поездку начисляется 5% бонусами.") != null);
        // Polls the server's news list with the client's token until the opened item, id 2, is
        // marked read while id 1 is still unread.
        Robo.waitUntil("read mark on the server", () -> {
            JsonObject data = ApiClient.getInstance().getNews(AuthManager.getInstance().getSessionToken(), "plus")
                    .body().getAsJsonObject("data");
            return !read(data, 1) && read(data, 2);
        });

        news.onBackPressed();
        // Back leaves the detail, and the list is built again with both items.
        Robo.waitUntil("list again", () -> list(news).getChildCount() == 2);
        int readColor = ContextCompat.getColor(news, R.color.secondary_text_color);
        // A read item shows its date in the secondary colour: the first row was opened and the
        // second was not.
        assertEquals(readColor, ((TextView) list(news).getChildAt(0).findViewById(R.id.item_news_date)).getCurrentTextColor());
        assertTrue(readColor != ((TextView) list(news).getChildAt(1).findViewById(R.id.item_news_date)).getCurrentTextColor());
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.news_list_recycler);
    }

    /**
     * A missing id counts as unread, so read(data, 2) holds only once that item is both listed and
     * read.
     */
    private static boolean read(JsonObject data, long id) {
        for (JsonElement n : data.getAsJsonArray("news")) {
            if (n.getAsJsonObject().get("id").getAsLong() == id) return n.getAsJsonObject().get("read").getAsBoolean();
        }
        return false;
    }

    @Test
    public void referralCodeIsCheckedByTheServerAndShown() {
        // A friend signs in on another phone; the server gives each client its own code.
        String friend = "+79990003006";
        // Outside the app, asks the server to send an SMS to the friend's number, registers with
        // the recorded code, and then reads the friend's own code from the profile.
        ZenreNixApi.getInstance().verifyCode("Инна", friend);
        String token = ZenreNixApi.getInstance().register("friend", friend, TestApp.server().lastSmsCode(friend))
                .body().getAsJsonObject("data").get("auth_token").getAsString();
        String friendsCode = ApiClient.getInstance().getProfile(token).body().getAsJsonObject("data")
                .get("my_referral_code").getAsString();

        ActivityController<MainActivity> screen = startMain("+79990003007", "Глеб");
        MainActivity main = screen.get();
        // The item shows only once the profile has loaded.
        Robo.waitUntil("enter code item", () -> item(main, R.id.nav_item_enter_code).isVisible());
        tap(main, R.id.nav_item_enter_code);
        ReferralCodeEnterActivity enter = Robo.next(ReferralCodeEnterActivity.class);
        // The main screen stays paused while the code screen covers it, and is resumed once that
        // screen finishes so the menu can be refreshed.
        screen.pause();

        TextView field = enter.findViewById(R.id.referral_edit_code);
        // The client's own code is tried first and refused, with the matching error shown under
        // the field.
        field.setText(ProfileStore.getInstance().getMyCode());
        enter.findViewById(R.id.referral_edit_submit).performClick();
        Robo.waitUntil("refusal", () -> enter.findViewById(R.id.referral_edit_error).isShown());
        assertEquals(enter.getString(R.string.view_referral_edit_error_own), text(enter, R.id.referral_edit_error));

        field.setText(friendsCode);
        enter.findViewById(R.id.referral_edit_submit).performClick();
        // An accepted code replaces the form with a view that shows the code.
        Robo.waitUntil("accepted code", () -> enter.findViewById(R.id.referral_code_checked_value) != null);
        assertEquals(friendsCode, text(enter, R.id.referral_code_checked_value));

        ((ViewGroup) enter.findViewById(R.id.referral_code_checked_button)).getChildAt(0).performClick();
        assertTrue(enter.isFinishing());
        screen.resume();
        // Checks the item's visibility directly, without opening the drawer.
        Robo.waitUntil("code entered once only", () -> !item(main, R.id.nav_item_enter_code).isVisible());
    }

    @Test
    public void ownCodeIsShownAndShared() {
        MainActivity main = openMain("+79990003008", "Федор");
        Robo.waitUntil("my code item", () -> item(main, R.id.nav_item_my_code).isVisible());
        // The expected code is read from the server, so the screen is checked against the server's
        // value.
        JsonObject profile = ApiClient.getInstance().getProfile(AuthManager.getInstance().getSessionToken()).body();
        String code = profile.getAsJsonObject("data").get("my_referral_code").getAsString();

        tap(main, R.id.nav_item_my_code);
        ReferralCodeSharingActivity sharing = Robo.next(ReferralCodeSharingActivity.class);
        assertEquals(code, text(sharing, R.id.referral_code_sharing_value));

        ((ViewGroup) sharing.findViewById(R.id.referral_code_sharing_button)).getChildAt(0).performClick();
        // Sharing starts a chooser, and its EXTRA_INTENT carries the ACTION_SEND intent with the
        // text.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(sharing.getString(R.string.activity_referral_code_sharing_text, code), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void webPagesShowTheConfiguredContent() {
        // Only signs in here; the web screens below are built directly, not through the menu.
        openMain("+79990003009", "Нина");
        String base = TestApp.server().getUrl();

        // The agreement is loaded as HTML data, while the card and payment pages load URLs under
        // the test server's base.
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertTrue(shadowOf(web(agreement)).getLastLoadDataWithBaseURL().data.contains("<h3>Соглашение</h3>"));

        AddCardActivity card = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        WebView cardPage = web(card);
        assertEquals(base + "pages/add_card", shadowOf(cardPage).getLastLoadedUrl());
        // A picture of the page that fails to load is no failed page.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(cardPage).getWebViewClient().onReceivedError(cardPage, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(base + "pages/logo.png"); }
            // Not the main frame: the failing request is a resource inside the page, not the page
            // itself.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }, null);
        assertEquals(toasts, ShadowToast.shownToastCount());

        PaymentAuthActivity payment = Robolectric.buildActivity(PaymentAuthActivity.class).setup().get();
        assertEquals(base + "pages/payment_auth", shadowOf(web(payment)).getLastLoadedUrl());
    }
}
