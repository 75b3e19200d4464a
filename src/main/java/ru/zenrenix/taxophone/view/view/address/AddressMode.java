/*
 * Only two values, one for each end of the trip.
 */
package ru.zenrenix.taxophone.view.view.address;

/**
 * Which point of the order an address is being chosen for.
 */
public enum AddressMode {
    DEPARTURE, ARRIVAL
}
