/*
 * Static helpers: url tests for document links and hosts, a script that fits iframes to a web
 * view, API level checks, an alert builder, intent resolution through the application context, and
 * creation of image files for the camera. No method keeps state beyond the compiled document
 * pattern.
 */
package com.obvizo.v2.core.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.WebView;

import com.obvizo.v2.GBApplication;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Anchored at the end and case-insensitive, so "a/Report.PDF" and "b/x.docx" match but
     * "a.pdf.html" doesn't.
     */
    private static final Pattern DOC_FILE = Pattern.compile(".*\\.(pdf|docx?|xlsx?|pptx?)$", Pattern.CASE_INSENSITIVE);

    public static boolean isStringValid(String value) {
        return value != null && !value.isEmpty();
    }

    /** A pdf, doc(x), xls(x) or ppt(x) url, by the extension of its path. */
    public static boolean isDocFile(String url) {
        // The query and fragment are cut off first, so "f.pdf?dl=1" is tested as "f.pdf" and
        // matches.
        return url != null && DOC_FILE.matcher(url.split("[?#]")[0]).matches();
    }

    /** Already in the form that embeds it in Google's viewer. */
    public static boolean isDocEmbedded(String url) {
        // A plain substring test, so the phrase counts wherever it appears in the url.
        return url != null && url.contains("docs.google.com/gview?embedded=true");
    }

    public static String getHostnameFromUrl(String url) {
        // Gives an empty string instead of null when the url is null or has no host, such as
        // "mailto:a", so callers can call equals on the result.
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /** Fits the page's iframes to its width. */
    public static void handleDetailIframes(WebView view, String sectionId) {
        // Runs as a javascript: url in the current page, so only iframes already in the DOM are
        // changed; each is capped at 100% width and given the body's client width.
        view.loadUrl("javascript:(function(){var f=document.getElementsByTagName(\"iframe\");for(var i=0;i<f.length;i++){f[i].style.maxWidth=\"100%\";f[i].width=document.body.clientWidth;}})();");
    }

    public static boolean hasLollipop_API21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean has_API29() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** A null label leaves its button out. */
    public static void showAlert(Context context, String title, String message, DialogInterface.OnCancelListener cancelListener,
                                 DialogInterface.OnClickListener okListener, String okLabel,
                                 DialogInterface.OnClickListener otherListener, String otherLabel) {
        // The cancel listener runs on back press or a touch outside, not when a button is chosen.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setOnCancelListener(cancelListener);
        if (okLabel != null) {
            builder.setPositiveButton(okLabel, okListener);
        }
        if (otherLabel != null) {
            builder.setNegativeButton(otherLabel, otherListener);
        }
        builder.show();
    }

    public static boolean canResolveIntent(Intent intent) {
        // Resolves through the application context, so it needs no activity.
        return IntentUtils.canResolveIntent(GBApplication.getAppContext(), intent);
    }

    /** A new empty .jpg in the app's pictures folder, or its cache when there is none. */
    public static File createImageFile() throws IOException {
        Context context = GBApplication.getAppContext();
        // getExternalFilesDir returns null when shared storage is unavailable, so the cache
        // directory is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile puts a unique part between prefix and suffix, so names don't clash even
        // within one millisecond.
        return File.createTempFile("JPEG_" + System.currentTimeMillis() + "_", ".jpg", dir != null ? dir : context.getCacheDir());
    }
}
