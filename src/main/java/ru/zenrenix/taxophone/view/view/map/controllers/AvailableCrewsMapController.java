/*
 * Sets up the map for choosing among available crews: markers show the departure address with
 * available crews, the user can pan freely, and moving the map selects no address. The starting
 * camera point is derived from the current order state through OrderManager and CrewRepository.
 */
package ru.zenrenix.taxophone.view.view.map.controllers;

import java.util.List;

import ru.zenrenix.taxophone.provider.crew.CrewRepository;
import ru.zenrenix.taxophone.provider.crew.model.CarInfo;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.provider.order.model.address.Address;
import ru.zenrenix.taxophone.provider.order.model.address.DepartureAddress;
import ru.zenrenix.taxophone.provider.order.model.state.Order;
import ru.zenrenix.taxophone.view.view.map.engines.MapEngine.MapEngineListener;
import ru.zenrenix.taxophone.view.view.mapmodel.AddressType;
import ru.zenrenix.taxophone.view.view.mapmodel.MapPoint;
import ru.zenrenix.taxophone.view.view.mapmodel.MarkersDisplayType;

public class AvailableCrewsMapController extends MapController {

    /**
     * Picks the start point by order state. With no current order, it uses the pickup address.
     * With an order and a chosen car, it uses that car. With an order but no car, it uses the
     * best-rated crew, then falls back to the departure address. It returns null when none of
     * these has coordinates.
     */
    private MapPoint getInitialPosition()
    {
        MapPoint initialPosition = null;
        Order order = OrderManager.getInstance().getCurrentOrder();

        if (order == null)
        {
            Address address = OrderManager.getInstance().getPickupAddress();

            if (address != null && address.hasCoordinates())
            {
                initialPosition = new MapPoint(address);
            }
        }
        else
        {
            CarInfo chosenCrew = order.getCarInfo();

            if (chosenCrew == null)
            {
                DepartureAddress address = order.getDepartureAddress();

                List<CarInfo> sortedCrews = CrewRepository.getInstance().getCrewsSortedByRating();

                // Only the first crew of the rating-sorted list is tried; if it lacks coordinates,
                // later crews are not checked and the departure address is used.
                if (sortedCrews != null && sortedCrews.size() > 0)
                {
                    CarInfo crew = sortedCrews.get(0);

                    if (crew.hasCoordinates())
                    {
                        return new MapPoint(sortedCrews.get(0));
                    }
                }


                if (address != null && address.hasCoordinates())
                {
                    initialPosition = new MapPoint(address);
                }
            }
            else
            {
                initialPosition = new MapPoint(chosenCrew);
            }
        }

        return initialPosition;
    }

    @Override
    protected void configureMap(MapEngineListener listener) {
        if (mapEngine == null)
        {
            return;
        }

        mapEngine.setListener(listener);
        mapEngine.setShouldUseCoordinatesCorrection(false);
        mapEngine.setAddressTypeToSelectByMoving(AddressType.NONE);
        mapEngine.setShouldShowFindCurrentLocationButton(false);
        mapEngine.setShouldShowCurrentPositionPin(false);
        mapEngine.setMapUserInteractionEnabled(true);
        mapEngine.setShouldShowMarkers(true);
        mapEngine.setMarkersDisplayingType(MarkersDisplayType.DEPARTURE_ADDRESS_WITH_AVAILABLE_CREWS);
        // May pass null when no candidate point has coordinates.
        mapEngine.setMapInitialPosition(getInitialPosition());
    }
}
