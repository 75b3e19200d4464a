// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap. There is no map renderer: the camera
// (target, zoom) and the markers live in memory, the view draws the markers' bitmaps, a drag pans the
// camera and a tap on a marker reaches the marker click listener. An animation lands on its camera
// when its duration has passed.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {
    private static final int DEFAULT_ANIMATION_MS = 300;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Marker, Bitmap> markers = new LinkedHashMap<>();
    private int nextMarkerId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnCameraMoveListener cameraMoveListener;
    private OnMarkerClickListener markerClickListener;
    private Runnable animation;
    private CancelableCallback animationCallback;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public void moveCamera(CameraUpdate update) {
        stopAnimation();
        setCamera(update.move.apply(camera, density()));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        stopAnimation();
        final CameraPosition target = update.move.apply(camera, density());
        animationCallback = callback;
        animation = () -> {
            animation = null;
            animationCallback = null;
            // The camera jumps once, so the move listener hears a single call at the end rather
            // than one per frame as in Google Maps.
            setCamera(target);
            if (callback != null)
                callback.onFinish();
        };
        handler.postDelayed(animation, durationMs);
    }

    public void stopAnimation() {
        if (animation == null)
            return;
        handler.removeCallbacks(animation);
        CancelableCallback callback = animationCallback;
        animation = null;
        animationCallback = null;
        if (callback != null)
            callback.onCancel();
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] added = new Marker[1];
        added[0] = new Marker("m" + nextMarkerId++, options.getPosition(), () -> {
            markers.remove(added[0]);
            view.invalidate();
        });
        // A marker with no icon maps to null and is neither drawn nor clickable, where Google Maps
        // shows its default pin.
        markers.put(added[0], options.getIcon() == null ? null : options.getIcon().getBitmap());
        view.invalidate();
        return added[0];
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private void setCamera(CameraPosition position) {
        camera = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
        view.invalidate();
        if (cameraMoveListener != null)
            cameraMoveListener.onCameraMove();
    }

    private class MapView extends View {
        private float lastX, lastY;
        private boolean dragged;

        MapView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Projection projection = getProjection();
            for (Map.Entry<Marker, Bitmap> entry : markers.entrySet()) {
                Bitmap bitmap = entry.getValue();
                if (bitmap == null)
                    continue;
                Point point = projection.toScreenLocation(entry.getKey().getPosition());
                canvas.drawBitmap(bitmap, point.x - bitmap.getWidth() / 2f, point.y - bitmap.getHeight(), null);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only one-finger drags pan here: pinch, double tap and fling neither zoom nor scroll,
            // unlike the default gestures of Google Maps.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragged = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The point under the finger stays under it: the centre moves the other way.
                    Point center = new Point(Math.round(getWidth() / 2f - (event.getX() - lastX)),
                            Math.round(getHeight() / 2f - (event.getY() - lastY)));
                    dragged = true;
                    stopAnimation();
                    setCamera(new CameraPosition(getProjection().fromScreenLocation(center), camera.zoom));
                    break;
                case MotionEvent.ACTION_UP:
                    if (!dragged)
                        clickMarkerAt(event.getX(), event.getY());
                    break;
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }

        // The topmost marker whose bitmap covers the point is clicked. Info windows and the
        // default centring on the marker are not drawn here.
        private void clickMarkerAt(float x, float y) {
            Projection projection = getProjection();
            List<Marker> order = new ArrayList<>(markers.keySet());
            for (int i = order.size() - 1; i >= 0; i--) {
                Marker marker = order.get(i);
                Bitmap bitmap = markers.get(marker);
                Point point = projection.toScreenLocation(marker.getPosition());
                if (bitmap != null && Math.abs(x - point.x) <= bitmap.getWidth() / 2f
                        && y <= point.y && y >= point.y - bitmap.getHeight()) {
                    if (markerClickListener != null)
                        markerClickListener.onMarkerClick(marker);
                    return;
                }
            }
        }
    }
}
