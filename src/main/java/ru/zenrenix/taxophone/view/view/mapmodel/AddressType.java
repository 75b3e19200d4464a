/*
 * With NONE, MapEngine ignores camera moves; DEPARTURE sends the point where the map rests to its
 * listener.
 */
package ru.zenrenix.taxophone.view.view.mapmodel;

/**
 * The order point that moving the map selects, if any.
 */
public enum AddressType {
    NONE, DEPARTURE
}
