/*
 * Runs the map on a Google SupportMapFragment placed into current_map_container. It publishes
 * camera moves and marker clicks through Rx subjects, created in setUpMap before the map is ready.
 * Once getMapAsync returns the map, listeners are attached, the default zoom is applied and the
 * camera moves to the inherited initialPosition. Methods that use googleMap directly assume that
 * callback has already run. When coordinate correction is on, getMarkerDelta converts the pin's
 * screen offset into a latitude delta. toAdjustedLatLng subtracts it when moving and
 * currentCameraPosition adds it back when reporting, so reported positions refer to the point
 * under the pin.
 */
package ru.zenrenix.taxophone.view.view.map.engines;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.map.MapSettings;
import ru.zenrenix.taxophone.utils.DrawableUtils;
import ru.zenrenix.taxophone.view.view.MapMarkerView;
import ru.zenrenix.taxophone.view.view.mapmodel.MapItem;
import ru.zenrenix.taxophone.view.view.mapmodel.MapPoint;

import rx.Observable;
import rx.subjects.PublishSubject;

public class GoogleMapEngine extends MapEngine {

    /**
     * Emits positions only while userInteracting is true, so programmatic camera moves stay
     * silent.
     */
    private PublishSubject<MapPoint> cameraPositionSubject;
    private PublishSubject<Integer> markerClickSubject;

    /**
     * Set by every moveCameraTo call and forced to true by any touch, so a user drag after a
     * programmatic move is reported again.
     */
    private boolean userInteracting;

    /**
     * Maps each marker on the map to its item so that clicks resolve to item ids; it is rebuilt in
     * full by showMarkers.
     */
    private HashMap<Marker, MapItem> markerItems = new HashMap<>();

    private GoogleMap googleMap;

    @Override
    protected boolean isMapReady() {
        return googleMap != null;
    }

    @Override
    public void stopZoomAnimation() {
        googleMap.stopAnimation();
        isAnimating = false;
    }

    @Override
    public Observable<MapPoint> getCameraPositionObservable() {
        return cameraPositionSubject;
    }

    @Override
    public Observable<Integer> getMarkerClickObservable(){return markerClickSubject;}

    public GoogleMapEngine(Context context)
    {
        super(context);
    }

    /**
     * The zoom sequence starts only when the default zoom is above 13; otherwise isAnimating is
     * set but no animation runs.
     */
    @Override
    public void startZoomAnimation(MapPoint mapPoint) {
        isAnimating = true;

        float finalZoom = MapSettings.getInstance().getDefaultZoom();
        if (finalZoom > 13) {
            animateToZoom(mapPoint, finalZoom);
        }
    }

