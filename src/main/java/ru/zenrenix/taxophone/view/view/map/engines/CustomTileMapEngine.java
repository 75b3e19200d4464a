/*
 * Swaps the OSM engine's tile source for the custom source supplied by MapSettings. Its tile
 * provider is set on the MapView and also wrapped in a TilesOverlay, so both draw from the same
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

public class CustomTileMapEngine extends OsmMapEngine {

    public CustomTileMapEngine(Context context) {
        super(context);
    }

    @Override
    protected void setUpTileProvider(MapView mapView) {
        // The cast requires the engine's context to be an Activity; any other context type throws
        // ClassCastException.
        ITileSource mapSource = MapSettings.getInstance().getCustomTileSource((Activity)this.getContext());
        MapTileProviderBasic mapTileProvider = new MapTileProviderBasic(getContext(), mapSource);

        TilesOverlay tilesOverlay = new TilesOverlay(mapTileProvider, this.getContext());

        mapView.setTileProvider(mapTileProvider);
        mapView.getOverlayManager().setTilesOverlay(tilesOverlay);
    }
}
