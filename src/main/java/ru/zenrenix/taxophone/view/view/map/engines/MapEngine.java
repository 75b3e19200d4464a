/*
 * Lays out a map screen whose map library is chosen by the subclass, which builds the map in
 * setUpMap and supplies camera, marker and zoom operations. Controllers call the setters first,
 * then init(): it inflates the container, pin and location button, lets the subclass build the
 * map, and subscribes to camera moves. When a move rests for half a second while an address type
 * is chosen, that point goes to the listener. updateMarkers reads the current order and the
 * available crews, hands the markers to the subclass and fits the camera to them. The interaction
 * flag is read on every touch.
 */
package ru.zenrenix.taxophone.view.view.map.engines;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.common.Located;
import ru.zenrenix.taxophone.provider.crew.CrewRepository;
import ru.zenrenix.taxophone.provider.crew.model.CarInfo;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.provider.order.model.state.Order;
import ru.zenrenix.taxophone.utils.DrawableUtils;
import ru.zenrenix.taxophone.view.view.container.BaseViewContainer;
import ru.zenrenix.taxophone.view.view.mapmodel.AddressType;
import ru.zenrenix.taxophone.view.view.mapmodel.MapItem;
import ru.zenrenix.taxophone.view.view.mapmodel.MapPoint;
import ru.zenrenix.taxophone.view.view.mapmodel.MarkersDisplayType;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A map view on some map library. The controllers call the setters, then init(), which lays out
 * the map container, the centre pin and the "find current location" button and lets the engine
 * build its map (setUpMap). The base draws the markers of the display type and keeps touches
 * from the map while user interaction is off.
 */
public abstract class MapEngine extends BaseViewContainer {

    /**
     * Set with setListener; each call into it is skipped while it is null.
     */
    public interface MapEngineListener {
        /** The "find current location" button was pressed. */
        void onFindCurrentLocationClick();

        /** The user moved the map and left it on this point, for the address type being chosen. */
        void onMapPointSelected(AddressType addressType, MapPoint point);
    }

    /** How long the map must rest before the point under the pin counts as chosen. */
    private static final long SELECT_BY_MOVING_DELAY_MS = 500;

    /**
     * The osmdroid engine sets it true in startZoomAnimation and false in stopZoomAnimation.
     */
    protected boolean isAnimating;
    /**
     * Read by the subclass in setUpMap, so it must be set before init().
     */
    protected MapPoint initialPosition;
    /**
     * Read by the subclass when it converts between the map centre and the point under the pin.
     */
    protected boolean shouldUseCoordinatesCorrection;
    /**
     * Found in init(); null before it, so a subclass can use it from setUpMap on.
     */
    protected View mapContainer;
    protected View pinView;

    private MapEngineListener listener;
    /**
     * NONE turns off selection by moving. It is read again on every camera event and at delivery,
     * so it may change after init().
     */
    private AddressType addressTypeToSelectByMoving = AddressType.NONE;
    /**
     * Read once in init(); changing it afterwards does not change the button.
     */
    private boolean shouldShowFindCurrentLocationButton;
    /**
     * Read once in init(); changing it afterwards does not show or hide the pin.
     */
    private boolean shouldShowCurrentPositionPin;
    /**
     * Read on every touch, so it takes effect at once.
     */
    private boolean mapUserInteractionEnabled;
    /**
     * Read on each updateMarkers call; while false, the markers already drawn stay.
     */
    private boolean shouldShowMarkers;
    /**
     * NONE draws nothing, yet updateMarkers still passes an empty list, which clears old markers.
     */
    private MarkersDisplayType markersDisplayingType = MarkersDisplayType.NONE;

    public MapEngine(Context context) {
        super(context);
    }

    protected abstract boolean isMapReady();

    public abstract void stopZoomAnimation();

    /** Camera positions while the user moves the map; null until setUpMap() ran. */
    public abstract Observable<MapPoint> getCameraPositionObservable();

    /** Ids of the clicked markers (MapItem.getId()); null until setUpMap() ran. */
    public abstract Observable<Integer> getMarkerClickObservable();

    public abstract void startZoomAnimation(MapPoint mapPoint);

    /** False when the map is not ready or the point is null. */
    public abstract boolean moveCameraTo(MapPoint mapPoint, boolean animated, boolean userInteracting);

    /** Never called with fewer than two points. */
    protected abstract void fitPoints(List<MapPoint> points);

    /** Replaces the markers shown; null clears them. */
    protected abstract void showMarkers(List<MapItem> items);

    protected abstract void setDefaultZoom();

    protected abstract void setUpMap();

    public void setListener(MapEngineListener listener) {
        this.listener = listener;
    }

    public void setShouldUseCoordinatesCorrection(boolean shouldUseCoordinatesCorrection) {
        this.shouldUseCoordinatesCorrection = shouldUseCoordinatesCorrection;
    }

    public void setAddressTypeToSelectByMoving(AddressType addressType) {
        this.addressTypeToSelectByMoving = addressType;
    }

