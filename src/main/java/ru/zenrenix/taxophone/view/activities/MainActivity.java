/*
 * Drives the taxi order flow on one screen. The form keeps the draft order in the order
 * OrderManager singleton. Address fields feed geocode or history searches into a suggestion list,
 * and map gestures and location fixes are reverse-geocoded into the pickup. Every change
 * recalculates the cost and reloads free crews. Pressing order hands control to
 * SelectCrewStatusView, whose callbacks swap map controllers, show the trip result and finally
 * call finishOrder, which resets the draft and brings the form back. Each kind of async request
 * has its own SerialSubscription, so a newer request cancels the older one.
 */
package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.address.Address.AddressKind;
import ru.zenrenix.taxophone.provider.address.Coordinates;
import ru.zenrenix.taxophone.provider.address_history_provider.AddressHistoryManager;
import ru.zenrenix.taxophone.provider.address_history_provider.models.HistoryAddress;
import ru.zenrenix.taxophone.provider.analytics.metrica.AnalyticsEvents;
import ru.zenrenix.taxophone.provider.crew.CrewRepository;
import ru.zenrenix.taxophone.provider.crew.model.CarInfo;
import ru.zenrenix.taxophone.provider.crewgroup.CrewGroupManager;
import ru.zenrenix.taxophone.provider.crewgroup.model.CrewGroup;
import ru.zenrenix.taxophone.provider.geocode.GeocodeManager;
import ru.zenrenix.taxophone.provider.locale_provider.LocaleManager;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.provider.order.model.address.Address;
import ru.zenrenix.taxophone.provider.order.model.state.Order;
import ru.zenrenix.taxophone.provider.push_provider.PushProvider;
import ru.zenrenix.taxophone.provider.taximeter.model.Taximeter;
import ru.zenrenix.taxophone.view.activities.base.RedirectActivity;
import ru.zenrenix.taxophone.view.adapter.AddressAdapter;
import ru.zenrenix.taxophone.view.adapter.CrewAdapter;
import ru.zenrenix.taxophone.view.adapter.CrewItemBinder;
import ru.zenrenix.taxophone.view.adapter.CrewTypeAdapter;
import ru.zenrenix.taxophone.view.adapter.RequirementsPagerAdapter;
import ru.zenrenix.taxophone.view.dialogs.MessageDialog;
import ru.zenrenix.taxophone.view.view.FooterButtonView;
import ru.zenrenix.taxophone.view.view.RequirementsListView;
import ru.zenrenix.taxophone.view.view.RequirementsPreOrderView;
import ru.zenrenix.taxophone.view.view.SelectCrewStatusView;
import ru.zenrenix.taxophone.view.view.address.AddressMode;
import ru.zenrenix.taxophone.view.view.map.controllers.AvailableCrewsMapController;
import ru.zenrenix.taxophone.view.view.map.controllers.CrewsMapController;
import ru.zenrenix.taxophone.view.view.map.controllers.DepartureMapController;
import ru.zenrenix.taxophone.view.view.map.controllers.MapController;
import ru.zenrenix.taxophone.view.view.map.engines.MapEngine;
import ru.zenrenix.taxophone.view.view.mapmodel.AddressType;
import ru.zenrenix.taxophone.view.view.mapmodel.MapPoint;
import ru.zenrenix.taxophone.view.view.models.SuggestedAddress;
import ru.zenrenix.taxophone.view.view.state.CrewViewState;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.SerialSubscription;
import rx.subscriptions.Subscriptions;

/**
 * The order screen. Without an order it shows the form: pickup (map, location, search or
 * history), destination, crew type, requirements, cost and the free crews. With an order it shows
 * SelectCrewStatusView, which follows the order until it ends and hands back through
 * CrewStatusListener.
 */
