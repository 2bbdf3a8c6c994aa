/*
 * Checks and requests the camera permission, checking against the application context so that no
 * activity is needed.
 */
package com.obvizo.v2.core.common.utils;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obvizo.v2.GBApplication;

public class PermissionsUtils {

    public static boolean isCameraPermissionGranted() {
        // Reports the current grant only and never prompts the user.
        return ContextCompat.checkSelfPermission(GBApplication.getAppContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** The result reaches the fragment's onRequestPermissionsResult with request code 0. */
    public static void requestCameraPermissionFromFragment(Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
    }
}
