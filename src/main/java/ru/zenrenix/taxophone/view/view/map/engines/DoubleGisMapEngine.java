/*
 * Swaps the OSM engine's tile source for the DoubleGis source supplied by MapSettings. The
 * provider is installed on the MapView and wrapped in its tiles overlay, so both use one tile
 * provider.
 */
package ru.zenrenix.taxophone.view.view.map.engines;

import android.app.Activity;
import android.content.Context;

import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;

import ru.zenrenix.taxophone.provider.map.MapSettings;

public class DoubleGisMapEngine  extends OsmMapEngine {

    public DoubleGisMapEngine(Context context)
    {
        super(context);
    }

    @Override
    protected void setUpTileProvider(MapView mapView)
    {
        // Requires the engine's context to be an Activity, because of the cast.
        ITileSource mapSource  = MapSettings.getInstance().getDoubleGisTileSource((Activity)this.getContext());
        MapTileProviderBasic mapTileProvider = new MapTileProviderBasic(getContext(), mapSource);

        TilesOverlay tilesOverlay = new TilesOverlay(mapTileProvider, this.getContext());

        mapView.setTileProvider(mapTileProvider);
        mapView.getOverlayManager().setTilesOverlay(tilesOverlay);
    }
}
