/*
 * Sets up the map that follows an ordered crew, with markers for that crew and the departure
 * address, and with the departure address selectable by moving the map. The camera starts at the
 * current order's departure address only when one exists with coordinates; otherwise no initial
 * position is set.
 */
package ru.zenrenix.taxophone.view.view.map.controllers;

import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.provider.order.model.address.DepartureAddress;
import ru.zenrenix.taxophone.provider.order.model.state.Order;
import ru.zenrenix.taxophone.view.view.map.engines.MapEngine.MapEngineListener;
import ru.zenrenix.taxophone.view.view.mapmodel.AddressType;
import ru.zenrenix.taxophone.view.view.mapmodel.MapPoint;
import ru.zenrenix.taxophone.view.view.mapmodel.MarkersDisplayType;

public class CrewsMapController extends MapController {

    @Override
    protected void configureMap(MapEngineListener listener) {
        // Returns early because the engine is null for providers that create no map.
        if (mapEngine == null) {
            return;
        }

        mapEngine.setAddressTypeToSelectByMoving(AddressType.DEPARTURE);
        mapEngine.setShouldShowFindCurrentLocationButton(false);
        mapEngine.setShouldShowCurrentPositionPin(false);
        mapEngine.setMapUserInteractionEnabled(true);
        mapEngine.setShouldShowMarkers(true);
        mapEngine.setMarkersDisplayingType(MarkersDisplayType.ORDERED_CREW_AND_DEPARTURE_ADDRESS);

        DepartureAddress address = null;

        Order currentOrder = OrderManager.getInstance().getCurrentOrder();
        if (currentOrder != null) {
            address = currentOrder.getDepartureAddress();
        }

        // Both a missing order and an address without coordinates leave the initial position
        // untouched.
        if (address != null && address.hasCoordinates()) {
            mapEngine.setMapInitialPosition(new MapPoint(address));
        }
    }
}
