/*
 * Recognizes links in the app's custom scheme that name a section and opens that section. The
 * current RootActivity switches to it, and any other activity starts RootActivity with the link as
 * its data. A link whose section Settings doesn't know is refused, so the caller can fall back.
 */
package com.obvizo.v2.core.data.links;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.data.Settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Follows the app's own links: DEEP_LINKING_CUSTOM_SCHEME#!section=S opens section S.
 */
public class GBLinksManager {

    private static final GBLinksManager INSTANCE = new GBLinksManager();
    /**
     * Anchored to the start, with the id running up to the first '&' or the end, so scheme +
     * "#!section=42&x=1" captures "42"; Pattern.quote keeps the scheme's characters literal.
     */
    private static final Pattern SECTION_LINK = Pattern.compile(
            "^" + Pattern.quote(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME) + "#!section=([^&]+)");

    public static GBLinksManager instance() {
        return INSTANCE;
    }

    public static String getAppBaseURL() {
        return Settings.getGbsettingsBaseurl();
    }

    /** Returns whether the link was the app's own and was followed. */
    public boolean processInternalLink(String url, GBLinkContextBundle ctx) {
        Matcher matcher = SECTION_LINK.matcher(url);
        // A section id that has no type in Settings counts as not handled.
        if (!matcher.find() || Settings.getGbsettingsSectionsType(matcher.group(1)) == null) {
            return false;
        }
        Activity activity = ctx.getActivity();
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).switchMenuEntry(matcher.group(1));
        } else {
            // The new RootActivity runs the link through this method again from its onCreate,
            // where the activity is now a RootActivity.
            activity.startActivity(new Intent(activity, RootActivity.class).setData(Uri.parse(url)));
        }
        return true;
    }
}
