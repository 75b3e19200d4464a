package ru.zenrenix.taxophone.view.view.map.engines;

import android.app.Activity;
import android.content.Context;

import org.osmdroid.c.j;
import org.osmdroid.views.MapView;
import org.osmdroid.views.a.h;

import ru.zenrenix.taxophone.provider.map.MapSettings;

public class CustomTileMapEngine extends OsmMapEngine {

    public CustomTileMapEngine(Context context) {
        super(context);
    }

    /**
     * Puts the custom tile source from MapSettings in place of the default OSM one. The cast needs
     * the engine's context to be an Activity.
     */
    @Override
    protected void setUpTileProvider(MapView mapView) {
        org.osmdroid.c.c.g mapSource = MapSettings.getInstance().getCustomTileSource((Activity)this.getContext());
        j mapTileProvider = new j(getContext(), mapSource);

        h tilesOverlay = new h(mapTileProvider, this.getContext());

        mapView.setTileProvider(mapTileProvider);
        mapView.getOverlayManager().a(tilesOverlay);
    }
}
