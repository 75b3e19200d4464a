/*
 * Displays the live status of one taxi order as a small state machine: setCurrentViewState records
 * a CrewViewState, and updateViews redraws from it, showing one of five panel groups and starting
 * whatever work that state needs. The work runs as RxJava requests to OrderManager on the io
 * scheduler, with results delivered on the main thread. Their callbacks map responses or server
 * state strings to the next state and call setCurrentViewState and then updateViews again, so the
 * machine advances through repeated redraws. One polling subscription to refreshOrderStatus drives
 * the states after a crew is found, and it is stopped on completion states, cancellation and
 * detach. The host follows each step through CrewStatusListener, and every dialog needs the
 * Context to be a PendingDialogActivity.
 */
package ru.zenrenix.taxophone.view.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.utils.DrawableUtils;
import ru.zenrenix.taxophone.utils.TimeUtils;
import ru.zenrenix.taxophone.provider.crew.model.CarInfo;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.provider.order.model.address.Address;
import ru.zenrenix.taxophone.provider.order.model.address.DepartureAddress;
import ru.zenrenix.taxophone.provider.order.model.state.Order;
import ru.zenrenix.taxophone.provider.time.OrderTimeProvider;
import ru.zenrenix.taxophone.provider.tracking.MenuEventTracker;
import ru.zenrenix.taxophone.view.activities.base.PendingDialogActivity;
import ru.zenrenix.taxophone.view.dialogs.ConfirmDialog;
import ru.zenrenix.taxophone.view.dialogs.MessageDialog;
import ru.zenrenix.taxophone.view.view.state.CrewViewState;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import ru.zenrenix.taxophone.view.view.container.BaseOrderView;

/**
 * Nothing runs until a caller sets a state with setCurrentViewState and then calls updateViews;
 * with no state set, updateViews hides every group.
 */
public class SelectCrewStatusView extends BaseOrderView {

    /**
     * These five panel groups are the whole visible output; most updateViews branches make exactly
     * one of them VISIBLE and set the other four to GONE.
     */
    private ViewGroup checkingAvailabilityGroup;
    private TextView checkingAvailabilityText;
    private FooterButtonView checkingCancelButton;

    private ViewGroup unavailableStatusGroup;
    private TextView unavailableStatusText;

    private ViewGroup availableStatusGroup;

    private ViewGroup drivingStatusGroup;
    private TextView drivingCarNumberText;
    private TextView timeToArriveLabel;
    private TextView timeToArriveText;
    private TextView onTheWayLabel;
    private FooterButtonView drivingCancelButton;

    private ViewGroup autoSearchGroup;
    private TextView departureAddressTitle;
    private TextView departureAddressSubtitle;
    private TextView optionalPriorTime;
    private FooterButtonView autoSearchCancelButton;

    /**
     * Polling subscription from subscribeOrderStatus. Null or unsubscribed means no poll is live,
     * and that is the condition for starting a new one.
     */
    private Subscription orderSubscription;

    /**
     * May be null; every callback site checks for null first, so events are dropped while no
     * listener is set.
     */
    private CrewStatusListener listener;

    /**
     * previousState holds the state replaced by the last setCurrentViewState call. Only the NEW
     * branch reads it, to detect a fall back from an assigned crew.
     */
    private CrewViewState currentState;
    private CrewViewState previousState;

    /**
     * One-shot guards for branches that may be redrawn in the same state. autoSearchShown stops a
     * second createOrder in AUTO_SEARCH, unavailableShown stops a second retry timer, and
     * assignedShown lets the assigned panel appear once per CREW_AVAILABLE. setCurrentViewState
     * clears the first two; only the CREW_AVAILABLE branch clears assignedShown.
     */
    private boolean autoSearchShown;
    private boolean assignedShown;
    private boolean unavailableShown;

    /**
     * Callbacks come from updateViews branches and dialog OK buttons, all on the main thread,
     * because every Rx result is observed there and the Handlers are created there.
     * onCreateOrderError follows both create-order dialogs, onOrderAbortedAcknowledged follows the
     * aborted dialog, and onRetryAfterDelay follows the CREW_UNAVAILABLE timer.
     */
    public interface CrewStatusListener {
        void onCheckingAvailability();
        void onCrewAvailable();
        void onCrewAssigned();
        void onCrewArrived();
        void onCrewOnTheWay();
        void onCalculationCompleted();
        void onPayTypeDefined();
        void onTripCompleted();
        void onRestoreOrder();
        void onOrderCanceled();
        void onCreateOrderError();
        void onOrderAbortedAcknowledged();
        void onStateUpdated();
        void onCheckingCanceled();
        void onAutoSearchCanceled();
        void onRetryAfterDelay();
    }

