/*
 * Sets up the map for picking the departure point by moving the map, with the locate button, the
 * centre pin and coordinate correction turned on, so the chosen point sits under the pin.
 */
package ru.zenrenix.taxophone.view.view.map.controllers;

import ru.zenrenix.taxophone.view.view.map.engines.MapEngine.MapEngineListener;
import ru.zenrenix.taxophone.view.view.mapmodel.AddressType;

public class DepartureMapController extends MapController {

    @Override
    protected void configureMap(MapEngineListener listener) {
        if (mapEngine == null) {
            return;
        }

        mapEngine.setListener(listener);
        mapEngine.setAddressTypeToSelectByMoving(AddressType.DEPARTURE);
        mapEngine.setShouldShowFindCurrentLocationButton(true);
        mapEngine.setShouldShowCurrentPositionPin(true);
        mapEngine.setMapUserInteractionEnabled(true);
        mapEngine.setShouldUseCoordinatesCorrection(true);
    }
}
