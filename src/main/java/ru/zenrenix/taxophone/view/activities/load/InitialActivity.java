/*
 * Loading screen: it runs a chain of loads on an IO thread, in order locale, configuration,
 * authorization check, push token and cities, then the selected company's data and current order.
 * Each step starts after the previous one emits. On completion it sets up analytics and opens the
 * first screen that applies: registration, city choice, company choice or the main screen, then
 * finishes. On any error the progress is swapped for a message and a retry button that runs the
 * whole chain again.
 */
package ru.zenrenix.taxophone.view.activities.load;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.analytics.metrica.AnalyticsEvents;
import ru.zenrenix.taxophone.provider.analytics.metrica.MetricaSetup;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.city.CityProvider;
import ru.zenrenix.taxophone.provider.config.ConfigProvider;
import ru.zenrenix.taxophone.provider.dataRepository.DataRepository;
import ru.zenrenix.taxophone.provider.locale_provider.LocaleManager;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.provider.order.model.state.Order;
import ru.zenrenix.taxophone.provider.push_provider.PushProvider;
import ru.zenrenix.taxophone.provider.settings.models.CompanyCriteria;
import ru.zenrenix.taxophone.provider.taxi_company_provider.TaxiCompanyRepository;
import ru.zenrenix.taxophone.view.activities.AuthActivity;
import ru.zenrenix.taxophone.view.activities.MainActivity;
import ru.zenrenix.taxophone.view.activities.SelectCityActivity;
import ru.zenrenix.taxophone.view.activities.SelectVtmActivity;
import ru.zenrenix.taxophone.view.activities.base.BaseActivity;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The loading screen the app starts (and restarts) from: loads what the app needs off the main
 * thread, then opens sign-in, city or company choice, or the order screen. A pending push stays in
 * PushProvider for the order screen.
 */
public class InitialActivity extends BaseActivity {
    private View progressView;
    private View messageView;
    private View retryButton;

    private Subscription subscription;

    public static void start(Context context) {
        Intent intent = new Intent(context, InitialActivity.class);
        // NEW_TASK with CLEAR_TASK drops every screen below, so a restart after a city or company
        // pick begins from an empty task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);

        progressView = findViewById(R.id.initial_progress);
        messageView = findViewById(R.id.initial_message);
        retryButton = findViewById(R.id.initial_retry);
        retryButton.setOnClickListener(view -> load());

        load();
    }

    @Override
    protected void onDestroy() {
        // Stopping the chain here keeps its callbacks from running on a destroyed screen.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroy();
    }

    private void load() {
        // Resets the view to progress, which matters on retry after a failure.
        showFailure(false);

        // Each flatMap waits for the step before it, and the values passed along are ignored, so
        // only the order matters. The final value is dropped too: onLoaded runs on completion and
        // onLoadFailed on the first error.
        subscription = Observable.fromCallable(() -> {
                    LocaleManager.getInstance().loadLocale();
                    return true;
                })
                .flatMap(localeLoaded -> ConfigProvider.getInstance().fetch())
                .flatMap(config -> AuthManager.getInstance().checkAuthorization())
                .flatMap(authorized -> PushProvider.getInstance().sendCurrentToken())
                .flatMap(tokenSent -> CityProvider.getInstance().loadCities())
                .flatMap(cities -> loadCompany())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(order -> {
                }, this::onLoadFailed, this::onLoaded);
    }

    /** The selected company's data and the client's current order; nothing without a company. */
    private Observable<Order> loadCompany() {
        CompanyCriteria company = CityProvider.getInstance().getSelectedCompany();
        // With no company selected there is nothing to load, and a single null lets the chain
        // complete so onLoaded can route to city or company choice.
        if (company == null) return Observable.just(null);

        // setInitialLoadDone is called only once the company, state and order steps have all
        // completed.
        return TaxiCompanyRepository.getInstance().fetchCompany(company.getCompanyName())
                .flatMap(companyItem -> DataRepository.getInstance().loadState())
                .flatMap(state -> OrderManager.getInstance().fetchOrderDetails())
                .doOnCompleted(() -> CityProvider.getInstance().setInitialLoadDone());
    }

    private void onLoaded() {
        CityProvider cityProvider = CityProvider.getInstance();

        // Analytics are set up from the loaded configuration before the start event is reported
        // below.
        MetricaSetup.initMetrica(ConfigProvider.getInstance().getAppConfig());
        CompanyCriteria company = cityProvider.getSelectedCompany();
        if (company != null) {
            MetricaSetup.setCityAndVtm(cityProvider.getSelectedCity().getName(), company.getCompanyName());
        }
        AnalyticsEvents.reportAppStart();

        // The checks run in this order. For example, a user needing registration goes to
        // AuthActivity even with no city chosen, and when city choice is required and no city is
        // set, the city picker opens before the company check.
        if (AuthManager.getInstance().needsRegistration()) {
            AuthActivity.start(this);
        } else if (cityProvider.isCityChoiceRequired() && cityProvider.getSelectedCity() == null) {
            SelectCityActivity.show(this);
        } else if (company == null) {
            SelectVtmActivity.start(this);
        } else {
            MainActivity.start(this);
        }
        // Finishing removes the loading screen, so Back from the next screen doesn't return here.
        finish();
    }

    private void onLoadFailed(Throwable error) {
        ErrorReporter.getInstance().report(error);
        showFailure(true);
    }

    private void showFailure(boolean failed) {
        // One flag swaps the whole screen: progress alone while loading, message and retry button
        // alone after a failure.
        progressView.setVisibility(failed ? View.GONE : View.VISIBLE);
        messageView.setVisibility(failed ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(failed ? View.VISIBLE : View.GONE);
    }
}
