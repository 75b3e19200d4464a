package ru.zenrenix.taxophone.view.view.map.engines;

import android.app.Activity;
import android.content.Context;

import org.osmdroid.c.j;
import org.osmdroid.views.MapView;
import org.osmdroid.views.a.h;

import ru.zenrenix.taxophone.provider.map.MapSettings;

public class DoubleGisMapEngine  extends OsmMapEngine {

    public DoubleGisMapEngine(Context context)
    {
        super(context);
    }

    /**
     * Puts the tile source from getDoubleGisTileSource in place of the default OSM one. The cast
     * needs the engine's context to be an Activity.
     */
    @Override
    protected void setUpTileProvider(MapView mapView)
    {
        org.osmdroid.c.c.g mapSource  = MapSettings.getInstance().getDoubleGisTileSource((Activity)this.getContext());
        j mapTileProvider = new j(getContext(), mapSource);

        h tilesOverlay = new h(mapTileProvider, this.getContext());

        mapView.setTileProvider(mapTileProvider);
        mapView.getOverlayManager().a(tilesOverlay);
    }
}