    /**
     * Each step animates over 2000 and, on finish, starts another 0.025 lower while the step's
     * zoom is above 13. For example, a step at 13.01 finishes and then animates to 12.985, which
     * does not continue. Cancelling any step clears isAnimating.
     */
    private void animateToZoom(MapPoint mapPoint, final float zoom) {
        CameraUpdate camUpdate = CameraUpdateFactory.newLatLngZoom(mapPoint.toLatLng(), zoom);
        googleMap.animateCamera(camUpdate, 2000, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (zoom > 13) {
                    animateToZoom(mapPoint, zoom-0.025f);
                }
            }

            @Override
            public void onCancel() {
                isAnimating = false;
            }
        });
    }

    @Override
    public boolean moveCameraTo(MapPoint mapPoint, boolean animated, boolean userInteracting) {
        this.userInteracting = userInteracting;

        // The flag above is stored even when the move is refused.
        if (googleMap == null || mapPoint == null){
            return false;
        }

        // A point with a zero latitude or zero longitude is skipped but still returns true; the
        // current zoom is kept for the move.
        if (mapPoint.getLatitude() != 0 && mapPoint.getLongitude() != 0) {
            float zoom = googleMap.getCameraPosition().zoom;
            CameraUpdate camUpdate = CameraUpdateFactory.newLatLngZoom(toAdjustedLatLng(mapPoint), zoom);
            if (animated) {
                googleMap.animateCamera(camUpdate);
            } else {
                googleMap.moveCamera(camUpdate);
            }
        }
        return true;
    }

    @Override
    protected void fitPoints(List<MapPoint> listPoints) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (MapPoint point : listPoints) {
            builder.include(point.toLatLng());
        }

        LatLngBounds bounds = builder.build();

        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        int minAxis = Math.min(displayWidth,displayHeight);
        // Padding is 10% of the shorter screen side; for example, 1080 by 1920 pixels gives 108
        // pixels.
        int padding = (int)(minAxis * 0.1);

        CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(bounds, displayWidth, displayHeight, padding);
        googleMap.animateCamera(camUpdate);
    }

    @Override
    protected void showMarkers(List<MapItem> listItems) {
        for (Marker marker : markerItems.keySet()){
            marker.remove();
        }
        markerItems.clear();

        if (listItems != null){
            for (MapItem item : listItems){
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(item.getLatitude(), item.getLongitude()));

                // Each marker icon is made by filling a MapMarkerView with the item's layout,
                // drawable and text, then rendering it to a bitmap.
                MapMarkerView markerView = new MapMarkerView(getContext());
                markerView.setRootViewLayoutResource(item.getLayoutResource());
                markerView.setImageViewDrawable(item.getDrawable());
                markerView.setTextViewString(item.getText());
                markerView.initViews();
                markerView.onLayoutReady();

                options.icon(BitmapDescriptorFactory.fromBitmap(DrawableUtils.createBitmapFromView(markerView)));

                Marker marker = googleMap.addMarker(options);
                markerItems.put(marker, item);
            }
        }

    }

    @Override
    protected void setDefaultZoom() {
        CameraUpdate camUpdate = CameraUpdateFactory.zoomTo(MapSettings.getInstance().getDefaultZoom());
        googleMap.moveCamera(camUpdate);
    }

    /**
     * Subjects are created before the map exists so observers can subscribe early. A map fragment
     * is added into current_map_container only when the context is an AppCompatActivity; otherwise googleMap
     * stays null.
     */
    @Override
    protected void setUpMap() {
        markerClickSubject = PublishSubject.create();
        cameraPositionSubject = PublishSubject.create();

        if (getContext() != null && getContext() instanceof AppCompatActivity) {
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            ((AppCompatActivity) getContext()).getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.current_map_container, mapFragment)
                    .commit();

            mapFragment.getMapAsync(map -> {
                googleMap = map;
                setupListeners();
                setDefaultZoom();
                moveCameraTo(initialPosition, true, false);
            });
        }
    }



    /**
     * Must run after googleMap is set, because both listeners are registered on it.
     */
    protected void setupListeners() {

        googleMap.setOnCameraMoveListener(() -> {
            if (userInteracting){
                cameraPositionSubject.onNext(currentCameraPosition());
            }
        });

        // Matches markers by id and emits the item's id. Returning false keeps the map's default
        // marker-click behaviour.
        googleMap.setOnMarkerClickListener(marker -> {
            for (Marker item : markerItems.keySet()){
                if (item.getId().equals(marker.getId()) && markerItems.get(item) != null){
                    Integer itemId = markerItems.get(item).getId();
                    markerClickSubject.onNext(itemId);
                    break;
                }
            }
            return false;
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch marks the movement as user-driven before the map handles the event.
        userInteracting = true;
        return super.dispatchTouchEvent(ev);
    }

    // Shifts the point so that it appears under the pin rather than at the map center.
    private LatLng toAdjustedLatLng(MapPoint mapPoint) {
        // With correction off, the delta stays 0 and the point is used as is.
        double delta = 0;
        if (shouldUseCoordinatesCorrection) {
            LatLng latLng = getMarkerDelta();
            delta = latLng.latitude;
        }
        return new LatLng(mapPoint.getLatitude() - delta, mapPoint.getLongitude());
    }

    /**
     * Takes the screen point at the horizontal centre, raised from the vertical centre by the pin
     * height and its top margin, and returns its latitude minus the camera target's latitude. For
     * example, a pin point at 55.752 with the centre at 55.750 gives 0.002. Longitude is never
     * shifted.
     */
    private LatLng getMarkerDelta() {
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        LatLng center = cameraPosition.target;

        int topMargin = Math.round(getResources().getDimension(R.dimen.main_activity_map_view_pin_top_margin));

        int centerX = mapContainer.getWidth() / 2;
        int centerY = mapContainer.getHeight() / 2 - pinView.getHeight() - topMargin;

        LatLng pinCenterLatLng = googleMap.getProjection().fromScreenLocation(new Point(centerX, centerY));

        return new LatLng(pinCenterLatLng.latitude-center.latitude, 0);
    }

    /**
     * Mirrors toAdjustedLatLng: with a delta of 0.002 and the camera at 55.758, it reports 55.760,
     * which is the latitude under the pin.
     */
    private MapPoint currentCameraPosition() {
        MapPoint mapPoint = new MapPoint();

        double delta = 0;
        if (shouldUseCoordinatesCorrection) {
            LatLng markerDelta = getMarkerDelta();
            delta = markerDelta.latitude;
        }

        mapPoint.setLatitude(googleMap.getCameraPosition().target.latitude + delta);
        mapPoint.setLongitude(googleMap.getCameraPosition().target.longitude);

        return mapPoint;
    }
}
