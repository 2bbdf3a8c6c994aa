/*
 * Reports whether the app holds ACCESS_FINE_LOCATION, checked against the application context.
 * Holding only coarse location gives false.
 */
package com.obvizo.v2.modules.geoloc;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.obvizo.v2.GBApplication;

public class GBGeolocBridge {

    public boolean isForegroundPermissionGranted() {
        return ContextCompat.checkSelfPermission(GBApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
