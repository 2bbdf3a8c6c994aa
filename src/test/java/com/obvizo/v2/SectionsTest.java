/*
 * Robolectric tests of launching into the first section and of how many pager pages each section
 * has and when their fragments are made. They also cover how the web section swaps between its
 * loading placeholder, its page and its error image. Each test starts the app afresh through
 * Screens.start and reads the bundled sections 1, 2 and 4.
 */
package com.obvizo.v2;

import static com.obvizo.v2.Screens.page;
import static com.obvizo.v2.Screens.pager;
import static com.obvizo.v2.Screens.start;
import static com.obvizo.v2.Screens.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.core.common.adapters.GBFragmentStatePagerAdapter;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.html.fragments.CustomUrlFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Jobs 1 to 3: the start, a section's pages and the web section screen. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    @Test
    public void launcherOpensRootActivityOnTheFirstSection() {
        RootActivity root = start(null);
        CustomUrlFragment page = page(root);
        String title = ((TextView) page.requireView().findViewById(R.id.navbar)).getText().toString();
        String url = shadowOf(webView(root)).getLastLoadedUrl();
        System.out.println("Opened section \"" + title + "\", its WebView loaded " + url);
        assertEquals("Home", title);
        // The UDID in the query is random, so only the prefix is checked.
        assertTrue(url.startsWith("https://www.example.com/home?udid="));
    }

    @Test
    public void sectionPagesFollowSubsectionSettingsAndAreMadeOnce() {
        RootActivity root = start(null);
        assertEquals(1, pager(root).getAdapter().getCount()); // section 1: 3 subsections, disabled
        root.switchMenuEntry("4");
        assertEquals(1, pager(root).getAdapter().getCount()); // enabled, but zero
        root.switchMenuEntry("2");
        GBFragmentStatePagerAdapter adapter = (GBFragmentStatePagerAdapter) pager(root).getAdapter();
        assertEquals(2, adapter.getCount());

        List<Integer> created = new ArrayList<>();
        // observeForever may first deliver a value left over from page creation, so only the last
        // four entries are compared.
        adapter.getCreatedFragmentIndexLiveData().observeForever(created::add);
        assertSame(adapter.getItem(1), adapter.getItem(1));
        assertNotEquals(adapter.getItem(0), adapter.getItem(1));
        // These four match the getItem calls 1, 1, 0, 1 in order. The index is reported on every
        // call, even for the second getItem(1), which returns the same fragment.
        assertEquals(List.of(1, 1, 0, 1), created.subList(created.size() - 4, created.size()));
    }

    @Test
    public void withoutSubsectionsThePageIsMadeOnce() {
        GBFragmentStatePagerAdapter adapter = (GBFragmentStatePagerAdapter) pager(start(null)).getAdapter();
        // With a single page, repeated getItem(0) calls also give one instance.
        assertSame(adapter.getItem(0), adapter.getItem(0));
    }

    @Test
    public void webSectionLoadsItsUrlBehindThePlaceholderUntilTheErrorImage() {
        RootActivity root = start(null);
        WebView webView = webView(root);
        ImageView image = page(root).requireView().findViewById(R.id.custom_loading_or_error_image);
        ShadowWebView shadow = shadowOf(webView);
        // The exact URL is the base address plus the same UDID that StatsManager stored on first
        // use.
        assertEquals("https://www.example.com/home?udid=" + StatsManager.getInstance().getDeviceUdid(), shadow.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        // Kept so the test can show later that the error image is a different bitmap from the
        // loading one.
        int loadingColor = ((BitmapDrawable) image.getBackground()).getBitmap().getPixel(32, 32);

        // Finishing the first load hides the placeholder and shows the web view.
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        assertEquals(View.INVISIBLE, image.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The description appears as a toast, and the web
        // view is sent to about:blank.
        shadow.getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://www.example.com/home");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertEquals("about:blank", shadow.getLastLoadedUrl());
        // The error image replaces the web view only once about:blank has finished loading.
        shadow.getWebViewClient().onPageFinished(webView, "about:blank");
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(0xFFB71C1C, ((BitmapDrawable) image.getBackground()).getBitmap().getPixel(32, 32));
        assertNotEquals(0xFFB71C1C, loadingColor);
    }

    @Test
    public void docsUrlIsOnTheBaseUrlAndADocumentOpensInTheViewer() {
        RootActivity root = start(null);
        root.switchMenuEntry("2");
        // Section 2's document address, percent-encoded, is passed as the url parameter of an
        // embedded viewer address.
        assertEquals("https://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fwww.example.com%2Fdocs%2Fguide.pdf",
                shadowOf(webView(root)).getLastLoadedUrl());
    }
}
