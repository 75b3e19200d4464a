/*
 * Wraps subclass layouts in a navigation drawer and routes drawer menu choices to other screens.
 * setupContent must be called first: it inflates the menu layout, puts the subclass layout inside
 * it and binds the header and listeners. Item visibility and titles come from city, auth, balance
 * and profile state. updateMenu refreshes them on resume, on configuration change, on drawer open
 * and after the profile and balance finish loading. Most items are refused with a toast while an
 * order exists.
 */
package ru.zenrenix.taxophone.view.activities.base;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.LayoutRes;
import android.support.design.widget.NavigationView;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.balance.BalanceProvider;
import ru.zenrenix.taxophone.provider.city.CityProvider;
import ru.zenrenix.taxophone.provider.city.models.City;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.settings.models.CompanyCriteria;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.provider.profile.ProfileStore;
import ru.zenrenix.taxophone.provider.tracking.MenuEventTracker;
import ru.zenrenix.taxophone.view.activities.AddressHistoryActivity;
import ru.zenrenix.taxophone.view.activities.AuthActivity;
import ru.zenrenix.taxophone.view.activities.BalanceActivity;
import ru.zenrenix.taxophone.view.activities.MainActivity;
import ru.zenrenix.taxophone.view.activities.NewsActivity;
import ru.zenrenix.taxophone.view.activities.ReferralCodeEnterActivity;
import ru.zenrenix.taxophone.view.activities.ReferralCodeSharingActivity;
import ru.zenrenix.taxophone.view.activities.SelectCityActivity;
import ru.zenrenix.taxophone.view.activities.SelectLangActivity;
import ru.zenrenix.taxophone.view.activities.SelectVtmActivity;
import ru.zenrenix.taxophone.view.activities.TaxiCompanyActivity;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressLint("Registered")
public class MenuActivity extends LocaleActivity {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    /**
     * Cached in setupHeader and reused by updateMenu; they stay null when the layout has no
     * navigation view.
     */
    private MenuItem cityItem;
    private MenuItem companyItem;
    private MenuItem userItem;

    /**
     * Profile-then-balance load started in onResume and cancelled in onPause.
     */
    private Subscription accountSubscription;

    /**
     * All items except news, balance and my code are refused while an order exists, and unknown
     * ids fall back to MainActivity. The drawer closes in every case, including a refused choice.
     */
    private void handleMenuItem(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_item_company: {
                if (hasActiveOrder())
                    break;

                MenuEventTracker.getInstance().trackCityOrCompany();
                // With a chosen company its own screen opens; without one the company picker
                // opens.
                if (CityProvider.getInstance().hasSelectedCompany())
                    TaxiCompanyActivity.start(this);
                else
                    SelectVtmActivity.start(this);
                break;
            }
            case R.id.nav_item_city: {
                if (hasActiveOrder())
                    break;

                MenuEventTracker.getInstance().trackCityOrCompany();
                SelectCityActivity.show(this);
                break;
            }
            case R.id.nav_item_user: {
                if (hasActiveOrder())
                    break;

                AuthActivity.start(this);
                break;
            }
            case R.id.nav_item_address_history: {
                if (hasActiveOrder())
                    break;

                MenuEventTracker.getInstance().trackAddressHistory();
                AddressHistoryActivity.start(this);
                break;
            }
            case R.id.nav_item_lang: {
                if (hasActiveOrder())
                    break;

                MenuEventTracker.getInstance().trackLanguage();
                SelectLangActivity.start(this);
                break;
            }
            case R.id.nav_item_news: {
                MenuEventTracker.getInstance().trackNews();
                NewsActivity.start(this);
                break;
            }
            case R.id.nav_item_balance: {
                MenuEventTracker.getInstance().trackBalance();
                BalanceActivity.start(this);
                break;
            }
            case R.id.nav_item_enter_code: {
                if (hasActiveOrder())
                    break;

                MenuEventTracker.getInstance().trackEnterCode();
                ReferralCodeEnterActivity.start(this);
                break;
            }
            case R.id.nav_item_my_code: {
                MenuEventTracker.getInstance().trackMyCode();
                ReferralCodeSharingActivity.start(this);
                break;
            }
            default: {
                MainActivity.start(this);
                break;
            }
        }

