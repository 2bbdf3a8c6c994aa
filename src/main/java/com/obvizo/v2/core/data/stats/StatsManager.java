/*
 * Keeps one random identifier per installation. The first call makes a UUID and stores it in the
 * private "stats" preferences, and later calls and later launches return that same string.
 */
package com.obvizo.v2.core.data.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.v2.GBApplication;

import java.util.UUID;

public class StatsManager {

    private static final StatsManager INSTANCE = new StatsManager();

    public static StatsManager getInstance() {
        return INSTANCE;
    }

    /** A UUID made on first use and kept from then on. */
    public String getDeviceUdid() {
        SharedPreferences prefs = GBApplication.getAppContext().getSharedPreferences("stats", Context.MODE_PRIVATE);
        String udid = prefs.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            // apply() writes to disk in the background but updates the preferences object at once,
            // so an immediate second call already reads this value.
            prefs.edit().putString("udid", udid).apply();
        }
        return udid;
    }
}
