/*
 * Uses the osmdroid engine unchanged except for the tile source; markers, camera moves and pin
 * correction all come from OsmMapEngine. The source is read from MapSettings each time a map is
 * set up.
 */
package ru.zenrenix.taxophone.view.view.map.engines;

import android.content.Context;

import org.osmdroid.views.MapView;

import ru.zenrenix.taxophone.provider.map.MapSettings;

/**
 * Stand-in for the Yandex map: the Yandex MapKit SDK is not available here, so this is the
 * osmdroid engine showing Yandex map tiles (MapSettings.getYandexTileSource). Yandex tiles use an
 * ellipsoidal projection, so they sit a little off the points drawn over them.
 */
public class YandexMapEngine extends OsmMapEngine {

    public YandexMapEngine(Context context) {
        super(context);
    }

    @Override
    protected void setUpTileProvider(MapView mapView) {
        mapView.setTileSource(MapSettings.getInstance().getYandexTileSource());
    }
}
