/*
 * Holds one taxi order as it is put together and tracked: a draft OrderData, the last known Order,
 * error texts from validation, and a few stored flags. The address checks read OrderSettings
 * flags, rebuild localized error strings, and keep them for callers to read later through the
 * getters. Repository and API calls are wrapped in deferred RxJava Observables, so they run only
 * on subscription, and their operators replace currentOrder as results arrive. The order id is
 * mirrored into OrderState, which getOrderId reads, and createOrder, fetchOrderDetails,
 * applyOrderState and completeIfActive each write or clear that stored id against currentOrder.
 */
package ru.zenrenix.taxophone.provider.order;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.address_history_provider.AddressHistoryManager;
import ru.zenrenix.taxophone.provider.balance.BalanceProvider;
import ru.zenrenix.taxophone.provider.crew.CrewRepository;
import ru.zenrenix.taxophone.provider.crew.model.CarInfo;
import ru.zenrenix.taxophone.provider.crewgroup.CrewGroupManager;
import ru.zenrenix.taxophone.provider.crewgroup.model.CrewGroup;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.order.api.OrderApi;
import ru.zenrenix.taxophone.provider.order.api.OrderCache;
import ru.zenrenix.taxophone.provider.order.api.OrderRepository;
import ru.zenrenix.taxophone.provider.order.api.OrderRequestSender;
import ru.zenrenix.taxophone.provider.order.api.OrderRequestValidator;
import ru.zenrenix.taxophone.provider.order.api.OrderRestoreChecker;
import ru.zenrenix.taxophone.provider.order.api.storage.OrderSettings;
import ru.zenrenix.taxophone.provider.order.api.storage.OrderState;
import ru.zenrenix.taxophone.provider.order.model.address.Address;
import ru.zenrenix.taxophone.provider.order.model.state.Order;
import ru.zenrenix.taxophone.provider.order.models.order.OrderData;
import ru.zenrenix.taxophone.provider.order.models.order.OrderResponse;
import ru.zenrenix.taxophone.provider.order.request.OrderRequest;
import ru.zenrenix.taxophone.provider.profile.ProfileStore;
import ru.zenrenix.taxophone.provider.dataRepository.DataRepository;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.tracking.MenuEventTracker;
import ru.zenrenix.taxophone.utils.TextFormatter;

import rx.Observable;
import rx.schedulers.Schedulers;

