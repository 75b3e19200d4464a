/*
 * Holds one app-wide meter for the order being set up: payment choices, the server's tariff and
 * price, a polling flag and the two route points. Callers read and change it through
 * getInstance(). reset() drops it, so the next getInstance() builds one with every field zero,
 * false or null, while references already held keep the old object.
 */
package ru.zenrenix.taxophone.provider.taximeter.model;

/**
 * The trip meter of the current order: how the client pays, the tariff and price the server
 * gives, and the route. reset() starts a fresh one.
 */
public class Taximeter {
    /**
     * Created lazily by getInstance() and cleared by reset(); this is the only place the shared
     * meter is kept.
     */
    private static Taximeter instance;

    private boolean useBonuses;
    private boolean bankCard;
    private String tariffName;
    private double tariffCost;
    private double extraCost;
    private boolean waitingOrder;
    private double lat1;
    private double lon1;
    private double lat2;
    private double lon2;

    public static Taximeter getInstance() {
        if (instance == null) {
            instance = new Taximeter();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Name and cost are set together; a null name with a positive cost makes isFixedPrice() true
     * while isStarted() stays false.
     */
    public void setTariff(String name, double cost) {
        tariffName = name;
        tariffCost = cost;
    }

    /** Runs once the server has given the order's tariff. */
    public boolean isStarted() {
        return tariffName != null;
    }

    /**
     * The price is known before the trip: the server's price for the order form (a cost without a
     * tariff name), then the order's tariff.
     */
    public boolean isFixedPrice() {
        // Zero or negative means no known price, e.g. setTariff("Comfort", 0) leaves the price not
        // fixed.
        return tariffCost > 0;
    }

    /** The route from A to B is set. */
    public boolean isReady() {
        // A point counts as set when either coordinate is non-zero, so (0, 0) reads as unset; e.g.
        // A at (55.7, 0) with B unset gives false.
        return (lat1 != 0 || lon1 != 0) && (lat2 != 0 || lon2 != 0);
    }

    public Double getTotalCost() {
        // Boxed from the primitive field, so it is never null; it is 0.0 before any tariff.
        return tariffCost;
    }

    public double getExtraCost() {
        return extraCost;
    }

    public boolean isBonusEnabled() {
        return useBonuses;
    }

    public void setUseBonuses(boolean useBonuses) {
        this.useBonuses = useBonuses;
    }

    public boolean isBankCardEnabled() {
        return bankCard;
    }

    public void selectCashless() {
        bankCard = true;
    }

    public void selectCash() {
        bankCard = false;
    }

    /** Whether the app is waiting for the order list from the server. */
    public boolean isPolling() {
        return waitingOrder;
    }

    /**
     * Same effect as setWaitingOrder(false).
     */
    public void stopPolling() {
        waitingOrder = false;
    }

    public void setWaitingOrder(boolean waitingOrder) {
        this.waitingOrder = waitingOrder;
    }

    public double getLat1() {
        return lat1;
    }

    public void setLat1(double lat1) {
        this.lat1 = lat1;
    }

    public double getLon1() {
        return lon1;
    }

    public void setLon1(double lon1) {
        this.lon1 = lon1;
    }

    public double getLat2() {
        return lat2;
    }

    public void setLat2(double lat2) {
        this.lat2 = lat2;
    }

    public double getLon2() {
        return lon2;
    }

    public void setLon2(double lon2) {
        this.lon2 = lon2;
    }
}
