/*
 * Acts as a process-wide facade for ordering, trip and payment state. Most getters delegate
 * straight to static helpers such as TripState, TripInfo, NetworkState and Taximeter. Network work
 * is wrapped in deferred Observables, so each request runs only when subscribed, and null
 * responses become IOException errors. Sending an order and polling the order list instead start
 * at once on the io scheduler and publish into PublishSubjects that are recreated on every call,
 * next to busy flags the UI can read. Agreement HTML and payment URLs live only on the singleton
 * and are lost when reset drops it.
 */
package ru.zenrenix.taxophone.provider.taximeter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.locale_provider.LocaleManager;
import ru.zenrenix.taxophone.provider.order.model.state.Order;
import ru.zenrenix.taxophone.provider.taximeter.model.OrderCost;
import ru.zenrenix.taxophone.provider.taximeter.model.OrderData;
import ru.zenrenix.taxophone.provider.order.request.OrderRequest;
import ru.zenrenix.taxophone.provider.taximeter.model.OrderResult;
import ru.zenrenix.taxophone.provider.taximeter.model.Taximeter;
import ru.zenrenix.taxophone.provider.taximeter.remote.NetworkState;
import ru.zenrenix.taxophone.provider.taximeter.remote.api.OrderApi;
import ru.zenrenix.taxophone.provider.taximeter.remote.api.ServerStatusApi;
import ru.zenrenix.taxophone.provider.taximeter.remote.calc.CostCalculator;
import ru.zenrenix.taxophone.provider.taximeter.remote.calc.RouteCalculator;
import ru.zenrenix.taxophone.provider.taximeter.remote.trip.OrderRepository;
import ru.zenrenix.taxophone.provider.taximeter.remote.trip.OrderStorage;
import ru.zenrenix.taxophone.provider.taximeter.remote.trip.TripInfo;
import ru.zenrenix.taxophone.provider.taximeter.remote.trip.TripState;

