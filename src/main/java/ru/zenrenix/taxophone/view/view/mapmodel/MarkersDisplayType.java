/*
 * NONE shows nothing; the other two choose what MapEngine.updateMarkers draws.
 */
package ru.zenrenix.taxophone.view.view.mapmodel;

/**
 * Which markers a map engine shows.
 */
public enum MarkersDisplayType {
    NONE, DEPARTURE_ADDRESS_WITH_AVAILABLE_CREWS, ORDERED_CREW_AND_DEPARTURE_ADDRESS
}