public class MainActivity extends RedirectActivity implements SelectCrewStatusView.CrewStatusListener,
        CrewTypeAdapter.CrewTypeListener, MapEngine.MapEngineListener,
        RequirementsListView.RequirementsListListener, RequirementsPreOrderView.PreOrderListener {

    /**
     * Source tags used in analytics reports and in addresses built from a search result or a
     * reverse-geocoded point.
     */
    private static final String FROM_SEARCH = "search";
    private static final String FROM_MAP = "map";
    private static final String FROM_LOCATION = "location";
    private static final String FROM_HISTORY = "history";
    /**
     * Delay before followOrderOn hands the order back to the status view.
     */
    private static final long ORDER_POLL_MS = 3000;

    /**
     * Giving a SerialSubscription a new request unsubscribes the previous one, so only the newest
     * crews, cost, search or geocode result reaches the screen. For example, typing one more
     * letter cancels the search for the shorter text.
     */
    private final SerialSubscription crewsSubscription = new SerialSubscription();
    private final SerialSubscription costSubscription = new SerialSubscription();
    private final SerialSubscription searchSubscription = new SerialSubscription();
    private final SerialSubscription geocodeSubscription = new SerialSubscription();
    /**
     * Grouped so that onDestroy cancels all four at once.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription(crewsSubscription,
            costSubscription, searchSubscription, geocodeSubscription);
    /**
     * Kept apart because setUpMap clears it whenever the map engine is replaced, and that must not
     * cancel the other requests.
     */
    private final CompositeSubscription mapSubscriptions = new CompositeSubscription();

    private ViewGroup mapContainer;
    private View orderForm;
    private FooterButtonView orderButton;
    private EditText pickupField;
    private EditText destinationField;
    private RecyclerView suggestionsList;
    private TabLayout requirementsTabs;
    private ViewPager requirementsPager;
    private TextView costText;
    private View selectedCrewView;
    private RecyclerView crewsList;

    private SelectCrewStatusView selectCrewStatusView;
    private CrewTypeAdapter crewTypeAdapter;
    private CrewAdapter crewAdapter;
    private AddressAdapter addressAdapter;
    private RequirementsPagerAdapter requirementsAdapter;

    private MapController mapController;
    private MapEngine mapEngine;

    /**
     * The same list the crew adapter shows, so list positions and marker ids are looked up in it.
     */
    private List<CarInfo> crews = new ArrayList<>();
    /**
     * Holds the same entries in the same order as the suggestion adapter, so a picked position
     * indexes it directly.
     */
    private ArrayList<SuggestedAddress> suggestions = new ArrayList<>();
    /**
     * The field searched last; it decides whether a picked suggestion becomes the pickup or the
     * destination.
     */
    private AddressMode addressMode = AddressMode.DEPARTURE;
    /** True while a field's text is set from code, so that it starts no search. */
    private boolean settingText;
    /** The locale the screen's texts were built in. */
    private Locale builtLocale;

    public static void start(Context context) {
        final Intent intent = new Intent(context, MainActivity.class);
        // An instance already on top is reused, and activities above it are closed, instead of a
        // new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        redirectToInitial();
        // redirectToInitial may finish this activity, and then nothing else is built. This is why
        // later callbacks check views for null.
        if (isFinishing()) {
            return;
        }

        // Taken before any text is set, so that onResume can detect a later language change.
        builtLocale = getResources().getConfiguration().locale;
        setupContent(R.layout.activity_main);
        // The one-shot listener must differ from this activity, whose onLocationChanged hands on.
        initLocationClient(location -> onLocationFound(location, false), true);

        mapContainer = findViewById(R.id.main_map_container);
        orderForm = findViewById(R.id.main_order_form);
        orderButton = findViewById(R.id.main_order_button);
        pickupField = findViewById(R.id.main_pickup_address);
        destinationField = findViewById(R.id.main_destination_address);
        suggestionsList = findViewById(R.id.main_address_suggestions);
        requirementsTabs = findViewById(R.id.main_requirements_tabs);
        requirementsPager = findViewById(R.id.main_requirements_pager);
        costText = findViewById(R.id.main_cost_text);
        selectedCrewView = findViewById(R.id.main_selected_crew);
        crewsList = findViewById(R.id.main_crews);

        // Built in code and added to its container. Its listener is this activity, which reacts to
        // each status change.
        selectCrewStatusView = new SelectCrewStatusView(this);
        selectCrewStatusView.setListener(this);
        selectCrewStatusView.updateViews();
        ((ViewGroup) findViewById(R.id.main_order_status_container)).addView(selectCrewStatusView);

        initAddressField(pickupField, AddressMode.DEPARTURE);
        initAddressField(destinationField, AddressMode.ARRIVAL);
        addressAdapter = new AddressAdapter();
        addressAdapter.setOnItemClickListener(this::onSuggestionPicked);
        initList(suggestionsList, addressAdapter);

        crewTypeAdapter = new CrewTypeAdapter(this);
        crewTypeAdapter.setListener(this);
        initList(findViewById(R.id.main_crew_types), crewTypeAdapter);

        crewAdapter = new CrewAdapter(this);
        crewAdapter.setOnItemClickListener(position -> {
            AnalyticsEvents.reportCrewSelectInList();
            // Positions come from the crew adapter, which was given this same crews list.
            chooseCrew(crews.get(position));
        });
        initList(crewsList, crewAdapter);
        // Clearing the choice hides this view and brings the crew list back.
        selectedCrewView.setOnClickListener(v -> chooseCrew(null));

        requirementsTabs.setupWithViewPager(requirementsPager);
        // The first requirements adapter; loadCrewGroups and crew type clicks replace it.
        setUpRequirements();

        orderButton.setClickListener(v -> onOrderClicked());
        applyTexts();

        // When the groups arrive they rebuild the requirements pages and, while the form is shown,
        // the cost and crews.
        loadCrewGroups();

        if (OrderManager.getInstance().hasActiveOrder()) {
            // A restored order's id is kept, so its pushes and reads by id find it.
            OrderManager.getInstance().applyOrderState();
            startOrderState(CrewViewState.RESTORE_EXISTING_ORDER);
            // Returns before the form and the pending pickup are set up.
            return;
        }

        // Builds the map through showChosenCrew, so below this point mapEngine exists unless the
        // controller gave none.
        showOrderForm();
        // A pickup given before start (OrderManager.setPendingPickup).
        final Address pickup = OrderManager.getInstance().getPickupAddress();
        if (pickup != null) {
            // setFieldText keeps this from starting an address search.
            setFieldText(pickupField, pickup.getTitle());
            if (mapEngine != null && pickup.hasCoordinates()) {
                mapEngine.moveCameraTo(new MapPoint(pickup), false, false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Guarded so that a redirect already made in onCreate is not made again.
        if (!isFinishing()) {
            redirectToInitial();
        }
        if (isFinishing()) {
            return;
        }

        // A language picked on another screen: the screen is built again in it, as after a restart.
        if (!getResources().getConfiguration().locale.equals(builtLocale)) {
            // recreate rebuilds the whole activity, so nothing more is done on this instance.
            recreate();
            return;
        }
        // Applies an address chosen in AddressHistoryActivity, which only stored it before
        // closing.
        applyPickedHistoryAddress();
        handlePush();

        // Runs only while the form is shown, that is, with no order state; this restarts the crew
        // loading that onPause stopped.
        if (selectCrewStatusView.getCurrentViewState() == null) {
            reloadCrews();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The fields' restored texts start no search.
        settingText = true;
        super.onRestoreInstanceState(savedInstanceState);
        settingText = false;
    }

    @Override
    protected void onPause() {
        // Crew polling runs only while the form is on screen.
        crewsSubscription.set(Subscriptions.empty());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels every pending request and the marker click stream, so no callback reaches a
        // destroyed screen.
        subscriptions.clear();
        mapSubscriptions.clear();
        // Null when onCreate returned early after a redirect. The listener is dropped so the view
        // can no longer call back into this activity.
        if (selectCrewStatusView != null) {
            selectCrewStatusView.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // orderButton is null when onCreate returned early. Otherwise the string resources are
        // read again for the new configuration.
        if (orderButton != null) {
            applyTexts();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open suggestion list. Next the status view may consume it (true
        // means handled). Only then does the default closing run.
        if (suggestionsList != null && suggestionsList.getVisibility() == View.VISIBLE) {
            hideSuggestions();
        } else if (selectCrewStatusView == null || !selectCrewStatusView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void applyTexts() {
        pickupField.setHint(R.string.main_pickup_hint);
        destinationField.setHint(R.string.main_destination_hint);
        orderButton.setText(R.string.main_order_button);
        ((TextView) findViewById(R.id.main_selected_crew_hint)).setText(R.string.main_selected_crew_hint);
    }

    private void initList(RecyclerView list, RecyclerView.Adapter<?> adapter) {
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    private void showOrderForm() {
        orderForm.setVisibility(View.VISIBLE);
        orderButton.setVisibility(View.VISIBLE);
        // The drawer menu, locked while an order runs, becomes usable again with the form.
        unlockDrawerMenu();

        // Rebuilds the map for the current crew choice and refreshes the pre-order page before the
        // cost is requested.
        showChosenCrew();
        requirementsAdapter.refreshPreOrderPage();
        recalculateCost();
    }

    /**
     * The pickup, destination, crew group or requirements changed.
     */
    private void onOrderChanged() {
        recalculateCost();
        reloadCrews();
    }

    /** The server's price for the form is also the taximeter's price until an order gives its tariff. */
    private void recalculateCost() {
        // The order OrderManager computes the price and the taximeter OrderManager only formats
        // it. A null price gives a tariff of 0 and the "unknown" text.
        costSubscription.set(OrderManager.getInstance().calculateCost()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cost -> {
                            Taximeter.getInstance().setTariff(null, cost == null ? 0 : cost);
                            costText.setText(cost == null
                                    ? getString(R.string.main_cost_unknown)
                                    : getString(R.string.main_cost_format, ru.zenrenix.taxophone.provider.taximeter.OrderManager.getInstance().formatCost(cost)));
                        },
                        ErrorReporter.getInstance()::report));
    }

    private void loadCrewGroups() {
        subscriptions.add(CrewGroupManager.getInstance().loadCrewGroups()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groups -> {
                    // A null group list leaves the crew types and requirements as they were.
                    if (groups == null) {
                        return;
                    }
                    crewTypeAdapter.setCrewTypes(groups);
                    // The group kept by CrewGroupManager is highlighted again, so a selection
                    // survives the reload.
                    crewTypeAdapter.setSelectedCrewType(CrewGroupManager.getInstance().getSelectedCrewGroup());
                    crewTypeAdapter.notifyDataSetChanged();
                    // The requirements pages depend on the selected group, so they are built
                    // again.
                    setUpRequirements();
                    // During an order the form is hidden, so no cost or crew reload is made.
                    if (selectCrewStatusView.getCurrentViewState() == null) {
                        onOrderChanged();
                    }
                }, ErrorReporter.getInstance()::report));
    }

    /**
     * A new adapter each time: its pages are fixed when it is built and show the group selected then.
     */
    private void setUpRequirements() {
        requirementsAdapter = new RequirementsPagerAdapter(this);
        requirementsAdapter.setListListener(this);
        requirementsAdapter.setPreOrderListener(this);
        requirementsPager.setAdapter(requirementsAdapter);
    }

    @Override
    public void onCrewTypeClicked(CrewGroup crewType) {
        final CrewGroup selected = CrewGroupManager.getInstance().getSelectedCrewGroup();
        // Compared before setSelectedCrewGroup below; afterwards the ids would always match.
        // Picking group 2 while group 1 is selected reports true, tapping 2 again reports false,
        // and no previous selection reports true.
        AnalyticsEvents.reportCrewGroupSelected(selected == null || !selected.getId().equals(crewType.getId()),
                crewType.getName());
        CrewGroupManager.getInstance().setSelectedCrewGroup(crewType);
        // New pages for the new group, then a new cost and crews for it.
        setUpRequirements();
        onOrderChanged();
    }

    @Override
    public void onSelectedClicked() {
        // Jumps back to the first requirements page.
        requirementsPager.setCurrentItem(0);
    }

    @Override
    public void onRequirementsChanged() {
        AnalyticsEvents.reportRequirementsChanged();
        onOrderChanged();
    }

    @Override
    public void onPreOrderChanged() {
        onOrderChanged();
    }

    private void reloadCrews() {
        // When CrewRepository hides crews, any running load is cancelled and the list is left as
        // it was.
        if (!CrewRepository.getInstance().isShowCrewsEnabled()) {
            crewsSubscription.set(Subscriptions.empty());
            return;
        }

        crewsSubscription.set(CrewRepository.getInstance().loadAvailableCrews()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // A null result counts as no crews, so crews is never null.
                    crews = list != null ? list : new ArrayList<>();
                    crewAdapter.setCrews(crews);
                    if (mapEngine != null) {
                        mapEngine.updateMarkers();
                    }
                }, ErrorReporter.getInstance()::report));
    }

    /**
     * null takes any crew. The chosen crew replaces the list; a tap on it brings the list back.
     */
    private void chooseCrew(CarInfo crew) {
        OrderManager.getInstance().setChosenCrew(crew);
        showChosenCrew();
    }

    private void showChosenCrew() {
        final CarInfo crew = OrderManager.getInstance().getChosenCrew();

        // At most one of the two is visible: the chosen crew, or the list when no crew is chosen
        // and crews are enabled.
        selectedCrewView.setVisibility(crew != null ? View.VISIBLE : View.GONE);
        crewsList.setVisibility(crew == null && CrewRepository.getInstance().isShowCrewsEnabled() ? View.VISIBLE : View.GONE);
        if (crew != null) {
            new CrewItemBinder(this).bind(selectedCrewView, crew);
        }

        // A new map engine is built on every call. A chosen crew gets the available-crews
        // controller; no choice gets the departure one, where map points set the pickup.
        setUpMap(crew != null ? new AvailableCrewsMapController() : new DepartureMapController());
    }

    private void onOrderClicked() {
        // The chain calls back on every exit, and again with the same callback after a dialog's
        // answer; only a pass starts the order, and only once.
        showNextDialog(result -> {
            if (result && selectCrewStatusView.getCurrentViewState() == null) {
                // A chosen crew is first checked for availability; without one, an automatic
                // search starts.
                startOrderState(OrderManager.getInstance().hasChosenCrew()
                        ? CrewViewState.CHECKING_CREW_AVAILABILITY
                        : CrewViewState.AUTO_SEARCH);
            }
        });
    }

    private void initAddressField(EditText field, AddressMode mode) {
        // Focusing a field searches its current text, so focusing an empty field opens the address
        // history.
        field.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                searchAddress(mode, field.getText().toString().trim());
            }
        });
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set from code (setFieldText or state restore) raises settingText and starts
                // no search.
                if (!settingText) {
                    searchAddress(mode, s.toString().trim());
                }
            }
        });
    }

    /**
     * An empty query lists the address history. The mode is also where an address picked in
     * AddressHistoryActivity goes.
     */
    private void searchAddress(AddressMode mode, String query) {
        // Recorded in two places: here for onSuggestionPicked, and in the manager for a pick made
        // in AddressHistoryActivity.
        addressMode = mode;
        AddressHistoryManager.getInstance().setAddressMode(mode);

        // An empty query wraps the history addresses as suggestions. Any other query runs a
        // geocode search for the field's mode, and a null result is treated as empty.
        final Observable<ArrayList<SuggestedAddress>> found = query.isEmpty()
                ? AddressHistoryManager.getInstance().loadValidAddresses().map(history -> {
                    final ArrayList<SuggestedAddress> list = new ArrayList<>();
                    for (HistoryAddress address : history) {
                        list.add(new SuggestedAddress(address));
                    }
                    return list;
                })
                : Observable.fromCallable(() -> {
                    final ArrayList<SuggestedAddress> list = new ArrayList<>();
                    final List<ru.zenrenix.taxophone.provider.address.Address> addresses =
                            GeocodeManager.getInstance().search(query, null, mode);
                    if (addresses != null) {
                        for (ru.zenrenix.taxophone.provider.address.Address address : addresses) {
                            list.add(new SuggestedAddress(address));
                        }
                    }
                    return list;
                });

        // Setting this subscription cancels the previous search, so a slow earlier query cannot
        // overwrite newer suggestions.
        searchSubscription.set(found
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    suggestions = list;
                    addressAdapter.setAddresses(list);
                    // With no results the list is hidden rather than shown empty.
                    suggestionsList.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                }, ErrorReporter.getInstance()::report));
    }

    private void hideSuggestions() {
        // Cancels a search that is still running, so its result cannot reopen the list.
        searchSubscription.set(Subscriptions.empty());
        suggestionsList.setVisibility(View.GONE);

        final View focused = getCurrentFocus();
        if (focused != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focused.getWindowToken(), 0);
            focused.clearFocus();
        }
    }

    private void onSuggestionPicked(int position) {
        // suggestions has the adapter's order, so the position selects the tapped row.
        final SuggestedAddress suggestion = suggestions.get(position);
        final Address address = suggestion.toOrderAddress(FROM_SEARCH);
        // Cancels the running search before the address is applied.
        hideSuggestions();
        applyAddress(address, addressMode);
        // Suggestions that came from the history are reported as history picks.
        reportAddress(addressMode, suggestion.getKind(), suggestion.isFromHistory() ? FROM_HISTORY : FROM_SEARCH);
    }

    private void applyPickedHistoryAddress() {
        final HistoryAddress picked = AddressHistoryManager.getInstance().getLastAddress();
        // While an order runs the pick stays stored, and it is applied on a later resume once the
        // form is back.
        if (picked == null || selectCrewStatusView.getCurrentViewState() != null) {
            return;
        }

        // Cleared first so the same pick is applied only once.
        AddressHistoryManager.getInstance().setLastAddress(null);
        hideSuggestions();
        // The mode recorded by the last searchAddress decides which field receives the address.
        applyAddress(new Address(picked), AddressHistoryManager.getInstance().getAddressMode());
        reportAddress(AddressHistoryManager.getInstance().getAddressMode(), AddressKind.UNKNOWN, FROM_HISTORY);
    }

    /**
     * A pickup (any mode but ARRIVAL, as in applyAddress) or destination the user set; the form has
     * no entrance field.
     */
    private static void reportAddress(AddressMode mode, AddressKind kind, String from) {
        // Locale.US keeps the lowercasing independent of the device language; a null kind becomes
        // "null".
        final String type = String.valueOf(kind).toLowerCase(Locale.US);
        if (mode == AddressMode.ARRIVAL) {
            AnalyticsEvents.reportAddressDestination(type, from);
        } else {
            AnalyticsEvents.reportAddressSource(type, from, false);
        }
    }

    /**
     * ARRIVAL sets the destination; any other mode, or none, the pickup, and the map follows it.
     */
    private void applyAddress(Address address, AddressMode mode) {
        if (mode == AddressMode.ARRIVAL) {
            // The destination is added as a stop of the order data and also set as the arrival
            // address.
            OrderManager.getInstance().getOrderData().addStop(address);
            OrderManager.getInstance().setArrivalAddress(address);
            setFieldText(destinationField, address.getTitle());
            // Cost and crews follow the new destination; the map is not moved for it.
            onOrderChanged();
            return;
        }

        setPickup(address);
        if (mapEngine != null && address.hasCoordinates()) {
            // Only a pickup with coordinates moves the map.
            mapEngine.moveCameraTo(new MapPoint(address), true, false);
        }
    }

    private void setPickup(Address address) {
        // The draft order data and the manager each hold the pickup, and both are updated.
        OrderManager.getInstance().getOrderData().setDepartureAddress(address);
        OrderManager.getInstance().setDepartureAddress(address);
        setFieldText(pickupField, address.getTitle());
        onOrderChanged();
    }

    private void setFieldText(EditText field, String text) {
        // afterTextChanged runs inside setText, so the flag is up during it and back to false
        // before any typing by the user.
        settingText = true;
        field.setText(text);
        settingText = false;
    }

    /**
     * Replaces the engine on screen with a new one from controller. No engine hides the map.
     */
    private void setUpMap(MapController controller) {
        // Stops the old engine's marker clicks from reaching onMarkerClicked.
        mapSubscriptions.clear();
        if (mapEngine != null) {
            mapEngine.stopZoomAnimation();
        }
        mapContainer.removeAllViews();
        // The Google engine puts a map fragment into its own container; the old one must go first.
        final Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.current_map_container);
        if (mapFragment != null) {
            // commitNow removes the fragment at once, before the new engine adds its own, and
            // AllowingStateLoss lets this run after the state has been saved.
            getSupportFragmentManager().beginTransaction().remove(mapFragment).commitNowAllowingStateLoss();
        }

        // Kept even when no engine is built, so that showCrewsMap knows which controller is
        // current.
        mapController = controller;
        mapEngine = controller.setUpMapEngine(this, this);
        mapContainer.setVisibility(mapEngine != null ? View.VISIBLE : View.GONE);
        if (mapEngine == null) {
            return;
        }

        mapContainer.addView(mapEngine, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        final Observable<Integer> markerClicks = mapEngine.getMarkerClickObservable();
        // Engines without marker clicks return null here.
        if (markerClicks != null) {
            mapSubscriptions.add(markerClicks.subscribe(this::onMarkerClicked, ErrorReporter.getInstance()::report));
        }
    }

    /**
     * A crew marker chooses that crew.
     */
    private void onMarkerClicked(Integer id) {
        // Ignored while an order runs. An id with no matching crew changes nothing.
        if (id == null || selectCrewStatusView.getCurrentViewState() != null) {
            return;
        }
        for (CarInfo crew : crews) {
            if (crew.getId() == id) {
                AnalyticsEvents.reportCrewSelect();
                chooseCrew(crew);
                return;
            }
        }
    }

    /**
     * The nearest address to point becomes the pickup; with none found, the bare point. from is
     * the map or the current location.
     */
    private void locatePickup(MapPoint point, String from) {
        // Reverse geocoding runs off the main thread. A newer lookup cancels an older one, so only
        // the last map point or fix becomes the pickup.
        geocodeSubscription.set(Observable.fromCallable(() -> GeocodeManager.getInstance().loadNearby(new Coordinates(point)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(found -> {
                            // An empty or null result falls back to the raw coordinates, titled
                            // with the coordinates-only text.
                            final boolean none = found == null || found.isEmpty();
                            setPickup(none
                                    ? new Address(point.getLatitude(), point.getLongitude(), getString(R.string.address_view_only_coordinates))
                                    : new Address(found.get(0), from));
                            reportAddress(AddressMode.DEPARTURE, none ? AddressKind.UNKNOWN : found.get(0).getKind(), from);
                        },
                        ErrorReporter.getInstance()::report));
    }

    /**
     * The first fix sets the pickup only when there is none yet; a requested one always does.
     */
    private void onLocationFound(Location location, boolean requested) {
        // Nothing changes during an order, and a fix that was not requested never replaces a
        // pickup already set.
        if (selectCrewStatusView.getCurrentViewState() != null
                || (!requested && OrderManager.getInstance().getPickupAddress() != null)) {
            return;
        }

        final MapPoint point = new MapPoint();
        point.setLatitude(location.getLatitude());
        point.setLongitude(location.getLongitude());

        if (mapEngine != null) {
            // The map moves to the fix before the address for it is looked up.
            mapEngine.moveCameraTo(point, true, false);
        }
        locatePickup(point, FROM_LOCATION);
    }

    @Override
    public void onFindCurrentLocationClick() {
        // requested is true, so this fix replaces any pickup already set.
        requestSingleLocation(location -> onLocationFound(location, true), true);
    }

    /**
     * The user left the map on a point: under the departure controller it becomes the pickup
     * while no order runs.
     */
    @Override
    public void onMapPointSelected(AddressType addressType, MapPoint point) {
        if (addressType == AddressType.DEPARTURE && selectCrewStatusView.getCurrentViewState() == null) {
            locatePickup(point, FROM_MAP);
        }
    }

    private void startOrderState(CrewViewState state) {
        // The form hides and the drawer locks for the length of the order. Crew loading stops
        // because the form is gone.
        orderForm.setVisibility(View.GONE);
        orderButton.setVisibility(View.GONE);
        hideSuggestions();
        lockDrawerMenu();
        crewsSubscription.set(Subscriptions.empty());

        // A restored order shows the ordered crew at once; a new order keeps showing available
        // crews while it is placed.
        setUpMap(state == CrewViewState.RESTORE_EXISTING_ORDER
                ? new CrewsMapController()
                : new AvailableCrewsMapController());

        // From here SelectCrewStatusView follows the order and reports back through the callbacks
        // below.
        selectCrewStatusView.setCurrentViewState(state);
        selectCrewStatusView.updateViews();
    }

    /**
     * Back to the form. An order that existed is closed and a fresh draft starts from the same
     * pickup.
     */
    private void finishOrder() {
        // Cleared first, so the state checks elsewhere see the form again.
        selectCrewStatusView.setCurrentViewState(null);
        selectCrewStatusView.updateViews();

        final OrderManager orderManager = OrderManager.getInstance();
        if (orderManager.hasOrder()) {
            // Closes the order if it still runs, then resets the taximeter state.
            orderManager.completeIfActive();
            ru.zenrenix.taxophone.provider.taximeter.OrderManager.getInstance().reset();
            // The pickup is read and stored as pending before reset clears the order, so the next
            // draft starts from it.
            OrderManager.setPendingPickup(orderManager.getPickupAddress());
            orderManager.reset();
            // The destination field is emptied without starting a search.
            setFieldText(destinationField, null);
        }

        // When no order was made, for example after a cancelled availability check, the draft and
        // its fields are kept.
        showOrderForm();
        reloadCrews();
    }

    /**
     * The trip's figures; OK (or Back) closes the order.
     */
    private void showTripResult() {
        final OrderManager orderManager = OrderManager.getInstance();
        final Order order = orderManager.getCurrentOrder();
        // Formatted in the app's current locale with the taximeter's currency pattern; with no
        // current order it shows 0.
        final String cost = String.format(LocaleManager.getInstance().getCurrentLocale(),
                ru.zenrenix.taxophone.provider.taximeter.OrderManager.getInstance().getCurrencyFormat(),
                order != null ? order.getTariffCost() : 0);

        final MessageDialog dialog = new MessageDialog();
        dialog.setTitle(getString(R.string.main_trip_result_title));
        dialog.setMessage(getString(R.string.main_trip_result_message, orderManager.getDistanceText(),
                orderManager.getDurationText(), cost));
        dialog.setButtonText(getString(R.string.app_ok));
        // OK closes the order through finishOrder.
        dialog.setOnOkListener(this::finishOrder);
        dialog.showIfAllowed(getDialogFragmentManager(), null, this);
    }

    private void handlePush() {
        final PushProvider pushProvider = PushProvider.getInstance();

        // The checks run in this order, and only the first one that returns true acts.
        if (pushProvider.handleNeedAuth()) {
            AuthActivity.start(this);
        } else if (pushProvider.handleOrderState()) {
            // The push was about another order.
            pushProvider.cancelNotifications();
        } else if (pushProvider.handleReferralCode()) {
            ReferralCodeEnterActivity.start(this);
        } else if (pushProvider.handleClientNews()) {
            NewsActivity.start(this);
        }
    }

    @Override
    public void onCheckingAvailability() {
    }

    @Override
    public void onCrewAvailable() {
    }

    @Override
    public void onCrewAssigned() {
        showCrewsMap();
    }

    @Override
    public void onCrewArrived() {
        showCrewsMap();
    }

    @Override
    public void onCrewOnTheWay() {
        showCrewsMap();
    }

    /**
     * The ordered crew and the departure address; called on every status poll, so the engine is
     * built once and then only its markers are redrawn.
     */
    private void showCrewsMap() {
        if (!(mapController instanceof CrewsMapController)) {
            setUpMap(new CrewsMapController());
        } else if (mapEngine != null) {
            mapEngine.updateMarkers();
        }
    }

    @Override
    public void onCalculationCompleted() {
        followOrderOn();
    }

    @Override
    public void onPayTypeDefined() {
        followOrderOn();
    }

    /**
     * The view stops following the order at calc_completed and pay_type_defined; it is followed on
     * to finished from the next poll.
     */
    private void followOrderOn() {
        // The Handler posts to the looper of the calling thread after ORDER_POLL_MS, 3000 ms.
        new Handler().postDelayed(() -> {
            selectCrewStatusView.setCurrentViewState(CrewViewState.RESTORE_EXISTING_ORDER);
            selectCrewStatusView.updateViews();
        }, ORDER_POLL_MS);
    }

    @Override
    public void onTripCompleted() {
        showTripResult();
    }

    @Override
    public void onRestoreOrder() {
    }

    @Override
    public void onOrderCanceled() {
        finishOrder();
    }

    @Override
    public void onCreateOrderError() {
        finishOrder();
    }

    @Override
    public void onOrderAbortedAcknowledged() {
        finishOrder();
    }

    /**
     * Searching for a crew: the map zooms out slowly around the pickup, once the engine's map is
     * ready (moveCameraTo is false until then; the Google map arrives later).
     */
    @Override
    public void onStateUpdated() {
        final Address pickup = OrderManager.getInstance().getPickupAddress();
        if (mapEngine != null && pickup != null && pickup.hasCoordinates()
                && mapEngine.moveCameraTo(new MapPoint(pickup), false, false)) {
            mapEngine.updateMarkers();
            mapEngine.startZoomAnimation(new MapPoint(pickup));
        }
    }

    @Override
    public void onCheckingCanceled() {
        finishOrder();
    }

    @Override
    public void onAutoSearchCanceled() {
        finishOrder();
    }

    /**
     * The chosen crew is not free. While an order still runs (the driver refused) its polling goes
     * on; otherwise the form comes back to take any crew or another one.
     */
    @Override
    public void onRetryAfterDelay() {
        if (OrderManager.getInstance().hasActiveOrder()) {
            return;
        }
        // Clearing the crew choice makes the form come back with the crew list instead of a chosen
        // crew.
        OrderManager.getInstance().setChosenCrew(null);
        finishOrder();
    }
}
