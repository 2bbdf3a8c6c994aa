/*
 * Helpers that start activities from urls and intent strings. Each helper except the internal
 * browser first asks the package manager whether an activity can handle the intent and starts it
 * only then. The internal browser is started directly with its url extra, and the navigation type
 * picks the transition. The class also supplies PendingIntent flags and a MediaStore entry for
 * camera output.
 */
package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.obvizo.v2.core.common.activities.InternalBrowserActivity;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;

import java.net.URISyntaxException;

public class IntentUtils {

    private static final String TAG = "IntentUtils";

    public static int getPendingIntentFlags(int flags) {
        // FLAG_IMMUTABLE is added on API 23 and above, where it exists, so FLAG_UPDATE_CURRENT
        // gives both flags on API 30 and only itself on API 22.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        // resolveActivity returns null when no activity matches the intent.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void doActionView(Activity activity, String url) {
        doActionViewAndGetCanResolveIntent(activity, url);
    }

    /** Opens the url when an app can, and says whether one could. */
    public static boolean doActionViewAndGetCanResolveIntent(Context context, String url) {
        // Uri.parse doesn't validate, so a malformed url just resolves to no activity and false is
        // returned.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        boolean canResolve = canResolveIntent(context, intent);
        if (canResolve) {
            context.startActivity(intent);
        }
        return canResolve;
    }

    public static void processIntentUri(Activity activity, String uri) {
        try {
            // URI_INTENT_SCHEME reads an intent whose action, component and extras are encoded in
            // the string; a syntax error is only logged.
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            // An intent that no activity can handle is dropped without notice.
            if (canResolveIntent(activity, intent)) {
                activity.startActivity(intent);
            }
        } catch (URISyntaxException e) {
            GBLog.e(TAG, "Invalid intent uri: " + uri, e);
        }
    }

    /** A new entry in the shared pictures, for the camera to write to. */
    public static Uri getImageUri(Activity activity) {
        ContentValues values = new ContentValues();
        // The millisecond timestamp keeps the names of separate calls apart.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Returns the content uri of the new row, or null if the insert fails.
        return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static void startInternalBrowser(Activity activity, String url, String sectionId) {
        // Uses the push transition by default.
        startInternalBrowser(activity, url, sectionId, NavigationAnimationUtils.NavigationAnimationType.PUSH);
    }

    public static void startInternalBrowser(Activity activity, String url, String sectionId, NavigationAnimationUtils.NavigationAnimationType navType) {
        activity.startActivity(new Intent(activity, InternalBrowserActivity.class).putExtra(InternalBrowserActivity.EXTRA_URL, url));
        // overridePendingTransition has to follow startActivity to apply to that launch; MODAL
        // fades, and every other type slides.
        if (navType == NavigationAnimationUtils.NavigationAnimationType.MODAL) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }
}
