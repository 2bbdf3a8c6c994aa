/*
 * Answers typed questions about the app's JSON settings. The first getter call reads
 * assets/settings.json whole and keeps its "gbsettings" object in a static field, and every getter
 * reads that object from then on. Per-section getters go through section(), which gives an empty
 * object for an unknown or null id, so their defaults apply instead of an exception.
 */
package com.obvizo.v2.data;

import com.obvizo.v2.GBApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * The app's settings, read once from assets/settings.json. A missing section or key gives false, 0
 * or null.
 */
public class Settings {

    /**
     * Parsed object, null until the first load and never reloaded. Changes made to it at run time
     * are therefore seen by every later getter.
     */
    private static JSONObject sSettings;

    private static JSONObject settings() {
        if (sSettings == null) {
            try (InputStream in = GBApplication.getAppContext().getAssets().open("settings.json")) {
                // The "\\A" delimiter matches only at the start of input, so next() returns the
                // whole stream as one token.
                String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                sSettings = new JSONObject(json).getJSONObject("gbsettings");
            } catch (IOException | JSONException e) {
                // A missing file, bad JSON or a missing "gbsettings" object all end here, so the
                // getters fail instead of returning defaults.
                throw new IllegalStateException("Unreadable settings.json", e);
            }
        }
        return sSettings;
    }

    private static JSONObject sections() {
        JSONObject sections = settings().optJSONObject("sections");
        return sections == null ? new JSONObject() : sections;
    }

    private static JSONObject section(String id) {
        JSONObject section = id == null ? null : sections().optJSONObject(id);
        return section == null ? new JSONObject() : section;
    }

    private static String string(JSONObject object, String key) {
        // isNull is true for an absent key and for JSON null, and both give null. Any other value
        // comes back as text, so a number 3 gives "3".
        return object.isNull(key) ? null : object.optString(key);
    }

    public static String getGbsettingsBaseurl() {
        return string(settings(), "baseUrl");
    }

    public static boolean getGbsettingsModulesGeolocEnabled() {
        JSONObject modules = settings().optJSONObject("modules");
        JSONObject geoloc = modules == null ? null : modules.optJSONObject("geoloc");
        return geoloc != null && geoloc.optBoolean("enabled");
    }

    public static List<String> getGbsettingsSectionsIds() {
        List<String> ids = new ArrayList<>();
        // Ids come in the order the JSONObject's key iterator yields them. With no sections object
        // the list is empty.
        for (Iterator<String> keys = sections().keys(); keys.hasNext(); ) {
            ids.add(keys.next());
        }
        return ids;
    }

    public static SettingsConstants.ModuleType getGbsettingsSectionsType(String id) {
        String type = string(section(id), "type");
        // The text must match a constant exactly: "LIVE" gives LIVE, while "live" or an unknown
        // name makes valueOf throw IllegalArgumentException. A missing type gives null.
        return type == null ? null : SettingsConstants.ModuleType.valueOf(type);
    }

    public static String getGbsettingsSectionsTitle(String id) {
        return string(section(id), "title");
    }

    public static String getGbsettingsSectionsUrl(String id) {
        return string(section(id), "url");
    }

    public static boolean getGbsettingsSectionsSubsectionsEnabled(String id) {
        // optBoolean gives false when the key is absent, and it also accepts the strings "true"
        // and "false".
        return section(id).optBoolean("subsectionsEnabled");
    }

    public static int getGbsettingsSectionsSubsectionsCount(String id) {
        // optInt gives 0 when the key is missing or its value cannot be turned into a number.
        return section(id).optInt("subsectionsCount");
    }

    public static String getGbsettingsSectionsLoadingplaceholderImageurl(String id) {
        return string(section(id), "loadingPlaceholderImageUrl");
    }

    public static String getGbsettingsSectionsConnectionerrorplaceholderImageurl(String id) {
        return string(section(id), "connectionErrorPlaceholderImageUrl");
    }

    public static boolean getGbsettingsSectionsDisablewebviewzoom(String id) {
        return section(id).optBoolean("disableWebviewZoom");
    }

    public static boolean getGbsettingsSectionsScalespagetofit(String id) {
        return section(id).optBoolean("scalesPageToFit");
    }

    public static boolean getGbsettingsSectionsDisablecacheredirects(String id) {
        return section(id).optBoolean("disableCacheRedirects");
    }

    public static boolean getGBSettingsSectionsEnablephotocapture(String id) {
        return section(id).optBoolean("enablePhotoCapture");
    }

    public static boolean getGbsettingsSectionsDisablenotificationplayer(String id) {
        return section(id).optBoolean("disableNotificationPlayer");
    }

    public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String id) {
        return section(id).optBoolean("liveNoBufferWhenStopped");
    }

    public static JSONArray getGbsettingsSectionsTracks(String id) {
        return section(id).optJSONArray("tracks");
    }
}