public class OrderManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built manager.
     */
    private static volatile OrderManager instance;
    /**
     * Pickup queued before the singleton exists; the constructor moves it into the new draft and
     * nulls it, so it is applied at most once, and a value set after the instance exists waits
     * until reset and the next getInstance.
     */
    private static Address pendingPickup;

    /**
     * Draft read by validation, cost calculation and createOrder; setOrderData may swap it, and
     * some methods null-check it while others dereference it directly.
     */
    private OrderData orderData;
    /**
     * Set only through setDepartureAddress and returned by getDepartureAddress; the validation
     * methods read the draft's addresses, not this field.
     */
    private Address departureAddress;
    /**
     * Set only through setArrivalAddress; like departureAddress it is separate from the arrival
     * address inside orderData.
     */
    private Address arrivalAddress;
    /**
     * Last known order, or null when none; createOrder, fetchOrderDetails and refreshOrderStatus
     * replace it with new objects rather than editing it in place.
     */
    private Order currentOrder;

    private OrderRepository orderRepository;
    private OrderCache orderCache;
    private OrderRestoreChecker restoreChecker;

    private int statusCode;

    /**
     * Each string is rebuilt by its validation method; an empty value means that method's last run
     * passed or it has not run yet.
     */
    private String addressErrors;
    private String serviceErrors;

    private boolean active;

    private OrderManager() {
        // Starting empty keeps getAddressErrors and getServiceErrors from returning null before
        // any validation.
        addressErrors = "";
        serviceErrors = "";

        orderData = new OrderData();
        orderRepository = new OrderRepository();
        orderCache = new OrderCache();
        restoreChecker = new OrderRestoreChecker();

        // Moves a pickup queued through setPendingPickup into the draft, then clears it so a later
        // instance does not reuse it.
        if (pendingPickup != null) {
            orderData.setDepartureAddress(pendingPickup);
            pendingPickup = null;
        }
    }

    /**
     * Drops the stored order id when it belongs to a different order; for example, stored id 42
     * with a cached order 57 clears the stored id, while a match leaves it alone.
     */
    private void syncOrderState() {
        if (currentOrder == null) {
            return;
        }

        if (currentOrder.getOrderId() != OrderState.getOrderId()) {
            OrderState.clearOrderId();
        }
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check stops two threads that both saw null from each building one.
     */
    public static OrderManager getInstance() {
        if (instance == null) {
            synchronized (OrderManager.class) {
                if (instance == null) {
                    instance = new OrderManager();
                }
            }
        }

        return instance;
    }

    public static void setPendingPickup(Address pickupAddress) {
        pendingPickup = pickupAddress;
    }

    /**
     * Active means an order exists and is not finished; hasActiveOrder and isOrderFinished are
     * both false when there is no order.
     */
    public boolean hasActiveOrder() {
        return currentOrder != null && !currentOrder.isFinished();
    }

    public boolean isOrderFinished() {
        return currentOrder != null && currentOrder.isFinished();
    }

    public boolean hasOrder() {
        return currentOrder != null;
    }

    /**
     * Writes the current order's id into OrderState; with no order the stored id is left
     * unchanged.
     */
    public void applyOrderState() {
        if (currentOrder == null) {
            return;
        }

        OrderState.setOrderId(currentOrder.getOrderId());
    }

    /**
     * Clears the stored id only when it matches the current order, so an id stored for some other
     * order survives.
     */
    public void completeIfActive() {
        if (currentOrder == null) {
            return;
        }

        if (currentOrder.getOrderId() == OrderState.getOrderId()) {
            OrderState.clearOrderId();
        }
    }

    /**
     * Validates the draft's addresses against the settings, refreshes addressErrors and returns
     * true only when both checks pass.
     */
    public boolean hasValidAddresses() {
        boolean departureOk;
        boolean arrivalOk;

        boolean departureRequired = OrderSettings.isDepartureRequired();
        boolean arrivalRequired = OrderSettings.isArrivalRequired();
        boolean stopRequired = OrderSettings.isStopRequired();

        Address departureAddress = orderData.getDepartureAddress();

        // A required address must be present and have coordinates; an optional one always passes.
        departureOk = !(departureRequired && (departureAddress == null || !departureAddress.isValid()));

        Address arrivalAddress = orderData.getArrivalAddress();

        // With multi-address on, arrival follows the same rule as departure; with it off, arrival
        // fails only when stops are not required and an arrival is set but invalid. For example,
        // stopRequired false with an invalid arrival fails, while a null arrival passes.
        if (OrderSettings.isMultiAddressEnabled()) {
            arrivalOk = !(arrivalRequired && (arrivalAddress == null || !arrivalAddress.isValid()));
        } else {
            arrivalOk = !(!stopRequired && arrivalAddress != null && !arrivalAddress.isValid());
        }

        // Failing parts are appended back to back, so if both fail the text holds the departure
        // name directly followed by the arrival name.
        addressErrors = "";
        if (!departureOk) {
            addressErrors += TaxophoneApplication.getInstance().getString(R.string.departure_address);
        }
        if (!arrivalOk) {
            addressErrors += TaxophoneApplication.getInstance().getString(R.string.arrival_address);
        }
        return departureOk && arrivalOk;
    }

    /**
     * When start time is enabled, departure must always be present and valid, and arrival only in
     * multi-address mode.
     */
    public boolean hasValidCoordinates() {
        boolean departureOk;
        boolean arrivalOk;

        // Returns before serviceErrors is reset, so text from an earlier failing run is kept when
        // start time is disabled.
        if (!OrderSettings.isStartTimeEnabled()) {
            return true;
        }

        Address departureAddress = orderData.getDepartureAddress();
        departureOk = departureAddress != null && departureAddress.isValid();

        Address arrivalAddress = orderData.getArrivalAddress();

        if (OrderSettings.isMultiAddressEnabled()) {
            arrivalOk = arrivalAddress != null && arrivalAddress.isValid();
        } else {
            arrivalOk = true;
        }

        serviceErrors = "";
        if (!departureOk) {
            serviceErrors += TaxophoneApplication.getInstance().getString(R.string.departure_address);
        }
        if (!arrivalOk) {
            serviceErrors += TaxophoneApplication.getInstance().getString(R.string.arrival_address);
        }
        return departureOk && arrivalOk;
    }

    public String getAddressErrors() {
        return addressErrors;
    }

    public String getServiceErrors() {
        return serviceErrors;
    }

    public Address getDepartureAddress() {
        return departureAddress;
    }

    public Address getArrivalAddress() {
        return arrivalAddress;
    }

    public boolean isScheduled() {
        return OrderSettings.isScheduled();
    }

    public long getOrderId() {
        return OrderState.getOrderId();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Drops only the static reference; the next getInstance builds a fresh manager, while
     * references held elsewhere keep the old state.
     */
    public void reset() {
        instance = null;
    }

    /**
     * Deferred so the validator runs at subscription time, once per subscriber.
     */
    public Observable<Boolean> isRequestAllowed(final int statusId, final String orderState) {
        return Observable
                .defer(() -> Observable.just(OrderRequestValidator.isAllowed(statusId, orderState)));
    }

    public void setStatusCode(int status) {
        this.statusCode = status;
    }

    public void setNote(String note) {
        orderData.setComment(note);
    }

    public void setChosenCrew(CarInfo carInfo) {
        if (orderData != null) {
            orderData.setCarInfo(carInfo);
        }
    }

    public void setOrderData(OrderData orderData) {
        this.orderData = orderData;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Creates the order from the draft; the session token is read when this is called, but the
     * request runs only at subscription.
     */
    public Observable<OrderResponse> createOrder() {

        final String token = AuthManager.getInstance().getSessionToken();

        return Observable.defer(() -> Observable.just(orderRepository.createOrder(token, orderData)))

                .map(taxiOrderInfoResult -> {
                    // Only a success that carries an order id updates state: the draft's addresses
                    // go to history, a new Order holds the id, the id is stored in OrderState, the
                    // profile store is cleared and four tracking events fire. A success without an
                    // id passes through and leaves currentOrder unchanged.
                    if (taxiOrderInfoResult.isSuccess()) {
                        if (taxiOrderInfoResult.getOrderId() != null) {

                            AddressHistoryManager
                                    .getInstance()
                                    .addAddresses(orderData.getAddresses());

                            currentOrder = new Order();

                            currentOrder.setOrderId(taxiOrderInfoResult.getOrderId());

                            OrderState.setOrderId(currentOrder.getOrderId());

                            ProfileStore.getInstance().clear();

                            MenuEventTracker.getInstance().trackOrderCreated();
                            MenuEventTracker.getInstance().trackOrderSent();
                            MenuEventTracker.getInstance().trackOrderAccepted();
                            MenuEventTracker.getInstance().trackOrderStatus();
                        }
                    }

                    return taxiOrderInfoResult;
                })

                .map(orderResponse -> {
                    // Balance is refreshed after a successful response only when the profile store
                    // reports a loaded, complete and unsaved profile.
                    if (orderResponse.isSuccess() &&
                            ProfileStore.getInstance().isProfileLoaded() &&
                            ProfileStore.getInstance().isProfileComplete() &&
                            !ProfileStore.getInstance().isProfileSaved()) {
                        BalanceProvider.getInstance().refresh();
                    }
                    return orderResponse;
                });
    }

    public void addStop(Address arrivalAddress) {
        if (orderData != null) {
            orderData.addStop(arrivalAddress);
        }
    }

    /**
     * With no current order it emits true at once and sends no request; otherwise cancellation is
     * deferred until subscription.
     */
    public Observable<Boolean> cancelCurrentOrder() {
        return currentOrder == null ?
                Observable.just(true) :
                Observable.defer(() -> orderRepository.cancelOrder(currentOrder));
    }

    /**
     * Has the same effect as addStop: the address is appended to the draft's stops, and nothing is
     * done when the draft is null.
     */
    public void addAddressAtStartOrNothing(Address arrivalAddress) {
        if (orderData != null) {
            orderData.addStop(arrivalAddress);
        }
    }

    /**
     * Replaces the draft's departure with the given address but keeps the old departure's text on
     * it (null if there was none), so the new location carries the previous label. The address
     * must be non-null.
     */
    public void addAddressAtStart(Address address) {
        if (orderData == null) {
            return;
        }

        Address departureAddress = orderData.getDepartureAddress();

        address.setText(departureAddress != null ? departureAddress.getText() : null);
        orderData.setDepartureAddress(address);
    }

    /**
     * Loads the order: a cached order for the token is taken first; otherwise a placeholder built
     * from the stored id is used; the server state then replaces currentOrder. Without a token, or
     * with no cache and a stored id of -1, it emits null and the order-state request is not made.
     */
    public Observable<Order> fetchOrderDetails() {
        final String METHOD_NAME = "LOADING";

        ErrorReporter.getInstance().log(OrderManager.class, METHOD_NAME, "I started");

        if (!AuthManager.getInstance().hasSessionToken()) {
            return Observable.just(null);
        }

        final String token = AuthManager.getInstance().getSessionToken();

        return Observable.defer(() -> Observable.just(orderCache.getCachedOrder(token)))
                .flatMap(order -> {
                    if (order != null) {
                        // The cached order is copied into a new Order and then checked against the
                        // stored id, which clears the stored id if they differ.
                        currentOrder = new Order(order);

                        syncOrderState();
                    } else {
                        if (OrderState.getOrderId() == -1) {
                            return Observable.just(null);
                        }

                        currentOrder = new Order();
                        currentOrder.setOrderId(OrderState.getOrderId());
                    }

                    return OrderApi.fetchOrderState();
                })
                .map(order -> {
                    // A null server state passes null downstream and leaves currentOrder as set in
                    // the previous step.
                    if (order == null) {
                        return null;
                    }

                    currentOrder = new Order(order);

                    return currentOrder;
                })
                .doOnNext(order -> {
                    // The photo is square, with its width taken from the crew image dimension
                    // resource and used for both sides.
                    final int photoWidth = Math.round(
                            TaxophoneApplication
                                    .getInstance()
                                    .getResources()
                                    .getDimension(R.dimen.select_crew_type_fragment_crew_image_width));
                    final int photoHeight = photoWidth;
                    final CarInfo carInfo = currentOrder != null ? currentOrder.getCarInfo() : null;

                    // Loading the photo is fire-and-forget; the bitmap is ignored here and
                    // failures go only to the error reporter.
                    if (carInfo != null) {
                        CrewRepository.getInstance().loadCarPhoto(
                                carInfo,
                                photoWidth,
                                photoHeight)
                                .subscribe(
                                        bitmap -> {
                                        },
                                        throwable -> ErrorReporter.getInstance().report(throwable));
                    }
                });
    }

    /**
     * Polls the current order; each non-null result updates the taximeter tariff and replaces
     * currentOrder, while a null result returns the existing currentOrder unchanged.
     */
    public Observable<Order> refreshOrderStatus() {
        return Observable
                .defer(() -> OrderApi

                        .fetchCurrentOrder()

                        .map(order -> {
                            if (order != null) {
                                // Fully qualified because the taximeter package has its own class
                                // named OrderManager, which would clash with this one.
                                ru.zenrenix.taxophone.provider.taximeter.OrderManager
                                        .getInstance()
                                        .getTaximeter()
                                        .setTariff(order.getTariffName(), order.getTariffCost());

                                // Keeps the photo already loaded for the previous order so that
                                // replacing currentOrder does not lose it; if there was no photo,
                                // the new car info gets null.
                                Bitmap bitmapBuffer = null;

                                if (currentOrder != null &&
                                        currentOrder.getCarInfo() != null &&
                                        currentOrder.getCarInfo().getPhoto() != null) {

                                    bitmapBuffer = currentOrder.getCarInfo().getPhoto();
                                }

                                currentOrder = new Order(order);

                                CarInfo carInfo = currentOrder.getCarInfo();

                                if (carInfo != null) {
                                    carInfo.setCarPhoto(bitmapBuffer);
                                }

                                currentOrder.setCarInfo(carInfo);
                            }

                            return currentOrder;
                        })

                        .doOnNext(order -> {
                            // Starts a photo load only when the refreshed order has car info and
                            // no photo was carried over; immediate schedulers make the
                            // subscription start on the calling thread.
                            if (order != null &&
                                    order.getCarInfo() != null &&
                                    currentOrder != null &&
                                    currentOrder.getCarInfo() != null &&
                                    currentOrder.getCarInfo().getPhoto() == null) {

                                final int photoWidth = Math.round(TaxophoneApplication
                                        .getInstance()
                                        .getResources()
                                        .getDimension(R.dimen.select_crew_type_fragment_crew_image_width));
                                final int photoHeight = photoWidth;

                                CrewRepository.getInstance().loadCarPhoto(
                                        order.getCarInfo(),
                                        photoWidth,
                                        photoHeight)
                                        .subscribeOn(Schedulers.immediate())
                                        .observeOn(Schedulers.immediate())
                                        .subscribe(
                                                bitmap -> {
                                                },
                                                throwable -> ErrorReporter.getInstance().report(throwable));
                            }
                        })

                        .doOnNext(order -> {
                            // Logs the received tariff name for each non-null status update.
                            if (order != null) {
                                final String tariffName = order.getTariffName();
                                final Class selfClass = OrderManager.class;

                                ErrorReporter.getInstance().log(selfClass, "Получены данные по статусу заказа: " + tariffName);
                            }
                        }));
    }

    public void setDepartureAddress(Address departureAddress) {
        this.departureAddress = departureAddress;
    }

    /**
     * Request fields are filled when this method is called, from the draft, the selected crew
     * group and the taximeter's bonus and bank-card flags; only the send is deferred until
     * subscription.
     */
    public Observable<Double> calculateCost() {
        final OrderRequest orderRequest = new OrderRequest();

        orderRequest.addAddresses(orderData.getAddresses());
        orderRequest.setSourceTime(orderData.getSourceTime());
        orderRequest.setSourceTimeIsNow(orderData.isSourceTimeIsNow());
        orderRequest.setComment(orderData.getComment());

        final CrewGroup crewGroup = CrewGroupManager
                .getInstance()
                .getSelectedCrewGroup();

        // No selected crew group is sent as id -1; the requirements lookup still receives the null
        // group.
        int crewGroupId = crewGroup == null ? -1 : crewGroup.getId();

        orderRequest.setCrewGroup(crewGroupId);
        orderRequest.setRequirements(DataRepository
                .getInstance()
                .getItemIds(crewGroup));

        orderRequest.setClientUseBonus(ru.zenrenix.taxophone.provider.taximeter.OrderManager
                .getInstance()
                .getTaximeter()
                .isBonusEnabled());

        orderRequest.setClientUseBankCard(ru.zenrenix.taxophone.provider.taximeter.OrderManager
                .getInstance()
                .getTaximeter()
                .isBankCardEnabled());

        return Observable
                .defer(() -> Observable.just(OrderRequestSender.send(orderRequest)));
    }

    public void setArrivalAddress(Address arrivalAddress) {
        this.arrivalAddress = arrivalAddress;
    }

    /**
     * Emits the restore check's result as is; when restore is allowed and an order exists, the
     * draft's chosen car is copied onto it.
     */
    public Observable<Boolean> restoreSavedOrder() {
        return Observable
                .defer(() -> Observable.just(restoreChecker.canRestoreOrder()))
                .doOnNext(canRestore -> {
                    if (currentOrder != null && canRestore) {
                        currentOrder.setCarInfo(orderData.getCarInfo());
                    }
                });
    }

    public String getOrderNote() {
        return orderData.getComment();
    }

    public OrderData getOrderData() {
        return orderData;
    }

    public Order getCurrentOrder() {
        return currentOrder;
    }

    public Address getPickupAddress() {
        return orderData != null ? orderData.getDepartureAddress() : null;
    }

    public CarInfo getChosenCrew() {
        return orderData != null ? orderData.getCarInfo() : null;
    }

    public boolean hasChosenCrew() {
        return orderData != null && orderData.getCarInfo() != null;
    }

    public boolean isPaymentCard() {
        return OrderSettings.isPaymentCard();
    }

    public boolean isPaymentCash() {
        return OrderSettings.isPaymentCash();
    }

    public boolean isPreorder() {
        return OrderSettings.isPreorder();
    }

    public boolean isFreeRide() {
        return OrderSettings.isFreeRide();
    }

    public boolean isBonusOrder() {
        return OrderSettings.isBonusOrder();
    }

    public Date getPlannedTime() {
        return OrderSettings.getPlannedTime();
    }

    public boolean isNightTariff() {
        return OrderSettings.isNightTariff();
    }

    public boolean isWaitingAtPoint() {
        return OrderSettings.isWaitingAtPoint();
    }

    public boolean isSurchargeApplied() {
        return OrderSettings.isSurchargeApplied();
    }

    public boolean isCashlessAllowed() {
        return OrderSettings.isCashlessAllowed();
    }

    /**
     * Missing means there is no departure or its text is empty; TextUtils.isEmpty treats null text
     * as empty.
     */
    public boolean isAddressMissing() {
        Address departureAddress = orderData.getDepartureAddress();
        return departureAddress == null || TextUtils.isEmpty(departureAddress.getText());
    }

    /**
     * Splits seconds into whole hours and leftover minutes and drops leftover seconds. For
     * example, 3900 s gives 1 h and 65 − 60 = 5 min with the hours format, 1500 s gives 0 h and 25
     * min with the minutes-only format, and no order gives 0 minutes.
     */
    public String getDurationText() {
        long durationSeconds = currentOrder != null ? currentOrder.getDuration() : 0;
        long durationHours = TimeUnit.SECONDS.toHours(durationSeconds);
        long durationMinutes = TimeUnit.SECONDS.toMinutes(durationSeconds) - TimeUnit.SECONDS.toHours(durationSeconds) * 60;

        if (durationHours == 0) {
            return TaxophoneApplication.getInstance().getString(R.string.time_minutes_abbr, durationMinutes);
        } else {
            return TaxophoneApplication.getInstance().getString(R.string.time_hours_minutes_abbr, durationHours, durationMinutes);
        }
    }

    /**
     * Distance is in meters, taken as 0 when there is no order; it is rounded and then formatted
     * by TextFormatter.
     */
    public String getDistanceText() {
        double distanceMeters = currentOrder != null ? currentOrder.getDistance() : 0;
        return TextFormatter.formatDistance(TextFormatter.roundDistance(distanceMeters));
    }
}
