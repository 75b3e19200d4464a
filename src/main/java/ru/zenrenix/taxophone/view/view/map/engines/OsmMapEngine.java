/*
 * Implements the engine on osmdroid. setUpMap configures osmdroid, creates the MapView inside the
 * base's container, and publishes camera positions only while userInteracting is true. A touch on
 * the view turns that flag on, and moveCameraTo sets it from its argument. Camera targets and
 * published positions are both shifted by the pin offset, so the chosen point is the one under the
 * pin. Markers are drawn as bitmaps of MapMarkerView and kept in a list so that the next
 * showMarkers can remove exactly them.
 */
package ru.zenrenix.taxophone.view.view.map.engines;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.provider.address.Coordinates;
import ru.zenrenix.taxophone.provider.map.MapSettings;
import ru.zenrenix.taxophone.utils.DrawableUtils;
import ru.zenrenix.taxophone.view.view.MapMarkerView;
import ru.zenrenix.taxophone.view.view.mapmodel.MapItem;
import ru.zenrenix.taxophone.view.view.mapmodel.MapPoint;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The map on osmdroid. Subclasses change the tiles in setUpTileProvider.
 */
public class OsmMapEngine extends MapEngine {

    /** startZoomAnimation zooms out slowly down to this level, as the Google engine does. */
    private static final double ANIMATION_MIN_ZOOM = 13;

    /**
     * Created in setUpMap; the base subscribes to it right after, in init().
     */
    private PublishSubject<MapPoint> cameraPositionSubject;
    private PublishSubject<Integer> markerClickSubject;

    private MapView mapView;
    /**
     * True after any touch on this view and set from each moveCameraTo call. Camera moves are
     * published only while it is true.
     */
    private boolean userInteracting;
    /**
     * Only the overlays this engine added, so showMarkers can remove them and leave any others on
     * the map.
     */
    private final List<Marker> markers = new ArrayList<>();

    public OsmMapEngine(Context context) {
        super(context);
    }

    /** The standard OpenStreetMap tiles. */
    protected void setUpTileProvider(MapView mapView) {
        mapView.setTileSource(TileSourceFactory.MAPNIK);
    }

    @Override
    protected boolean isMapReady() {
        return mapView != null;
    }