import rx.Observable;
import rx.exceptions.OnErrorThrowable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class OrderManager {

    /**
     * Created lazily by getInstance and cleared by reset, after which the next call builds a fresh
     * manager with empty fields.
     */
    private static OrderManager instance;
    private String agreementHtml;
    private String paymentAuthUrl;
    private String addCardUrl;

    private boolean ordersLoading;
    private boolean orderSending;
    /**
     * Replaced on each loadOrdersFromServer call and null before the first one. A PublishSubject
     * does not replay, so a subscriber attached after the result was emitted receives nothing.
     */
    private PublishSubject<Boolean> ordersSubject;
    /**
     * Replaced on each sendOrderRequest call, with the same no-replay behaviour as ordersSubject.
     */
    private PublishSubject<Object> orderSubject;

    public static OrderManager getInstance() {
        // The second check inside the class lock stops a thread that waited on the lock from
        // overwriting an instance another thread has just created.
        if (instance == null) {
            synchronized (OrderManager.class) {
                if (instance == null) {
                    instance = new OrderManager();
                }
            }
        }

        return instance;
    }

    public boolean isCrewAvailable() {
        return NetworkState.isCrewAvailable();
    }

    public boolean isCalcCompleted() {
        // Fully qualified because the order-package manager shares this class's simple name.
        // Completion requires the calc service to be available and a current order in state
        // "calc_completed".
        ru.zenrenix.taxophone.provider.order.OrderManager orderProvider = ru.zenrenix.taxophone.provider.order.OrderManager.getInstance();
        Order order = orderProvider.getCurrentOrder();

        return NetworkState.isCalcAvailable() && order != null && "calc_completed".equals(order.getState());
    }

    public boolean isGpsEnabled() {
        return NetworkState.isGpsEnabled();
    }

    public boolean isNetworkEnabled() {
        return NetworkState.isNetworkEnabled();
    }

    public boolean isOrderReady() {
        // In server mode readiness follows the bonus flag; otherwise it follows whether an order
        // is in progress.
        if (TripState.isServerMode()) {
            return isBonusEnabled();
        } else {
            return isOrderInProgress();
        }
    }

    public boolean canStartOrder() {
        // True only for a server-mode order in progress whose taximeter has not started yet.
        return TripState.isServerMode() &&
                isOrderInProgress() &&
                !Taximeter.getInstance().isStarted();
    }

    public boolean isFixedPriceOrder() {
        return isPrepaid() && Taximeter.getInstance().isFixedPrice();
    }

    public boolean isTaximeterReady() {
        return OrderManager.getInstance().getTaximeter().isReady() && !TripState.isTaximeterDisabled();
    }

    public boolean isOrdersLoading() {
        return ordersLoading;
    }

    public boolean isOrderSending() {
        return orderSending;
    }

    public boolean isBonusEnabled() {
        return TripInfo.isBonusEnabled();
    }

    public double getBonusBalance() {
        return TripInfo.getBonusBalance();
    }

    public String getBonusText() {
        return TripInfo.getBonusText();
    }

    public boolean hasBonusLeft() {
        return TripInfo.hasBonusLeft();
    }

    public String getBonusLeft() {
        return TripInfo.getBonusLeft();
    }

    public boolean hasBonusMax() {
        return TripInfo.hasBonusMax();
    }

    public double getDistance() {
        return TripInfo.getDistance();
    }

    public String getRouteText() {
        return TripInfo.getRouteText();
    }

    public boolean isRouteDone() {
        return TripInfo.isRouteDone();
    }

    public String getBonusMax() {
        return TripInfo.getBonusMax();
    }

    public boolean isCashlessEnabled() {
        return TripInfo.isCashlessEnabled();
    }

    public String getCashlessText() {
        return TripInfo.getCashlessText();
    }

    public boolean hasCashlessLeft() {
        return TripInfo.hasCashlessLeft();
    }

    public String getCashlessLeft() {
        return TripInfo.getCashlessLeft();
    }

    public double getCashlessBalance() {
        return TripInfo.getCashlessBalance();
    }

    public boolean hasCashlessAvailable() {
        return TripInfo.hasCashlessAvailable();
    }

    /**
     * Форматирует стоимость, минимально возможную для заказа
     */
    public String formatCost(double cost) {
        // Applies the trip's currency format pattern under the app locale, then embeds the label
        // in a "from" resource string. With a pattern such as "%.0f", cost 150.4 gives the label
        // "150".
        String label = String.format(
                LocaleManager.getInstance().getCurrentLocale(),
                OrderManager.getInstance().getCurrencyFormat(),
                cost
        );

        return TaxophoneApplication.getInstance().getString(R.string.available_crew_minimal_cost_format_from, label);
    }

    public String formatTime(long timeInSeconds) {
        return OrderStorage.formatTime(timeInSeconds);
    }


    public boolean isWebformOrder() {
        return TripState.getOrderSource().equals("webform");
    }

    public boolean isApplicationOrder() {
        return TripState.getOrderSource().equals("application");
    }

    public boolean isTripActive() {
        return TripState.isTripActive();
    }

    public int getTripStatus() {
        return TripState.getTripStatus();
    }

    public String getTripId() {
        return TripState.getTripId();
    }

    public boolean isTripPaid() {
        return TripState.isTripPaid();
    }

    public String getTripNote() {
        return TripState.getTripNote();
    }

    public String getAgreementHtml() {
        return agreementHtml;
    }

    public String getAddCardUrl() {
        return addCardUrl;
    }

    public String getPaymentAuthUrl() {
        return paymentAuthUrl;
    }

    public String getTariffCode() {
        return TripState.getTariffCode();
    }

    public String getCurrencyFormat() {
        return TripState.getCurrencyFormat();
    }

    public String getDistanceUnit() {
        return TripState.getDistanceUnit();
    }

    public String formatTotalCost() {
        return String.format(
                LocaleManager.getInstance().getCurrentLocale(),
                getCurrencyFormat(),
                getTotalCost()
        );
    }

    public String formatTotalCostWithExtra() {
        // Formats like formatTotalCost, but the taximeter's extra cost is added to the total
        // before formatting.
        return String.format(
                LocaleManager.getInstance().getCurrentLocale(),
                getCurrencyFormat(),
                getTotalCost() + Taximeter.getInstance().getExtraCost()
        );
    }

    public Double getTotalCost() {
        return Taximeter.getInstance().getTotalCost();
    }

    public boolean isConnected() {
        return NetworkState.isConnected();
    }

    /**
     * Проверка маршрута. Если все нормально, то сохраняет его в таксометр.
     */
    public Observable<Boolean> checkAndSaveRoute(final double lat1, final double lon1, final double lat2, final double lon2, final boolean isAtoB) {
        // Deferred so the route check runs on the subscriber's scheduler at subscription time, not
        // when this method is called.
        return Observable.defer(() -> {
            boolean isOk = RouteCalculator.checkRoute(lat1, lon1, lat2, lon2, isAtoB);
            return Observable.just(isOk);
        })
                .doOnNext((isOk) -> {
                    // Coordinates are written to the taximeter only for a valid route. The check
                    // result is emitted either way, so false still reaches the subscriber.
                    if (isOk) {
                        getInstance().getTaximeter().setLon1(lon1);
                        getInstance().getTaximeter().setLat2(lat2);
                        getInstance().getTaximeter().setLon2(lon2);
                        getInstance().getTaximeter().setLat1(lat1);
                    }
                });
    }

    public Observable<OrderResult> loadOrder(final String orderCode) {
        return Observable.defer(() -> {
            OrderResult orderResult = OrderRepository.findOrder(orderCode);
            return Observable.just(orderResult);
        });
    }

    public Observable<OrderCost> calculateOrderCost(final String orderCode, final double cost) {
        // The request runs on subscription, and CostCalculator.toOrderCost turns its raw response
        // into the emitted OrderCost stream.
        return Observable.defer(() -> Observable.just(CostCalculator.requestOrderCost(orderCode, cost)))
                .flatMap(CostCalculator::toOrderCost);
    }

    public Observable<OrderCost> loadOrderByIds(final String serverOrderId, final String easyOrderCode) {
        // Same request-then-convert shape as calculateOrderCost, keyed by the server order id and
        // the easy order code.
        return Observable.defer(() -> Observable.just(CostCalculator.requestCostByIds(serverOrderId, easyOrderCode)))
                .flatMap(CostCalculator::toOrderCost);
    }

    public Observable<OrderCost> calculateCost(final Order order) {
        return Observable.defer(() -> Observable.just(CostCalculator.requestCostForOrder(order)))
                .flatMap(CostCalculator::toOrderCost);
    }

    public Observable<OrderData> createOrder(final OrderRequest orderRequest) {
        return Observable.defer(() -> {
            OrderData orderData = OrderApi.createOrder(orderRequest);
            return Observable.just(orderData);
        })
                .doOnNext((orderData) -> {
                    // Throwing inside doOnNext routes the IOException to onError, so subscribers
                    // see a null response as a failure rather than a null item.
                    if (orderData == null) {
                        throw OnErrorThrowable.from(new IOException());
                    }
                });
    }

    public Observable<OrderResult> createOrderWithComment(final OrderRequest orderRequest, final String comment) {
        return Observable.defer(() -> {
            OrderResult orderResult = OrderApi.createOrderWithComment(orderRequest, comment);
            return Observable.just(orderResult);
        })
                .doOnNext((orderResult) -> {
                    if (orderResult == null) {
                        throw OnErrorThrowable.from(new IOException());
                    }

                    // Only non-null results are saved to the repository, and this happens before
                    // the subscriber receives them.
                    OrderRepository.saveOrder(orderResult);
                });
    }

    public Observable<Boolean> recalculate(final boolean isAtoB) {
        // Coordinates are read when recalculate is called, not on subscription, so later taximeter
        // updates do not affect an already built Observable. Unlike checkAndSaveRoute, nothing is
        // saved.
        final double lat1 = getInstance().getTaximeter().getLat1();
        final double lon1 = getInstance().getTaximeter().getLon1();
        final double lat2 = getInstance().getTaximeter().getLat2();
        final double lon2 = getInstance().getTaximeter().getLon2();

        return Observable.defer(() -> {
            boolean isOk = RouteCalculator.checkRoute(lat1, lon1, lat2, lon2, isAtoB);
            return Observable.just(isOk);
        });
    }

    public void sendOrderRequest(final OrderResult order) {
        // The flag is raised and a new subject created synchronously, so callers should take
        // getOrderSubject after this call. The request starts at once, without waiting for any
        // outside subscriber.
        orderSending = true;
        orderSubject = PublishSubject.create();

        Observable.defer(() -> Observable.just(OrderApi.sendOrder(order.getId())))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(isSent -> {
                    // A failed send clears the flag and errors the subject. On success the flag
                    // stays set until handleSentOrder emits an item.
                    if (!isSent) {
                        orderSending = false;
                        throw OnErrorThrowable.from(new IOException());
                    }

                    return OrderRepository.handleSentOrder(order);
                })
                .doOnNext(result -> {
                    orderSending = false;
                })
                .subscribe(orderSubject);
    }

    public String getCashlessAvailable() {
        return TripInfo.getCashlessAvailable();
    }

    public boolean hasCashlessMinLimit() {
        return TripInfo.hasCashlessMinLimit();
    }

    public String getCashlessMinLimit() {
        return TripInfo.getCashlessMinLimit();
    }

    public boolean isCashlessDefault() {
        return TripInfo.isCashlessDefault();
    }

    public boolean isOrderInProgress() {
        return TripInfo.isOrderInProgress();
    }

    public boolean isPrepaid() {
        return TripInfo.isPrepaid();
    }

    public Taximeter getTaximeter() {
        return Taximeter.getInstance();
    }

    public void stopOrderPolling() {
        // stopPolling is called only while polling is active.
        if (Taximeter.getInstance().isPolling()) {
            Taximeter.getInstance().stopPolling();
        }
    }

    public void clearWaitingOrder() {
        Taximeter.getInstance().setWaitingOrder(false);
    }

    public void clearOrders() {
        OrderRepository.clear();
    }

    public void reset() {
        // Dropping the singleton discards the agreement HTML, payment URLs, busy flags and
        // subjects. Code still holding the old reference keeps seeing the old object.
        Taximeter.reset();

        instance = null;
    }

    /** Возвращает список заказов из репозитория */
    public List<OrderResult> getOrders() {
        // Never returns null: a null repository result becomes an empty mutable list.
        List<OrderResult> orderResults = OrderRepository.getOrders();

        if (orderResults == null)
            orderResults = new ArrayList<>();

        return orderResults;
    }

    public Observable<OrderCost> loadOrderDelayed(final String orderCode) {
        // delaySubscription makes the load begin three seconds after subscription. A null cost, or
        // one reporting an error, is emitted as an IOException failure.
        return Observable.defer(() -> {
            OrderCost orderCost = CostCalculator.loadOrderCost(orderCode);
            return Observable.just(orderCost);
        })
                .delaySubscription(3, TimeUnit.SECONDS)
                .doOnNext((orderCost) -> {
                    if (orderCost == null || orderCost.hasError()) {
                        throw OnErrorThrowable.from(new IOException());
                    }
                });
    }

    public void setOrderId(long id) {
        OrderStorage.setOrderId(id);
    }

    public int getOrdersCount() {
        return OrderRepository.getOrdersCount();
    }

    public void setAgreementHtml(String agreementHtml) {
        this.agreementHtml = agreementHtml;
    }

    public Observable<List<OrderResult>> loadOrders() {
        return Observable.defer(() -> {
            List<OrderResult> orderResultList = OrderApi.loadOrders();
            return Observable.just(orderResultList);
        })
                .flatMap(orderResultList -> {
                    // A null list fails the stream. Otherwise the emitted items are whatever
                    // OrderRepository.saveOrders returns, not the raw list.
                    if (orderResultList == null) {
                        throw OnErrorThrowable.from(new IOException());
                    }

                    return OrderRepository.saveOrders(orderResultList);
                });
    }

    public void setAddCardUrl(String addCardUrl) {
        this.addCardUrl = addCardUrl;
    }

    public void loadOrdersFromServer() {
        // Flag and subject are set synchronously before the background poll starts. The stored
        // order count is read here, at call time, rather than when the poll runs.
        ordersLoading = true;
        ordersSubject = PublishSubject.create();

        final int ordersCount = OrderRepository.getOrdersCount();

        Observable.defer(() -> Observable.just(OrderApi.pollOrders(ordersCount, 40 * 1000L)))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(result -> {
                    // result.first holds the order list and result.second holds the transaction status.
                    List<OrderResult> ordersList = result.first;
                    boolean transactionStatus = result.second;

                    if (ordersList == null) {
                        ordersLoading = false;
                        throw OnErrorThrowable.from(new IOException());
                    }

                    // Orders are stored only when the transaction status is true. The status
                    // itself is what ordersSubject emits, so false means a list arrived but was
                    // not saved.
                    if (transactionStatus) {
                        OrderRepository.saveOrders(ordersList);
                    }

                    return transactionStatus;
                })
                .doOnNext(result -> {
                    ordersLoading = false;
                })
                .subscribe(ordersSubject);

    }

    public void setPaymentAuthUrl(String paymentAuthUrl) {
        this.paymentAuthUrl = paymentAuthUrl;
    }

    public PublishSubject<Boolean> getOrdersSubject() {
        return ordersSubject;
    }

    public PublishSubject<Object> getOrderSubject() {
        return orderSubject;
    }

    public Observable<String> loadOrderStatus() {
        return Observable.defer(() -> {
            String orderStatusResponse = ServerStatusApi.loadStatus();
            return Observable.just(orderStatusResponse);
        })
                .doOnNext(orderStatusResponse -> {
                    // A null status response fails the stream with an IOException instead of
                    // emitting null.
                    if (orderStatusResponse == null) {
                        throw OnErrorThrowable.from(new IOException());
                    }
                });
    }
}