    /**
     * Inflates and binds the children at once, so every field is set before any public method
     * runs; the state stays null until setCurrentViewState is called.
     */
    public SelectCrewStatusView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Calls onRetryAfterDelay once after delayMs. Unlike setStateDelayed, it does not compare
     * states, so the callback fires after the delay whatever state the view holds by then. The
     * listener is read when the callback fires, not when it is posted.
     */
    private void scheduleRetry(int delayMs) {
        // The no-argument Handler binds to the calling thread's Looper; the only caller is the
        // CREW_UNAVAILABLE branch of updateViews, on the main thread.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (listener != null) {
                listener.onRetryAfterDelay();
            }
        }, delayMs);
    }

    /**
     * Posts to a Handler on the calling thread's Looper, which is the main thread for all callers
     * here. When it fires it sets the state and redraws, unless the state has changed since the
     * post.
     */
    private void setStateDelayed(int delayMs, CrewViewState state) {
        // Captured before the post; a reference comparison is enough because enum constants are
        // singletons.
        final CrewViewState postedState = currentState;
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (currentState != postedState) return;
            setCurrentViewState(state);
            updateViews();
        }, delayMs);
    }

    /**
     * Asks for confirmation first. Only the confirm callback changes the state and redraws, so a
     * dismissed dialog leaves the current state and any running request untouched. All three
     * cancel buttons use it, and so does onBackPressed.
     */
    private void confirmThenSetState(CrewViewState nextState) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setOnConfirmListener(() -> {
            setCurrentViewState(nextState);
            updateViews();
        });
        // The cast needs the hosting Context to be a PendingDialogActivity; any other Context
        // throws ClassCastException here. Each dialog helper below makes the same cast.
        PendingDialogActivity activity = (PendingDialogActivity) getContext();
        dialog.showIfAllowed(activity.getDialogFragmentManager(), null, activity);
    }

    private void initViews() {
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_select_crew_status_view, this, true);

        checkingAvailabilityGroup = (ViewGroup) findViewById(R.id.checking_availability_view_group);
        checkingAvailabilityText = (TextView) findViewById(R.id.checking_availability_text_view);
        checkingCancelButton = (FooterButtonView) findViewById(R.id.checking_availability_cancel_button);

        unavailableStatusGroup = (ViewGroup) findViewById(R.id.unavailable_status_view_group);

        availableStatusGroup = (ViewGroup) findViewById(R.id.available_status_view_group);
        // The completion icon is set once here, because the available group only ever shows this
        // fixed image.
        ImageView checkedImage = (ImageView) findViewById(R.id.available_status_view_group_img);
        checkedImage.setImageDrawable(DrawableUtils.getDrawable(R.drawable.icon_completion));

        drivingStatusGroup = (ViewGroup) findViewById(R.id.driving_status_view_group);
        drivingCarNumberText = (TextView) findViewById(R.id.driving_status_car_number_text_view);
        timeToArriveLabel = (TextView) findViewById(R.id.driving_status_time_to_arrive_label_text_view);
        timeToArriveText = (TextView) findViewById(R.id.driving_status_time_to_arrive_text_view);
        drivingCancelButton = (FooterButtonView) findViewById(R.id.driving_status_cancel_button);
        onTheWayLabel = (TextView) findViewById(R.id.driving_status_on_the_way_label_text_view);
        unavailableStatusText = (TextView) findViewById(R.id.unavailable_status_text_view);

        autoSearchGroup = (ViewGroup) findViewById(R.id.auto_search_view_group);
        departureAddressTitle = (TextView) findViewById(R.id.auto_search_departure_address_title);
        departureAddressSubtitle = (TextView) findViewById(R.id.auto_search_departure_address_subtitle);
        optionalPriorTime = (TextView) findViewById(R.id.auto_search_optional_prior_time);
        autoSearchCancelButton = (FooterButtonView) findViewById(R.id.auto_search_cancel_button);

        // All three cancel buttons share the same text color and a white background resolved
        // against the current theme.
        checkingCancelButton.setTextColor(R.color.primary_text_color);
        checkingCancelButton.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                android.R.color.white, getContext().getTheme()));
        drivingCancelButton.setTextColor(R.color.primary_text_color);
        drivingCancelButton.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                android.R.color.white, getContext().getTheme()));
        autoSearchCancelButton.setTextColor(R.color.primary_text_color);
        autoSearchCancelButton.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                android.R.color.white, getContext().getTheme()));

        // Each cancel button maps to its own cancel state: cancelling a check, cancelling an
        // assigned order, or cancelling an auto-search. The state is applied only after the user
        // confirms.
        checkingCancelButton.setClickListener(view ->
                confirmThenSetState(CrewViewState.CHECKING_CREW_AVAILABILITY_CANCELED));
        drivingCancelButton.setClickListener(view ->
                confirmThenSetState(CrewViewState.ORDER_CANCELED));
        autoSearchCancelButton.setClickListener(view ->
                confirmThenSetState(CrewViewState.AUTO_SEARCH_CANCELED));
    }

    /**
     * Restores the default status texts at the start of each redraw. A text that a branch replaced
     * earlier, such as the restoring-order message in checkingAvailabilityText, therefore does not
     * carry into the next state. The null checks skip any child that was not found.
     */
    private void setStatusTexts() {
        if (checkingAvailabilityText != null) {
            checkingAvailabilityText.setText(R.string.available_crews_status_checking_availability);
        }

        if (unavailableStatusText != null) {
            unavailableStatusText.setText(R.string.available_crews_status_unavailable_status);
        }

        if (timeToArriveLabel != null) {
            timeToArriveLabel.setText(R.string.available_crews_status_elapsed_time);
        }
    }

    /**
     * Same reset for the cancel buttons: the checking button gets its own text, and both
     * order-cancel buttons share cancel_order.
     */
    private void resetButtonTexts() {
        if (checkingCancelButton != null) {
            checkingCancelButton.setText(R.string.available_crews_status_cancel_checking);
        }

        if (drivingCancelButton != null) {
            drivingCancelButton.setText(R.string.cancel_order);
        }

        if (autoSearchCancelButton != null) {
            autoSearchCancelButton.setText(R.string.cancel_order);
        }
    }

    /**
     * Creates a new order and maps the response to CREW_AVAILABLE or CREW_UNAVAILABLE. A data
     * error, or any other response, opens a dialog and leaves the state as it is. A thrown error
     * is only reported, so the view stays on the checking panel.
     */
    private void checkCrewAvailability() {
        OrderManager.getInstance().createOrder()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderResponse -> {
                    // Drops a response that arrives after the state has moved on, for example
                    // after the user confirmed cancelling the check while the request was running.
                    if (currentState != CrewViewState.CHECKING_CREW_AVAILABILITY) return;
                    CrewViewState newState;

                    if (orderResponse.isCrewAvailable()) {
                        newState = CrewViewState.CREW_AVAILABLE;
                    } else if (orderResponse.isCrewUnavailable() || orderResponse.isCrewsNotFound()) {
                        // crewsNotFound is treated the same as an unavailable crew, so both lead
                        // to the CREW_UNAVAILABLE panel and its retry.
                        newState = CrewViewState.CREW_UNAVAILABLE;
                    } else if (orderResponse.isDataError()) {
                        // Data errors are tested only after the crew flags, so a response that
                        // carries an availability flag takes that path even if it also reports a
                        // data error.
                        showCreateOrderDataError();
                        return;
                    } else {
                        showCreateOrderError();

                        return;
                    }

                    setCurrentViewState(newState);
                    updateViews();
                }, error -> ErrorReporter.getInstance().reportError(error));
    }

    /**
     * Restores a saved order instead of creating one. The Boolean result has three outcomes: null
     * opens the general error dialog, true gives CREW_AVAILABLE, and false gives CREW_UNAVAILABLE.
     * Thrown errors are only reported.
     */
    private void checkCrewAvailabilityForExistingOrder() {
        OrderManager.getInstance().restoreSavedOrder()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    // Same staleness guard as in checkCrewAvailability, keyed to the
                    // existing-order state.
                    if (currentState != CrewViewState.CHECKING_CREW_AVAILABILITY_FOR_EXISTING_ORDER) return;
                    if (success == null) {
                        showCreateOrderError();
                        return;
                    }

                    setCurrentViewState(success ?
                            CrewViewState.CREW_AVAILABLE :
                            CrewViewState.CREW_UNAVAILABLE);
                    updateViews();
                }, error -> ErrorReporter.getInstance().reportError(error));
    }

    /**
     * Creates the order for an auto search. Unlike checkCrewAvailability, an available crew does
     * not change the state; it starts polling, and the first server status moves the view out of
     * AUTO_SEARCH.
     */
    private void checkAvailabilityForAutoSearch() {
        OrderManager.getInstance().createOrder()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderResponse -> {
                    if (currentState != CrewViewState.AUTO_SEARCH) return;
                    if (orderResponse.isCrewAvailable()) {
                        subscribeOrderStatus();
                    } else if (orderResponse.isCrewUnavailable() || !orderResponse.isDataError()) {
                        // The second test sends every remaining response that is not a data error
                        // to the general dialog. Trace: unavailable false and data error true
                        // gives the data dialog; unavailable false and data error false gives the
                        // general one.
                        showCreateOrderError();
                    } else {
                        showCreateOrderDataError();
                    }
                }, error -> ErrorReporter.getInstance().reportError(error));
    }

    /**
     * Auto-search counterpart for a saved order: it restores the order and starts polling on true;
     * null or false opens the general error dialog.
     */
    private void checkExistingOrderAvailability() {
        OrderManager.getInstance().restoreSavedOrder()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (currentState != CrewViewState.AUTO_SEARCH_FOR_EXISTING_ORDER) return;
                    // result is a Boolean, so it is tested for null before !result unboxes it.
                    if (result == null || !result) {
                        showCreateOrderError();
                        return;
                    }

                    subscribeOrderStatus();
                }, error -> ErrorReporter.getInstance().reportError(error));
    }

    /**
     * Starts polling only when no subscription is live, so calls from several branches or redraws
     * never stack polls. Each emitted order with a non-null state string is mapped to a
     * CrewViewState; unknown strings, and repeats of the four completion states, are ignored.
     */
    private void subscribeOrderStatus() {
        if (orderSubscription == null || orderSubscription.isUnsubscribed()) {
            orderSubscription = OrderManager.getInstance().refreshOrderStatus()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(order -> {
                        // An order, or a state, that is null is skipped without changing anything.
                        if (order != null && order.getState() != null) {
                            MenuEventTracker.getInstance().onOrderStatusReceived();
                            // Logs the state being left, because it is read before
                            // setCurrentViewState below.
                            ErrorReporter.getInstance().log(getClass(),
                                    getCurrentViewState().name());

                            CrewViewState newState;

                            // Non-completion states are applied again on every emission, so their
                            // branches rerun each time. For example, a repeated crew_assigned
                            // reruns the awaiting branch, which refreshes the car number and the
                            // arrival time, while assignedShown keeps the assigned panel from
                            // appearing again.
                            switch (order.getState()) {
                                case "new":
                                    newState = CrewViewState.NEW;
                                    break;

                                case "waiting_confirm":
                                    newState = CrewViewState.CREW_AVAILABLE;
                                    break;

                                case "crew_assigned":
                                    newState = CrewViewState.AWAITING_FOR_ARRIVING_TO_DEPARTURE_ADDRESS;
                                    break;

                                case "crew_at_place":
                                    newState = CrewViewState.CREW_ARRIVED_TO_DEPARTURE_ADDRESS;
                                    break;

                                case "client_inside":
                                    newState = CrewViewState.CREW_IS_ON_THE_WAY;
                                    break;

                                // The four completion states return early when they are already
                                // current, so a repeated emission does not fire the listener
                                // callbacks, the aborted dialog or the tracker events a second
                                // time.
                                case "calc_completed":
                                    if (!currentState.equals(CrewViewState.ORDER_CALCULATION_COMPLETED)) {
                                        newState = CrewViewState.ORDER_CALCULATION_COMPLETED;
                                    } else {
                                        return;
                                    }
                                    break;

                                case "pay_type_defined":
                                    if (!currentState.equals(CrewViewState.PAY_TYPE_DEFINED)) {
                                        newState = CrewViewState.PAY_TYPE_DEFINED;
                                    } else {
                                        return;
                                    }
                                    break;

                                case "finished":
                                    if (!currentState.equals(CrewViewState.TRIP_COMPLETED)) {
                                        newState = CrewViewState.TRIP_COMPLETED;
                                    } else {
                                        return;
                                    }
                                    break;

                                case "aborted":
                                    if (!currentState.equals(CrewViewState.ORDER_ABORTED)) {
                                        newState = CrewViewState.ORDER_ABORTED;
                                    } else {
                                        return;
                                    }
                                    break;

                                // A refusal reuses CREW_UNAVAILABLE, which shows the unavailable
                                // panel and asks the listener to retry after 1500 ms.
                                case "driver_refused":
                                    newState = CrewViewState.CREW_UNAVAILABLE;
                                    break;

                                // Any other state string leaves the view unchanged.
                                default:
                                    return;
                            }

                            setCurrentViewState(newState);
                            updateViews();
                        }
                    }, error -> ErrorReporter.getInstance().reportError(error));
        }
    }

    /**
     * Shown when creating or restoring an order fails; its OK button reports onCreateOrderError to
     * the listener.
     */
    private void showCreateOrderError() {
        MessageDialog dialog = new MessageDialog();
        dialog.setTitle(getContext().getString(R.string.available_crews_status_create_order_error_title));
        dialog.setMessage(getContext().getString(R.string.available_crews_status_create_order_error_message));
        dialog.setButtonText(getContext().getString(R.string.app_ok));
        dialog.setOnOkListener(() -> {
            if (listener != null) {
                listener.onCreateOrderError();
            }
        });
        PendingDialogActivity activity = (PendingDialogActivity) getContext();
        dialog.showIfAllowed(activity.getDialogFragmentManager(), null, activity);
    }

    /**
     * Same dialog with the data-error message. OK reports the same onCreateOrderError, so the
     * listener cannot tell the two apart.
     */
    private void showCreateOrderDataError() {
        MessageDialog dialog = new MessageDialog();
        dialog.setTitle(getContext().getString(R.string.available_crews_status_create_order_error_title));
        dialog.setMessage(getContext().getString(R.string.available_crews_status_create_order_data_error_message));
        dialog.setButtonText(getContext().getString(R.string.app_ok));
        dialog.setOnOkListener(() -> {
            if (listener != null) {
                listener.onCreateOrderError();
            }
        });
        PendingDialogActivity activity = (PendingDialogActivity) getContext();
        dialog.showIfAllowed(activity.getDialogFragmentManager(), null, activity);
    }

    /**
     * Shown when a cancel request fails or returns false. It has no OK listener, so the listener
     * hears nothing and the view keeps its cancel state.
     */
    private void showCancelOrderError() {
        MessageDialog dialog = new MessageDialog();
        dialog.setTitle(getContext().getString(R.string.dialog_about_unable_to_cancel_order_title));
        dialog.setMessage(getContext().getString(R.string.dialog_about_unable_to_cancel_order_msg));
        dialog.setButtonText(getContext().getString(R.string.app_ok));
        PendingDialogActivity activity = (PendingDialogActivity) getContext();
        dialog.showIfAllowed(activity.getDialogFragmentManager(), null, activity);
    }

    /**
     * Shows the server's abort reason when the current order has one; otherwise it shows the
     * default cancelled message.
     */
    private void showOrderAbortedDialog() {
        MessageDialog dialog = new MessageDialog();
        dialog.setTitle(getContext().getString(R.string.finish_order_cancelled_warning_title));

        Order order = OrderManager.getInstance().getCurrentOrder();

        // With no current order, the reason is left empty, so the default message is used.
        String eventReason = order != null ? order.getAbortReason() : "";
        dialog.setMessage(TextUtils.isEmpty(eventReason) ?
                getContext().getString(R.string.finish_order_cancelled_warning_msg) : eventReason);

        dialog.setButtonText(getContext().getString(R.string.app_ok));
        dialog.setOnOkListener(() -> {
            if (listener != null) {
                listener.onOrderAbortedAcknowledged();
            }
        });
        PendingDialogActivity activity = (PendingDialogActivity) getContext();
        dialog.showIfAllowed(activity.getDialogFragmentManager(), null, activity);
    }

    /**
     * Reports that the assigned crew declined; the NEW branch shows it when the order falls back
     * from an assigned state.
     */
    private void showCrewDeclinedDialog() {
        MessageDialog dialog = new MessageDialog();
        dialog.setTitle(getContext().getString(R.string.dialog_alert_title));
        dialog.setMessage(getContext().getString(R.string.order_state_crew_declined));
        dialog.setButtonText(getContext().getString(R.string.app_ok));
        PendingDialogActivity activity = (PendingDialogActivity) getContext();
        dialog.showIfAllowed(activity.getDialogFragmentManager(), null, activity);
    }

    /**
     * Stops the poll if one is live; calling it again, or before any poll has started, does
     * nothing.
     */
    private void unsubscribeOrderStatus() {
        if (orderSubscription != null && !orderSubscription.isUnsubscribed()) {
            orderSubscription.unsubscribe();
        }
    }

    /**
     * Returns whether the back press was handled. While the client is in the car, the press is
     * consumed with no action; in any other set state, it asks to cancel the order; with no state,
     * it returns false so the caller can handle it.
     */
    public boolean onBackPressed() {
        if (CrewViewState.CREW_IS_ON_THE_WAY.equals(currentState)) {
            return true;
        } else if (currentState != null) {
            // A back press leads to ORDER_CANCELED after confirmation, even in the checking and
            // auto-search states, whose buttons use their own cancel states.
            confirmThenSetState(CrewViewState.ORDER_CANCELED);
            return true;
        } else {
            return false;
        }
    }

    public CrewViewState getCurrentViewState() {
        return currentState;
    }

    /**
     * Redraws for currentState and starts whatever request that state needs. Several branches call
     * back into setCurrentViewState and updateViews, directly or from async results, so one state
     * change can cascade through several redraws. A branch that starts a request sends it again if
     * updateViews is called again in the same state, unless a one-shot flag guards it.
     */
    @Override
    public void updateViews() {
        resetButtonTexts();
        setStatusTexts();

        // No state: every group is hidden and nothing is started.
        if (currentState == null) {
            checkingAvailabilityGroup.setVisibility(GONE);
            unavailableStatusGroup.setVisibility(GONE);
            availableStatusGroup.setVisibility(GONE);
            drivingStatusGroup.setVisibility(GONE);
            autoSearchGroup.setVisibility(GONE);
        } else if (currentState.equals(CrewViewState.AUTO_SEARCH)) {
            // setCurrentViewState resets this flag, so only a redraw in the same state skips this
            // block; that keeps a second order from being created.
            if (!autoSearchShown) {
                checkingAvailabilityGroup.setVisibility(GONE);
                unavailableStatusGroup.setVisibility(GONE);
                availableStatusGroup.setVisibility(GONE);
                drivingStatusGroup.setVisibility(GONE);
                autoSearchGroup.setVisibility(VISIBLE);

                // Title and subtitle come from the pickup address; with no address, they keep
                // their previous text.
                Address address = OrderManager.getInstance().getPickupAddress();
                if (address != null) {
                    departureAddressTitle.setText(address.getTitle());
                    departureAddressSubtitle.setText(address.getSubtitle());
                }

                // The auto-search flag is set on the order data before the create request is sent.
                // With no order data, no request is made and the panel is shown without a search.
                if (OrderManager.getInstance().getOrderData() != null) {
                    OrderManager.getInstance().getOrderData().setAutoSearch(true);
                    checkAvailabilityForAutoSearch();
                }

                Order order = OrderManager.getInstance().getCurrentOrder();

                // A prior order with a time shows that time formatted, followed by a space and the
                // time-zone note in parentheses; otherwise the line is hidden.
                if (order != null && order.isPrior() && !TextUtils.isEmpty(order.getOrderTime())) {
                    String formattedTime = TimeUtils.formatDate(TimeUtils.parseDate(order.getOrderTime()));
                    String priorTimeText = formattedTime + " (" +
                            getContext().getString(R.string.taxi_time_zone_msg) + ")";
                    optionalPriorTime.setText(priorTimeText);
                    optionalPriorTime.setVisibility(View.VISIBLE);
                } else {
                    optionalPriorTime.setVisibility(View.GONE);
                }

                if (listener != null) {
                    listener.onStateUpdated();
                }

                // Set last, after the request has started; setCurrentViewState clears it again.
                autoSearchShown = true;
            }
        } else if (currentState.equals(CrewViewState.AUTO_SEARCH_FOR_EXISTING_ORDER)) {
            // Same layout as AUTO_SEARCH, but it restores the saved order, and it has no one-shot
            // guard, so each redraw in this state sends another restore request.
            checkingAvailabilityGroup.setVisibility(GONE);
            unavailableStatusGroup.setVisibility(GONE);
            availableStatusGroup.setVisibility(GONE);
            drivingStatusGroup.setVisibility(GONE);
            autoSearchGroup.setVisibility(VISIBLE);

            Address address = OrderManager.getInstance().getPickupAddress();
            if (address != null) {
                departureAddressTitle.setText(address.getTitle());
                departureAddressSubtitle.setText(address.getSubtitle());
            }

            if (OrderManager.getInstance().getOrderData() != null) {
                OrderManager.getInstance().getOrderData().setAutoSearch(true);
                checkExistingOrderAvailability();
            }

            Order order = OrderManager.getInstance().getCurrentOrder();

            if (order != null && order.isPrior() && !TextUtils.isEmpty(order.getOrderTime())) {
                String formattedTime = TimeUtils.formatDate(TimeUtils.parseDate(order.getOrderTime()));
                String priorTimeText = formattedTime + " (" +
                        getContext().getString(R.string.taxi_time_zone_msg) + ")";
                optionalPriorTime.setText(priorTimeText);
                optionalPriorTime.setVisibility(View.VISIBLE);
            } else {
                optionalPriorTime.setVisibility(View.GONE);
            }

            if (listener != null) {
                listener.onStateUpdated();
            }
        } else if (currentState.equals(CrewViewState.NEW)) {
            // NEW is set only by the polling callback, for the server's new state. It reuses the
            // auto-search panel to show the pickup point and any prior time.
            checkingAvailabilityGroup.setVisibility(GONE);
            unavailableStatusGroup.setVisibility(GONE);
            availableStatusGroup.setVisibility(GONE);
            drivingStatusGroup.setVisibility(GONE);
            autoSearchGroup.setVisibility(VISIBLE);

            // A fall back to NEW from an assigned, awaiting or arrived state is reported with the
            // crew-declined dialog. A repeated new emission has NEW as previousState, so the
            // dialog appears once.
            if (previousState != null && (previousState.equals(CrewViewState.CREW_AVAILABLE_AND_ASSIGNED)
                    || previousState.equals(CrewViewState.AWAITING_FOR_ARRIVING_TO_DEPARTURE_ADDRESS)
                    || previousState.equals(CrewViewState.CREW_ARRIVED_TO_DEPARTURE_ADDRESS))) {
                showCrewDeclinedDialog();
            }

            Address pickupAddress = OrderManager.getInstance().getOrderData().getSourceAddress();
            // Coordinates are cast to float, and 0 stands for missing. The comparison below is on
            // the floats, so two points that differ only beyond float precision count as the same
            // point.
            float pickupLatitude = (float) (pickupAddress != null ? pickupAddress.getLatitude() : 0.0);
            float pickupLongitude = (float) (pickupAddress != null ? pickupAddress.getLongitude() : 0.0);

            Order order = OrderManager.getInstance().getCurrentOrder();
            DepartureAddress departureAddress = order != null ? order.getDepartureAddress() : null;
            float departureLatitude = (float) (departureAddress != null ? departureAddress.getLatitude() : 0.0);
            float departureLongitude = (float) (departureAddress != null ? departureAddress.getLongitude() : 0.0);
            String departureTitle = departureAddress != null ? departureAddress.getTitle() : "";

            // Same point as the pickup address: show its full title, otherwise the order's own text
            if (departureAddress != null && pickupAddress != null && pickupLatitude != 0.0F
                    && pickupLongitude != 0.0F && departureLatitude == pickupLatitude
                    && departureLongitude == pickupLongitude) {
                departureAddressTitle.setText(pickupAddress.getTitle());
                departureAddressSubtitle.setText(pickupAddress.getSubtitle());
            } else if (!TextUtils.isEmpty(departureTitle)) {
                departureAddressTitle.setText(departureTitle);
            } else if (TextUtils.isEmpty(departureTitle) && departureLatitude != 0.0F
                    && departureLongitude != 0.0F && getContext() != null) {
                // With no title but non-zero coordinates, the coordinates-only placeholder is
                // shown. If none of the three cases match, the title keeps its previous text; the
                // subtitle is set only in the first case.
                departureAddressTitle.setText(getContext().getString(R.string.address_view_only_coordinates));
            }

            // Same prior-time line as in the auto-search branches.
            if (order != null && order.isPrior() && !TextUtils.isEmpty(order.getOrderTime())) {
                String formattedTime = TimeUtils.formatDate(TimeUtils.parseDate(order.getOrderTime()));
                String priorTimeText = formattedTime + " (" +
                        getContext().getString(R.string.taxi_time_zone_msg) + ")";
                optionalPriorTime.setText(priorTimeText);
                optionalPriorTime.setVisibility(View.VISIBLE);
            } else {
                optionalPriorTime.setVisibility(View.GONE);
            }

            if (listener != null) {
                listener.onStateUpdated();
            }
        } else if (currentState.equals(CrewViewState.CHECKING_CREW_AVAILABILITY)) {
            // Starts a fresh order creation on every redraw in this state. The result advances the
            // state only if the staleness check in checkCrewAvailability passes.
            checkingAvailabilityGroup.setVisibility(VISIBLE);
            unavailableStatusGroup.setVisibility(GONE);
            availableStatusGroup.setVisibility(GONE);
            drivingStatusGroup.setVisibility(GONE);
            autoSearchGroup.setVisibility(GONE);

            // Marks the order as a normal search before the create request.
            if (OrderManager.getInstance().getOrderData() != null) {
                OrderManager.getInstance().getOrderData().setAutoSearch(false);
            }

            checkCrewAvailability();

            if (listener != null) {
                listener.onCheckingAvailability();
            }
        } else if (currentState.equals(CrewViewState.CHECKING_CREW_AVAILABILITY_FOR_EXISTING_ORDER)) {
            // Existing-order variant: the same panel, but it restores the saved order instead of
            // creating one.
            checkingAvailabilityGroup.setVisibility(VISIBLE);
            unavailableStatusGroup.setVisibility(GONE);
            availableStatusGroup.setVisibility(GONE);
            drivingStatusGroup.setVisibility(GONE);
            autoSearchGroup.setVisibility(GONE);

            if (OrderManager.getInstance().getOrderData() != null) {
                OrderManager.getInstance().getOrderData().setAutoSearch(false);
            }

            checkCrewAvailabilityForExistingOrder();

            if (listener != null) {
                listener.onCheckingAvailability();
            }
        } else if (currentState.equals(CrewViewState.CHECKING_CREW_AVAILABILITY_CANCELED)) {
            // The checking panel stays up while the cancel request runs. On success, polling stops
            // and onCheckingCanceled fires; a false, null or error result shows the cancel-error
            // dialog, and the state stays here.
            checkingAvailabilityGroup.setVisibility(VISIBLE);
            unavailableStatusGroup.setVisibility(GONE);
            availableStatusGroup.setVisibility(GONE);
            drivingStatusGroup.setVisibility(GONE);
            autoSearchGroup.setVisibility(GONE);

            OrderManager.getInstance().cancelCurrentOrder()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (result != null && result) {
                            MenuEventTracker.getInstance().onOrderCanceled();
                            unsubscribeOrderStatus();

                            if (listener != null) {
                                listener.onCheckingCanceled();
                            }
                        } else {
                            showCancelOrderError();
                        }
                    }, error -> {
                        // A failed cancel is both reported and shown, while the create paths only
                        // report thrown errors.
                        ErrorReporter.getInstance().reportError(error);
                        showCancelOrderError();
                    });
        } else if (currentState.equals(CrewViewState.AUTO_SEARCH_CANCELED)) {
            // Auto-search counterpart: the same cancel flow, keeping the auto-search panel visible
            // and ending with onAutoSearchCanceled.
            checkingAvailabilityGroup.setVisibility(GONE);
            unavailableStatusGroup.setVisibility(GONE);
            availableStatusGroup.setVisibility(GONE);
            drivingStatusGroup.setVisibility(GONE);
            autoSearchGroup.setVisibility(VISIBLE);

            OrderManager.getInstance().cancelCurrentOrder()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (result != null && result) {
                            MenuEventTracker.getInstance().onOrderCanceled();
                            unsubscribeOrderStatus();

                            if (listener != null) {
                                listener.onAutoSearchCanceled();
                            }
                        } else {
                            showCancelOrderError();
                        }
                    }, error -> {
                        ErrorReporter.getInstance().reportError(error);
                        showCancelOrderError();
                    });
        } else if (currentState.equals(CrewViewState.CREW_UNAVAILABLE)) {
            // Guarded so that a redraw in this state does not stack retry timers.
            // setCurrentViewState re-arms the guard, so each fresh entry schedules one retry.
            if (!unavailableShown) {
                checkingAvailabilityGroup.setVisibility(GONE);
                unavailableStatusGroup.setVisibility(VISIBLE);
                availableStatusGroup.setVisibility(GONE);
                drivingStatusGroup.setVisibility(GONE);
                autoSearchGroup.setVisibility(GONE);
                scheduleRetry(1500);
                unavailableShown = true;
            }
        } else if (currentState.equals(CrewViewState.CREW_AVAILABLE)) {
            // A crew was found, or the server awaits confirmation; the checking panel stays up
            // while polling waits for the crew to be assigned.
            checkingAvailabilityGroup.setVisibility(VISIBLE);
            unavailableStatusGroup.setVisibility(GONE);
            availableStatusGroup.setVisibility(GONE);
            drivingStatusGroup.setVisibility(GONE);
            autoSearchGroup.setVisibility(GONE);

            checkingAvailabilityText.setText(
                    getContext().getString(R.string.available_crews_status_checking_availability));

            // Re-arms the one-time assigned panel so that the next crew_assigned shows it again.
            assignedShown = false;
            subscribeOrderStatus();

            if (listener != null) {
                listener.onCrewAvailable();
            }
        } else if (currentState.equals(CrewViewState.AWAITING_FOR_ARRIVING_TO_DEPARTURE_ADDRESS)) {
            // Driving panel in its waiting form: the arrival time is shown, the on-the-way label
            // is hidden, and cancelling is allowed.
            checkingAvailabilityGroup.setVisibility(GONE);
            unavailableStatusGroup.setVisibility(GONE);
            availableStatusGroup.setVisibility(GONE);
            drivingStatusGroup.setVisibility(VISIBLE);
            autoSearchGroup.setVisibility(GONE);

            onTheWayLabel.setVisibility(GONE);
            timeToArriveLabel.setVisibility(VISIBLE);
            timeToArriveText.setVisibility(VISIBLE);
            drivingCancelButton.setVisibility(VISIBLE);

            // Fires on every redraw in this state, including the one after the 1500 ms assigned
            // panel, so the listener hears it at least twice per crew.
            if (listener != null) {
                listener.onCrewAssigned();
            }

            // Car number and arrival time are filled in only when the order has car info.
            Order order = OrderManager.getInstance().getCurrentOrder();
            if (order != null && order.getCarInfo() != null && getContext() != null) {
                CarInfo carInfo = order.getCarInfo();
                drivingCarNumberText.setText(carInfo.getNumber());

                // The order time is compared with the current time from OrderTimeProvider. That
                // time arrives asynchronously, so the text fills in after the panel appears.
                long time = TimeUtils.parseDate(order.getOrderTime()).getTime();
                OrderTimeProvider.getInstance().getCurrentTime().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(timestamp -> {
                            if (timestamp != null) {
                                // delta is in milliseconds between the order time and the
                                // provider's current time. For example, 300000 gives "5" minutes
                                // and 119999 gives "1" because the division truncates. A minute or
                                // less, including negative values, shows the "now" text.
                                long delta = time - timestamp.getTime();
                                String timeText;
                                if (delta > DateUtils.MINUTE_IN_MILLIS) {
                                    long minutes = delta / DateUtils.MINUTE_IN_MILLIS;
                                    timeText = getContext().getString(R.string.time_minutes_abbr, minutes);
                                } else {
                                    timeText = getContext().getString(R.string.available_crews_time_to_arrive_now);
                                }
                                timeToArriveText.setText(timeText);
                            }
                        }, error -> ErrorReporter.getInstance().reportError(error));
            }

            // On the first arrival here after CREW_AVAILABLE, the view switches at once to the
            // assigned panel, which comes back here after 1500 ms. Trace: AWAITING sets
            // assignedShown and becomes CREW_AVAILABLE_AND_ASSIGNED; the delay then sets AWAITING
            // again, and this block is skipped.
            if (!assignedShown) {
                assignedShown = true;
                setCurrentViewState(CrewViewState.CREW_AVAILABLE_AND_ASSIGNED);
                updateViews();
            }
        } else if (currentState.equals(CrewViewState.CREW_AVAILABLE_AND_ASSIGNED)) {
            checkingAvailabilityGroup.setVisibility(GONE);
            unavailableStatusGroup.setVisibility(GONE);
            availableStatusGroup.setVisibility(VISIBLE);
            drivingStatusGroup.setVisibility(GONE);
            autoSearchGroup.setVisibility(GONE);

            // The delayed state is applied only if no other state has been set in the 1500 ms.
            setStateDelayed(1500, CrewViewState.AWAITING_FOR_ARRIVING_TO_DEPARTURE_ADDRESS);
        } else if (currentState.equals(CrewViewState.CREW_ARRIVED_TO_DEPARTURE_ADDRESS)) {
            // Crew at the pickup: the driving panel shows the arrival label instead of the time,
            // and cancelling is still allowed.
            checkingAvailabilityGroup.setVisibility(GONE);
            unavailableStatusGroup.setVisibility(GONE);
            availableStatusGroup.setVisibility(GONE);
            drivingStatusGroup.setVisibility(VISIBLE);
            autoSearchGroup.setVisibility(GONE);

            onTheWayLabel.setVisibility(VISIBLE);
            timeToArriveLabel.setVisibility(GONE);
            timeToArriveText.setVisibility(GONE);
            drivingCancelButton.setVisibility(VISIBLE);
            onTheWayLabel.setText(getContext()
                    .getString(R.string.available_crews_status_crew_arrived_to_departure_address));

            Order order = OrderManager.getInstance().getCurrentOrder();
            if (order != null && order.getCarInfo() != null) {
                CarInfo carInfo = order.getCarInfo();
                drivingCarNumberText.setText(carInfo.getNumber());
            }

            if (listener != null) {
                listener.onCrewArrived();
            }
        } else if (currentState.equals(CrewViewState.CREW_IS_ON_THE_WAY)) {
            // Client in the car: the cancel button is hidden, which matches onBackPressed ignoring
            // back in this state.
            checkingAvailabilityGroup.setVisibility(GONE);
            unavailableStatusGroup.setVisibility(GONE);
            availableStatusGroup.setVisibility(GONE);
            drivingStatusGroup.setVisibility(VISIBLE);
            autoSearchGroup.setVisibility(GONE);

            onTheWayLabel.setVisibility(VISIBLE);
            timeToArriveLabel.setVisibility(GONE);
            timeToArriveText.setVisibility(GONE);
            drivingCancelButton.setVisibility(GONE);
            onTheWayLabel.setText(getContext().getString(R.string.available_crews_status_on_the_way));

            Order order = OrderManager.getInstance().getCurrentOrder();
            if (order != null && order.getCarInfo() != null && getContext() != null) {
                CarInfo carInfo = order.getCarInfo();
                drivingCarNumberText.setText(carInfo.getNumber());
            }

            if (listener != null) {
                listener.onCrewOnTheWay();
            }
        } else if (currentState.equals(CrewViewState.ORDER_CALCULATION_COMPLETED)) {
            // The completion states stop polling before notifying the listener, so no later status
            // can change the state again.
            checkingAvailabilityGroup.setVisibility(GONE);
            unavailableStatusGroup.setVisibility(GONE);
            availableStatusGroup.setVisibility(GONE);
            drivingStatusGroup.setVisibility(VISIBLE);
            autoSearchGroup.setVisibility(GONE);

            unsubscribeOrderStatus();

            if (listener != null) {
                listener.onCalculationCompleted();
            }
        } else if (currentState.equals(CrewViewState.PAY_TYPE_DEFINED)) {
            checkingAvailabilityGroup.setVisibility(GONE);
            unavailableStatusGroup.setVisibility(GONE);
            availableStatusGroup.setVisibility(GONE);
            drivingStatusGroup.setVisibility(VISIBLE);
            autoSearchGroup.setVisibility(GONE);

            unsubscribeOrderStatus();

            if (listener != null) {
                listener.onPayTypeDefined();
            }
        } else if (currentState.equals(CrewViewState.TRIP_COMPLETED)) {
            checkingAvailabilityGroup.setVisibility(GONE);
            unavailableStatusGroup.setVisibility(GONE);
            availableStatusGroup.setVisibility(GONE);
            drivingStatusGroup.setVisibility(VISIBLE);
            autoSearchGroup.setVisibility(GONE);

            // Tracked before polling stops; the early return for finished in the poll keeps it
            // from being counted twice.
            MenuEventTracker.getInstance().onOrderFinished();
            unsubscribeOrderStatus();

            if (listener != null) {
                listener.onTripCompleted();
            }
        } else if (currentState.equals(CrewViewState.ORDER_ABORTED)) {
            // Every group is hidden; the aborted dialog carries the message, and its OK reports
            // onOrderAbortedAcknowledged.
            checkingAvailabilityGroup.setVisibility(GONE);
            unavailableStatusGroup.setVisibility(GONE);
            availableStatusGroup.setVisibility(GONE);
            drivingStatusGroup.setVisibility(GONE);
            autoSearchGroup.setVisibility(GONE);

            showOrderAbortedDialog();
            MenuEventTracker.getInstance().onOrderAborted();

            unsubscribeOrderStatus();
        } else if (currentState.equals(CrewViewState.ORDER_CANCELED)) {
            // Unlike the other cancel states, the panels are left as they were until the server
            // confirms. Only then is the driving panel shown, polling stopped and onOrderCanceled
            // fired; any live poll keeps running during the request.
            OrderManager.getInstance().cancelCurrentOrder()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (result != null && result) {
                            checkingAvailabilityGroup.setVisibility(GONE);
                            unavailableStatusGroup.setVisibility(GONE);
                            availableStatusGroup.setVisibility(GONE);
                            drivingStatusGroup.setVisibility(VISIBLE);
                            autoSearchGroup.setVisibility(GONE);

                            MenuEventTracker.getInstance().onOrderCanceled();
                            unsubscribeOrderStatus();

                            if (listener != null) {
                                listener.onOrderCanceled();
                            }
                        } else {
                            showCancelOrderError();
                        }
                    }, error -> {
                        ErrorReporter.getInstance().reportError(error);
                        showCancelOrderError();
                    });
        } else if (currentState.equals(CrewViewState.RESTORE_EXISTING_ORDER)) {
            // Restoring shows the checking panel with the restoring text. Polling then supplies
            // the real state, and setStatusTexts puts the default text back on the next redraw.
            checkingAvailabilityGroup.setVisibility(VISIBLE);
            unavailableStatusGroup.setVisibility(GONE);
            availableStatusGroup.setVisibility(GONE);
            drivingStatusGroup.setVisibility(GONE);
            autoSearchGroup.setVisibility(GONE);

            checkingAvailabilityText.setText(
                    getContext().getString(R.string.available_crews_status_restoring_order_state));

            subscribeOrderStatus();

            if (listener != null) {
                listener.onRestoreOrder();
            }
        }
    }

    /**
     * Does not redraw; every caller follows it with updateViews. Clearing autoSearchShown and
     * unavailableShown re-arms the one-shot AUTO_SEARCH and CREW_UNAVAILABLE branches, even when
     * the same state is set again. previousState feeds the declined-crew check in the NEW branch.
     */
    public void setCurrentViewState(CrewViewState state) {
        previousState = currentState;
        currentState = state;
        autoSearchShown = false;
        unavailableShown = false;
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setListener(CrewStatusListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the poll when the view leaves the window, so no status arrives for a detached
        // view. The one-shot create, restore and cancel requests are not stored, so they are not
        // stopped here.
        unsubscribeOrderStatus();
        super.onDetachedFromWindow();
    }

}