        closeDrawer();
    }

    /**
     * The subclass layout is inflated into content_container. inflate with a root returns that
     * root, so taxi_company_logo is looked up inside the container and must be part of the
     * subclass layout.
     */
    private void setContentLayout(@LayoutRes final int layoutId) {
        setContentView(R.layout.activity_menu);

        final LinearLayout layout = (LinearLayout) findViewById(R.id.content_container);
        final View view = getLayoutInflater().inflate(layoutId, layout);
        final View menuButton = view.findViewById(R.id.taxi_company_logo);
        menuButton.setOnClickListener((v) -> openDrawer());
    }

    /**
     * A layout without nav_view leaves the header, item listener and cached items unset;
     * updateMenu then returns early.
     */
    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setupDrawerListener();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            setupHeader();
            setupNavigationListener();
        }
    }

    private void setupDrawerListener() {
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(final int newState) {

            }

            @Override
            public void onDrawerSlide(final View drawerView, final float slideOffset) {

            }

            @Override
            public void onDrawerOpened(final View drawerView) {
                // Opening refreshes the menu so it reflects the latest state.
                MenuActivity.this.updateMenu();
            }

            @Override
            public void onDrawerClosed(final View drawerView) {
                MenuActivity.this.onDrawerClosed();
            }
        });
    }

    private void setupHeader() {
        // Uses a drawable named icon_menu if the package has one; getIdentifier returns 0 when it
        // doesn't, and then the launcher icon is used.
        @DrawableRes final int res = getResources().getIdentifier("icon_menu", "drawable", getPackageName());
        final int icon = res == 0 ? R.drawable.ic_launcher : res;

        final View header = navigationView.getHeaderView(0);
        final ImageView imageView = (ImageView) header.findViewById(R.id.menu_header_icon);

        Glide.with(this)
                .load(icon).asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(final Bitmap resource) {
                        final RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);

                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });

        final Menu menu = navigationView.getMenu();

        cityItem = menu.findItem(R.id.nav_item_city);
        companyItem = menu.findItem(R.id.nav_item_company);
        userItem = menu.findItem(R.id.nav_item_user);
    }

    /**
     * Titles are reloaded from resources on each call, so a language change appears after
     * onConfigurationChanged.
     */
    private void updateMenu() {
        if (navigationView == null)
            return;

        final boolean cityChoiceRequired = CityProvider.getInstance().isCityChoiceRequired();
        final boolean hasSessionToken = AuthManager.getInstance().hasSessionToken();
        final boolean hasBalance = BalanceProvider.getInstance().isBalanceAvailable();

        final boolean hasEnterCode = ProfileStore.getInstance().hasEnterCode();
        final boolean hasMyCode = ProfileStore.getInstance().hasMyCode();

        final Menu menu = navigationView.getMenu();

        //Обновление пунктов меню
        userItem.setTitle(R.string.menu_top_item_user_anon);

        final MenuItem langItem = menu.findItem(R.id.nav_item_lang);
        langItem.setTitle(R.string.menu_item_lang);

        final MenuItem addressHistoryItem = menu.findItem(R.id.nav_item_address_history);
        addressHistoryItem.setTitle(R.string.menu_item_address_history);

        //Обновление видимости пунктов меню
        cityItem.setVisible(cityChoiceRequired);

        final MenuItem newsItem = menu.findItem(R.id.nav_item_news);
        newsItem.setVisible(hasSessionToken);
        newsItem.setTitle(R.string.menu_item_news);

        final MenuItem balanceItem = menu.findItem(R.id.nav_item_balance);
        balanceItem.setVisible(hasBalance);
        balanceItem.setTitle(R.string.menu_item_balance);

        final MenuItem enterCodeItem = menu.findItem(R.id.nav_item_enter_code);
        enterCodeItem.setVisible(hasEnterCode);
        enterCodeItem.setTitle(R.string.menu_bottom_item_enter_code);

        final MenuItem myCodeItem = menu.findItem(R.id.nav_item_my_code);
        // My code shows only when enter code, balance and my code are all available. Example: a
        // profile with both codes but no balance shows enter code and hides my code.
        myCodeItem.setVisible(hasEnterCode && hasBalance && hasMyCode);
        myCodeItem.setTitle(R.string.menu_bottom_item_my_code);

        //Обновление выбранного города и компании
        final City selectedCity = CityProvider.getInstance().getSelectedCity();
        // Without a selection, the title from an earlier call or from the layout stays.
        if (selectedCity != null)
            cityItem.setTitle(selectedCity.getName());

        final CompanyCriteria selectedCompany = CityProvider.getInstance().getSelectedCompany();
        if (selectedCompany != null)
            companyItem.setTitle(selectedCompany.getName());

        //Отображение информации о логине/телефоне пользователя
        final String login = AuthManager.getInstance().getPassword();
        // The value from getPassword is shown as the login line.
        final String phone = AuthManager.getInstance().getPhone();

        // Needs a session and at least one non-empty value; a null one becomes an empty line.
        // Example: a null login and a set phone give an empty first line followed by the phone.
        if (hasSessionToken && (!TextUtils.isEmpty(login) || !TextUtils.isEmpty(phone))) {
            final String loginMenu = String.format("%s\n%s", login == null ? "" : login, phone == null ? "" : phone);
            userItem.setTitle(loginMenu);
        }
        else
            userItem.setTitle(R.string.menu_top_item_user_anon);
    }

    private void setupNavigationListener() {
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            handleMenuItem(menuItem);
            return true;
        });
    }

    /**
     * Shows the warning toast itself, so callers only break when it returns true.
     */
    private boolean hasActiveOrder() {
        final boolean hasOrder = OrderManager.getInstance().hasOrder();

        if (hasOrder) {
            final Toast toast = Toast.makeText(this, R.string.menu_existing_order_warning, Toast.LENGTH_SHORT);
            toast.show();
            return true;
        }

        return false;
    }

    private void openDrawer() {
        // The hook runs even when no drawer layout was found.
        onDrawerOpening();

        if(drawerLayout != null)
            drawerLayout.openDrawer(GravityCompat.START);
    }

    private void closeDrawer() {
        if (drawerLayout != null)
            drawerLayout.closeDrawers();
    }

    /**
     * Hooks for subclasses; empty here.
     */
    protected void onDrawerOpening() {

    }

    protected void onDrawerClosed() {

    }

    @Keep
    public void lockDrawerMenu() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Keep
    public void unlockDrawerMenu() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Subclasses call this in place of setContentView.
     */
    protected void setupContent(@LayoutRes final int layoutId) {
        setContentLayout(layoutId);
        initDrawer();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Runs after the superclass has handled the change, so the menu titles are reloaded
        // afterwards.
        super.onConfigurationChanged(newConfig);
        updateMenu();
    }

    /**
     * The profile and balance decide which items show; after they load, the menu is updated.
     */
    private void loadAccountState() {
        // Anonymous users skip the load, and the menu keeps the state set by updateMenu.
        if (!AuthManager.getInstance().hasSessionToken())
            return;

        // The balance is fetched only after the profile load emits, and the menu is redrawn on
        // each balance emission.
        accountSubscription = ProfileStore.getInstance().load()
                .flatMap(loaded -> BalanceProvider.getInstance().getBalance())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(balance -> updateMenu(), error -> ErrorReporter.getInstance().report(error));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes at once from cached state, then again when the load finishes.
        updateMenu();
        loadAccountState();
    }

    @Override
    protected void onPause() {
        // Stops the load so updateMenu isn't called while paused; onResume starts a new one.
        if (accountSubscription != null)
            accountSubscription.unsubscribe();
        super.onPause();
    }
}
