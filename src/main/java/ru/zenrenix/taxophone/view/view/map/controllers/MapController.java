/*
 * Builds the map engine that matches the provider in MapSettings and lets each subclass configure
 * it for one screen. setUpMapEngine runs create, configure and init in that order, so configureMap
 * always sees the new engine and init runs after all settings are applied. When the provider
 * yields no engine, configuration and init are skipped and null is returned.
 */
package ru.zenrenix.taxophone.view.view.map.controllers;

import android.content.Context;

import ru.zenrenix.taxophone.provider.map.MapSettings;
import ru.zenrenix.taxophone.view.view.map.engines.CustomTileMapEngine;
import ru.zenrenix.taxophone.view.view.map.engines.DoubleGisMapEngine;
import ru.zenrenix.taxophone.view.view.map.engines.GoogleMapEngine;
import ru.zenrenix.taxophone.view.view.map.engines.MapEngine;
import ru.zenrenix.taxophone.view.view.map.engines.MapEngine.MapEngineListener;
import ru.zenrenix.taxophone.view.view.map.engines.OsmMapEngine;
import ru.zenrenix.taxophone.view.view.map.engines.YandexMapEngine;

/**
 * Контроллер карты.
 */
public abstract class MapController {

    /**
     * Package-private so that subclasses in this package configure it directly; null means the
     * provider has no map.
     */
    MapEngine mapEngine;

    /**
     * Callers must handle a null return, which happens for the NONE and YANDEX_PUBLIC providers.
     */
    public MapEngine setUpMapEngine(Context context, MapEngineListener listener) {
        createMapEngine(context);
        configureMap(listener);
        initMapEngine();

        return mapEngine;
    }

    /**
     * Implementations must return without doing anything when mapEngine is null.
     */
    protected abstract void configureMap(MapEngineListener listener);

    private void initMapEngine() {
        if (mapEngine != null) {
            mapEngine.init();
        }
    }

    private void createMapEngine(Context context) {
        MapSettings.MapProviderType mapProvider = MapSettings.getInstance().getMapProviderType();

        // NONE and YANDEX_PUBLIC both leave mapEngine null; each other provider gets its own
        // engine class.
        switch (mapProvider) {
            case NONE:
                mapEngine = null;
                break;
            case YANDEX:
                mapEngine = new YandexMapEngine(context);
                break;
            case YANDEX_PUBLIC:
                mapEngine = null;
                break;
            case OSM:
                mapEngine = new OsmMapEngine(context);
                break;
            case CUSTOM:
                mapEngine = new CustomTileMapEngine(context);
                break;
            case DOUBLE_GIS:
                mapEngine = new DoubleGisMapEngine(context);
                break;
            case GOOGLE:
                mapEngine = new GoogleMapEngine(context);
                break;
        }
    }

}
