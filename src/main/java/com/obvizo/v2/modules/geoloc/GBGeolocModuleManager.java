/*
 * Shared entry point for geolocation. isModuleActivated reads modules.geoloc.enabled from Settings
 * on each call, giving false when it is absent, and every caller gets the same bridge instance.
 */
package com.obvizo.v2.modules.geoloc;

import com.obvizo.v2.data.Settings;

public class GBGeolocModuleManager {

    private static final GBGeolocModuleManager INSTANCE = new GBGeolocModuleManager();
    private final GBGeolocBridge mBridge = new GBGeolocBridge();

    public static GBGeolocModuleManager getInstance() {
        return INSTANCE;
    }

    public boolean isModuleActivated() {
        return Settings.getGbsettingsModulesGeolocEnabled();
    }

    public GBGeolocBridge getBridgeImplementation() {
        return mBridge;
    }
}
