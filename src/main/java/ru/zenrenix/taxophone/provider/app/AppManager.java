/*
 * Gives the installation id, read from AppIdProvider on every call instead of cached.
 */
package ru.zenrenix.taxophone.provider.app;

import ru.zenrenix.taxophone.provider.app_id.AppIdProvider;

/**
 * Facts about this installation of the app.
 */
public class AppManager {
    private static AppManager instance;

    /**
     * Created lazily; holds no state.
     */
    public static AppManager getInstance() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }

        return instance;
    }

    /** The installation's UUID, created on first use and kept. */
    public String getTaxoUuid() {
        return AppIdProvider.getAppId();
    }
}