    public void setShouldShowFindCurrentLocationButton(boolean shouldShow) {
        this.shouldShowFindCurrentLocationButton = shouldShow;
    }

    public void setShouldShowCurrentPositionPin(boolean shouldShow) {
        this.shouldShowCurrentPositionPin = shouldShow;
    }

    public void setMapUserInteractionEnabled(boolean enabled) {
        this.mapUserInteractionEnabled = enabled;
    }

    public void setShouldShowMarkers(boolean shouldShow) {
        this.shouldShowMarkers = shouldShow;
    }

    public void setMarkersDisplayingType(MarkersDisplayType markersDisplayingType) {
        this.markersDisplayingType = markersDisplayingType;
    }

    public void setMapInitialPosition(MapPoint initialPosition) {
        this.initialPosition = initialPosition;
    }

    /** Runs after the setters. */
    public void init() {
        // Attaching to this view makes the layout's views its children, so the findViewById calls
        // below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.map_engine, this, true);
        mapContainer = findViewById(R.id.current_map_container);
        pinView = findViewById(R.id.map_engine_pin);
        View findLocationButton = findViewById(R.id.map_engine_find_location);

        pinView.setVisibility(shouldShowCurrentPositionPin ? VISIBLE : GONE);
        findLocationButton.setVisibility(shouldShowFindCurrentLocationButton ? VISIBLE : GONE);
        findLocationButton.setOnClickListener(view -> {
            if (listener != null) listener.onFindCurrentLocationClick();
        });

        // Must come before the subscription below, because the camera observable is null until
        // setUpMap creates it.
        setUpMap();

        // The filter comes first, so moves made while selection is off do not restart the timer.
        // For example, with events at 0, 200 and 400 ms and none after, the point from 400 ms
        // reaches the listener at about 900 ms.
        getCameraPositionObservable()
                .filter(point -> addressTypeToSelectByMoving != AddressType.NONE)
                .debounce(SELECT_BY_MOVING_DELAY_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(point -> {
                    // The type is read at delivery, so a change made in the half second after the
                    // last move travels with that point.
                    if (listener != null) listener.onMapPointSelected(addressTypeToSelectByMoving, point);
                });

        // Draws the first markers now that the map exists.
        updateMarkers();
    }

    /**
     * Draws the markers of the display type from the current order and crews and brings them
     * into view. Call it again when they change; it does nothing until the map is ready.
     */
    public void updateMarkers() {
        // Returns before touching the map, so any markers drawn earlier stay as they are.
        if (!shouldShowMarkers || !isMapReady()) return;

        List<MapItem> items = new ArrayList<>();
        Order order = OrderManager.getInstance().getCurrentOrder();
        // Without a current order, the departure marker goes on the pickup address.
        if (markersDisplayingType == MarkersDisplayType.DEPARTURE_ADDRESS_WITH_AVAILABLE_CREWS) {
            if (order != null) addDepartureMarker(items, order.getDepartureAddress());
            else addDepartureMarker(items, OrderManager.getInstance().getPickupAddress());
            List<CarInfo> crews = CrewRepository.getInstance().getAvailableCrews();
            if (crews != null) {
                for (CarInfo crew : crews) addCrewMarker(items, crew);
            }
        } else if (markersDisplayingType == MarkersDisplayType.ORDERED_CREW_AND_DEPARTURE_ADDRESS && order != null) {
            addCrewMarker(items, order.getCarInfo());
            addDepartureMarker(items, order.getDepartureAddress());
        }

        // The add helpers drop anything without coordinates, so the list may be empty here.
        showMarkers(items);

        // A single marker leaves the camera alone. For example, the departure and two crews give
        // three points for fitPoints, which needs at least two.
        if (items.size() > 1) {
            List<MapPoint> points = new ArrayList<>();
            for (MapItem item : items) {
                MapPoint point = new MapPoint();
                point.setLatitude(item.getLatitude());
                point.setLongitude(item.getLongitude());
                points.add(point);
            }
            fitPoints(points);
        }
    }

    /**
     * A null address or one without coordinates adds nothing. The marker's id is null, so a click
     * on it reports null.
     */
    private void addDepartureMarker(List<MapItem> items, Located address) {
        if (address != null && address.hasCoordinates()) {
            items.add(new MapItem(null, address.getLatitude(), address.getLongitude(),
                    R.layout.map_marker_departure, DrawableUtils.getDrawable(R.drawable.map_marker_departure_icon), null));
        }
    }

    private void addCrewMarker(List<MapItem> items, CarInfo crew) {
        if (crew != null && crew.hasCoordinates()) {
            // The crew id is what a click on the marker reports, and the car number is its label.
            items.add(new MapItem((int) crew.getId(), crew.getLatitude(), crew.getLongitude(),
                    R.layout.map_marker_crew, DrawableUtils.getDrawable(R.drawable.map_marker_crew_icon), crew.getNumber()));
        }
    }

    /** With user interaction off, no touch reaches the map. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes the whole gesture from the children, so the map neither pans nor
        // zooms.
        return !mapUserInteractionEnabled || super.onInterceptTouchEvent(event);
    }
}