    @Override
    protected void setUpMap() {
        cameraPositionSubject = PublishSubject.create();
        markerClickSubject = PublishSubject.create();

        // Loaded before the MapView is created, so that the view picks up these settings; the user
        // agent goes with the tile requests.
        Configuration.getInstance().load(getContext(), PreferenceManager.getDefaultSharedPreferences(getContext()));
        Configuration.getInstance().setUserAgentValue(getContext().getPackageName());

        mapView = new MapView(getContext());
        setUpTileProvider(mapView);
        mapView.setMultiTouchControls(true);
        // The on-screen zoom buttons stay hidden; zooming is by the multi-touch gestures enabled
        // above.
        mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        ((ViewGroup) mapContainer).addView(mapView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Only moves the user makes are published (see moveCameraTo).
        mapView.addMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                publishCameraPosition();
                return false;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                publishCameraPosition();
                return false;
            }
        });

        // The zoom and the first move both happen with userInteracting false, so neither is
        // published as a selection.
        setDefaultZoom();
        // A null initial position returns false and leaves the camera at the library's default.
        moveCameraTo(initialPosition, false, false);
    }

    private void publishCameraPosition() {
        if (userInteracting) {
            cameraPositionSubject.onNext(currentCameraPosition());
        }
    }

    @Override
    public Observable<MapPoint> getCameraPositionObservable() {
        return cameraPositionSubject;
    }

    @Override
    public Observable<Integer> getMarkerClickObservable() {
        return markerClickSubject;
    }

    @Override
    public void startZoomAnimation(MapPoint mapPoint) {
        // Set even when the default zoom is at or below the floor and nothing animates.
        isAnimating = true;

        double zoom = MapSettings.getInstance().getDefaultZoom();
        if (zoom > ANIMATION_MIN_ZOOM) {
            // 0.025 of a zoom level every 2 s
            long duration = (long) ((zoom - ANIMATION_MIN_ZOOM) / 0.025 * 2000);
            // Jumps to the default zoom first, so every animation starts from the same level.
            mapView.getController().setZoom(zoom);
            mapView.getController().animateTo(toGeoPoint(mapPoint), ANIMATION_MIN_ZOOM, duration);
        }
    }

    @Override
    public void stopZoomAnimation() {
        // false stops the map where the animation has got to instead of jumping to its end.
        mapView.getController().stopAnimation(false);
        isAnimating = false;
    }

    /** A point with a zero latitude or longitude leaves the camera where it is, as in the Google engine. */
    @Override
    public boolean moveCameraTo(MapPoint mapPoint, boolean animated, boolean userInteracting) {
        // Recorded before the checks, so even a call that returns false turns publishing on or
        // off.
        this.userInteracting = userInteracting;

        if (mapView == null || mapPoint == null) {
            return false;
        }

        // A point at latitude 55.7 with longitude 0 is skipped, yet the method still returns true.
        if (mapPoint.getLatitude() != 0 && mapPoint.getLongitude() != 0) {
            // Moves the centre by the pin offset, so the point lands under the pin's lower end and
            // not at the centre.
            GeoPoint target = new GeoPoint(mapPoint.getLatitude() - pinLatitudeDelta(), mapPoint.getLongitude());
            if (animated) {
                mapView.getController().animateTo(target);
            } else {
                mapView.getController().setCenter(target);
            }
        }
        return true;
    }

    @Override
    protected void fitPoints(List<MapPoint> points) {
        List<GeoPoint> geoPoints = new ArrayList<>();
        for (MapPoint point : points) {
            geoPoints.add(toGeoPoint(point));
        }
        BoundingBox box = BoundingBox.fromGeoPoints(geoPoints);
        // A tenth of the shorter screen side, for example 108 px on a 1080×1920 screen.
        int padding = (int) (Math.min(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels) * 0.1);

        // The map can only fit a box once it knows its own size.
        if (mapView.isLayoutOccurred()) {
            mapView.zoomToBoundingBox(box, true, padding);
        } else {
            // Before the first layout the fit waits for the sizes and is done without animation.
            mapView.addOnFirstLayoutListener((view, left, top, right, bottom) -> mapView.zoomToBoundingBox(box, false, padding));
        }
    }

    @Override
    protected void showMarkers(List<MapItem> items) {
        // Removes only the markers added by the last call.
        mapView.getOverlays().removeAll(markers);
        markers.clear();

        if (items != null) {
            for (MapItem item : items) {
                MapMarkerView markerView = new MapMarkerView(getContext());
                markerView.setRootViewLayoutResource(item.getLayoutResource());
                markerView.setImageViewDrawable(item.getDrawable());
                markerView.setTextViewString(item.getText());
                // The marker view is built before it is drawn into a bitmap below.
                markerView.initViews();
                markerView.onLayoutReady();

                Marker marker = new Marker(mapView);
                marker.setPosition(new GeoPoint(item.getLatitude(), item.getLongitude()));
                // The view is drawn into a bitmap once, so later changes to it do not reach the
                // map.
                marker.setIcon(new BitmapDrawable(getResources(), DrawableUtils.createBitmapFromView(markerView)));
                // The bottom middle of the icon sits on the point.
                marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                // With no info window, tapping a marker opens no bubble.
                marker.setInfoWindow(null);
                marker.setOnMarkerClickListener((clicked, map) -> {
                    markerClickSubject.onNext(item.getId());
                    // Returning true consumes the tap; the click is reported only through
                    // markerClickSubject.
                    return true;
                });
                markers.add(marker);
            }
            // Added after the loop; a null list only clears the markers.
            mapView.getOverlays().addAll(markers);
        }
        // Redraws now, so the changed overlays show at once.
        mapView.invalidate();
    }

    @Override
    protected void setDefaultZoom() {
        mapView.getController().setZoom(MapSettings.getInstance().getDefaultZoom());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Set on every touch, including those the base intercepts, before the event is passed on.
        userInteracting = true;
        return super.dispatchTouchEvent(event);
    }

    private GeoPoint toGeoPoint(MapPoint point) {
        return new Coordinates(point).toGeoPoint();
    }

    /**
     * With coordinates correction the chosen point is the one under the lower end of the pin,
     * not the map centre: this is how far (in latitude) it lies from the centre.
     */
    private double pinLatitudeDelta() {
        // Zero when correction is off, the pin is hidden, or the map has no height yet, because
        // without a size the projection cannot be used.
        if (!shouldUseCoordinatesCorrection || pinView.getVisibility() != VISIBLE || mapView.getHeight() == 0) {
            return 0;
        }
        IGeoPoint center = mapView.getProjection().fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
        IGeoPoint underPin = mapView.getProjection().fromPixels(mapView.getWidth() / 2, pinView.getBottom());
        // If the pin's bottom is below the centre, the point under it lies further south and the
        // delta is negative. moveCameraTo subtracts the delta and currentCameraPosition adds it
        // back, so the two undo each other.
        return underPin.getLatitude() - center.getLatitude();
    }

    private MapPoint currentCameraPosition() {
        IGeoPoint center = mapView.getMapCenter();
        MapPoint mapPoint = new MapPoint();
        mapPoint.setLatitude(center.getLatitude() + pinLatitudeDelta());
        mapPoint.setLongitude(center.getLongitude());
        return mapPoint;
    }
}
