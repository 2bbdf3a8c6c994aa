package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

/**
 * Called by the page's videos: plays them in the device's video player.
 */
public class HTML5VideoInterface {

    private Activity mActivity;

    public HTML5VideoInterface(Activity activity, String sectionId) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void viewVideo(final String url) {
        // Copied to a local so that a reset between the null check and the posted task can't clear
        // it; JavaScript interface calls arrive off the UI thread, which is why runOnUiThread is
        // used.
        final Activity activity = mActivity;
        if (activity != null) {
            activity.runOnUiThread(() -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                activity.startActivity(intent);
            });
        }
    }

    /** Later calls do nothing. */
    public void reset() {
        mActivity = null;
    }
}
