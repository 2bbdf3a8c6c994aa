/*
 * Test helpers that launch the app through its splash screen and then reach the pager page and web
 * view it shows. Each helper runs queued main-looper work first, so views and fragments are in
 * place before they are read.
 */
package com.obvizo.v2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;

import org.robolectric.Robolectric;

/** Starts the app as the launcher does and finds what it shows. */
public class Screens {

    /** SplashscreenActivity with that link (or none), then the RootActivity it starts. */
    public static RootActivity start(String link) {
        Intent launch = new Intent(Intent.ACTION_MAIN).setData(link == null ? null : Uri.parse(link));
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class, launch).setup().get();
        // The intent the splash started during setup, with whatever data it carries, is used to
        // build RootActivity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        RootActivity root = Robolectric.buildActivity(RootActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    public static ViewPager pager(RootActivity root) {
        return root.findViewById(R.id.root_pager);
    }

    /** The fragment of the page shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(RootActivity root) {
        shadowOf(Looper.getMainLooper()).idle();
        // Asks the adapter for the item at the current position. Because the cast is unchecked, a
        // wrong T fails with ClassCastException where the result is assigned.
        return (T) pager(root).getAdapter().instantiateItem(pager(root), pager(root).getCurrentItem());
    }

    public static WebView webView(RootActivity root) {
        return page(root).requireView().findViewById(R.id.custom_webview);
    }
}
