/*
 * Reads map options from ConfigProvider on each call and builds osmdroid tile sources for the map
 * types drawn from tiles. getMapProviderType turns the "map_provider" name into an enum value. The
 * three tile-source methods each pick a configured URL or a built-in one and wrap it in
 * UrlTileSource, which fills in the tile numbers. The singleton keeps no state of its own.
 */
package ru.zenrenix.taxophone.provider.map;

import android.app.Activity;

import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.MapTileIndex;

import ru.zenrenix.taxophone.provider.config.ConfigProvider;

/**
 * Map settings from the server configuration: which map to show, its zoom and the tile servers
 * of the tile-based maps.
 */
public class MapSettings {

    public enum MapProviderType {
        NONE, YANDEX, YANDEX_PUBLIC, OSM, CUSTOM, DOUBLE_GIS, GOOGLE
    }

    /**
     * Templates with {x}, {y} and {z} placeholders, used when the configuration names no URL of
     * its own.
     */
    private static final String DOUBLE_GIS_TILES = "https://tile2.maps.2gis.com/tiles?x={x}&y={y}&z={z}";
    private static final String YANDEX_TILES = "https://core-renderer-tiles.maps.yandex.net/tiles?l=map&x={x}&y={y}&z={z}&scale=1&lang=ru_RU";

    private static MapSettings instance;

    public static MapSettings getInstance() {
        if (instance == null)
            instance = new MapSettings();
        return instance;
    }

    private ConfigProvider config() {
        return ConfigProvider.getInstance();
    }

    /** "map_provider" names one of MapProviderType; OSM when it names none. */
    public MapProviderType getMapProviderType() {
        String name = config().getString("map_provider");
        // Matching ignores case, so "osm" and "OSM" both give OSM. A null name equals no value and
        // also falls back to OSM.
        for (MapProviderType type : MapProviderType.values()) {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        return MapProviderType.OSM;
    }

    public float getDefaultZoom() {
        return (float) config().getDouble("default_zoom", 16);
    }

    /** Tiles from "custom_tiles_url"; the OpenStreetMap tiles when it is not set. */
    public ITileSource getCustomTileSource(Activity activity) {
        String url = config().getString("custom_tiles_url");
        // Only a null URL falls back to MAPNIK; any other string is used as the template.
        return url == null ? TileSourceFactory.MAPNIK : new UrlTileSource("Custom", 19, url);
    }

    public ITileSource getDoubleGisTileSource(Activity activity) {
        String url = config().getString("double_gis_tiles_url");
        // 2GIS tiles stop at zoom 18; the custom and Yandex sources go to 19.
        return new UrlTileSource("2GIS", 18, url != null ? url : DOUBLE_GIS_TILES);
    }

    public ITileSource getYandexTileSource() {
        String url = config().getString("yandex_tiles_url");
        return new UrlTileSource("Yandex", 19, url != null ? url : YANDEX_TILES);
    }

    /**
     * 256-pixel tiles from a URL. A URL with {z}, {x} and {y} gets the tile's numbers put in;
     * otherwise "z/x/y.png" is appended to it.
     */
    private static class UrlTileSource extends XYTileSource {
        private final String url;

        UrlTileSource(String name, int maxZoom, String url) {
            // The URL also becomes the base class's only base URL, which the appended "z/x/y.png"
            // form builds on.
            super(name, 0, maxZoom, 256, ".png", new String[]{url});
            this.url = url;
        }

        @Override
        public String getTileURLString(long index) {
            // Only {z} is tested. A URL without it takes the base class's path, and one with it
            // has each placeholder replaced by the numbers MapTileIndex unpacks from the index.
            // Example: for zoom 16, x 39604 and y 20480, "x={x}&y={y}&z={z}" becomes
            // "x=39604&y=20480&z=16".
            if (!url.contains("{z}")) return super.getTileURLString(index);
            return url.replace("{z}", String.valueOf(MapTileIndex.getZoom(index)))
                    .replace("{x}", String.valueOf(MapTileIndex.getX(index)))
                    .replace("{y}", String.valueOf(MapTileIndex.getY(index)));
        }
    }
}
