/*
 * Turns menu openings and order milestones into analytics reports through one lazily created
 * instance. Menu methods report at once. Order methods read the current order, order data, city,
 * company, crew group, profile and trip meter at the moment of the call. lastOrderState links
 * trackOrderStatus and onOrderStatusReceived: the first clears it for a new order, and the second
 * reports a state only when it differs from the last one reported.
 */
package ru.zenrenix.taxophone.provider.tracking;

import android.text.TextUtils;

import ru.zenrenix.taxophone.provider.analytics.metrica.AnalyticsEvents;
import ru.zenrenix.taxophone.provider.city.CityProvider;
import ru.zenrenix.taxophone.provider.city.models.City;
import ru.zenrenix.taxophone.provider.crewgroup.CrewGroupManager;
import ru.zenrenix.taxophone.provider.crewgroup.model.CrewGroup;
import ru.zenrenix.taxophone.provider.dataRepository.DataRepository;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.provider.order.model.Bill;
import ru.zenrenix.taxophone.provider.order.model.address.Address;
import ru.zenrenix.taxophone.provider.order.model.state.Order;
import ru.zenrenix.taxophone.provider.order.models.order.OrderData;
import ru.zenrenix.taxophone.provider.profile.ProfileStore;
import ru.zenrenix.taxophone.provider.settings.models.CompanyCriteria;
import ru.zenrenix.taxophone.provider.taximeter.model.Taximeter;

/**
 * Reports what the user opens in the menu and how an order goes to the analytics events.
 */
public class MenuEventTracker {
    private static MenuEventTracker instance;

    // The last order state reported, so that repeated polls of one state report it once
    private String lastOrderState;

    /**
     * The second check inside the lock stops two first callers from each creating an instance.
     */
    public static MenuEventTracker getInstance() {
        if (instance == null) {
            synchronized (MenuEventTracker.class) {
                if (instance == null) {
                    instance = new MenuEventTracker();
                }
            }
        }

        return instance;
    }

    public void trackCityOrCompany() {
        AnalyticsEvents.reportMenuCityVtmSelectionOpen();
    }

    public void trackAddressHistory() {
        AnalyticsEvents.reportMenuHistoryOpen();
    }

    public void trackLanguage() {
        AnalyticsEvents.reportMenuLanguageSelectionOpen();
    }

    public void trackNews() {
        AnalyticsEvents.reportMenuNewsOpen();
    }

    public void trackBalance() {
        AnalyticsEvents.reportMenuBalanceInfoOpen();
    }

    public void trackEnterCode() {
        AnalyticsEvents.reportMenuInputReferralCodeOpen();
    }

    public void trackMyCode() {
        AnalyticsEvents.reportMenuMyReferralCodeOpen();
    }

    public void trackOrderCreated() {
        // Assumes order data is present, since it is used without a null check.
        OrderData orderData = OrderManager.getInstance().getOrderData();
        int addressCount = 0;
        for (Address address : orderData.getAddresses()) {
            // Empty address slots are skipped, e.g. [A, null, B] counts 2.
            if (address != null) addressCount++;
        }

        // Reports booleans for whether there is a crew group, a comment and a referral code, plus
        // the count of the user's stored items.
        AnalyticsEvents.reportOrderCreate(orderData.isSourceTimeIsNow(),
                addressCount,
                DataRepository.getInstance().getItemsForCurrentUser().size(),
                CrewGroupManager.getInstance().getSelectedCrewGroup() != null,
                !TextUtils.isEmpty(orderData.getComment()),
                !TextUtils.isEmpty(ProfileStore.getInstance().getReferralCode()));
    }

    public void trackOrderSent() {
        AnalyticsEvents.reportOrderStateChanged("sent");
    }

    public void trackOrderAccepted() {
        AnalyticsEvents.reportOrderStateChanged("accepted");
    }

    /** A new order: its first state is reported when the server sends it. */
    public void trackOrderStatus() {
        // Without this reset, a new order that starts in the state the previous order ended in
        // would go unreported.
        lastOrderState = null;
    }

    public void onOrderStatusReceived() {
        String state = currentOrderState();
        // E.g. polls giving new, new, crew_assigned report new and crew_assigned once each; a null
        // state is never reported and leaves the last one in place.
        if (state != null && !state.equals(lastOrderState)) {
            lastOrderState = state;
            AnalyticsEvents.reportOrderStateChanged(state);
        }
    }

    public void onOrderAborted() {
        AnalyticsEvents.reportOrderAborted();
    }

    public void onOrderCanceled() {
        // Reports the state at cancel time, which is null without a current order.
        AnalyticsEvents.reportOrderCanceled(currentOrderState());
    }

    /** The trip has ended: the bill as the server gives it, and how the client chose to pay. */
    public void onOrderFinished() {
        Order order = OrderManager.getInstance().getCurrentOrder();
        Bill bill = order == null ? null : order.getBill();
        // No report at all when there is no order or no bill yet.
        if (bill == null) return;

        CompanyCriteria company = CityProvider.getInstance().getSelectedCompany();
        City city = CityProvider.getInstance().getSelectedCity();
        CrewGroup crewGroup = CrewGroupManager.getInstance().getSelectedCrewGroup();
        // If reset() has been called since payment was chosen, this is a fresh meter and both
        // choices read false.
        Taximeter taximeter = Taximeter.getInstance();
        // A missing company, city or crew group is reported as a null name.
        AnalyticsEvents.reportOrderFinished(company == null ? null : company.getCompanyName(),
                bill.getBankCardSum(), bill.getBonusSum(), bill.getCashSum(), bill.isCashless(), bill.getCashlessSum(),
                city == null ? null : city.getName(), taximeter.isBonusEnabled(), taximeter.isBankCardEnabled(),
                crewGroup == null ? null : crewGroup.getName());
    }

    private static String currentOrderState() {
        Order order = OrderManager.getInstance().getCurrentOrder();
        return order == null ? null : order.getState();
    }
}
