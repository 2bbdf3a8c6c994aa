/*
 * Robolectric tests of the web section's WebViewClient and WebChromeClient. They check which links
 * the app opens itself, hands to other apps or turns into a confirmation dialog, and how file
 * chooser results reach the page. They also cover the geolocation prompt, the video bridge and the
 * keyboard inset. Every test starts on the first section, whose web view and client
 * startOnTheWebSection takes once, and reads started activities through next().
 */
package com.obvizo.v2;

import static com.obvizo.v2.Screens.pager;
import static com.obvizo.v2.Screens.start;
import static com.obvizo.v2.Screens.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obvizo.v2.core.common.activities.InternalBrowserActivity;
import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.core.common.utils.HTML5VideoInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 4 to 6: the web section's links, file upload, geolocation, videos and keyboard inset. */
@RunWith(RobolectricTestRunner.class)
public class WebSectionTest {

    /**
     * Set before each test. linksStayingInTheApp replaces mClient after a section switch, because
     * the shown page and its web view change.
     */
    private RootActivity mRoot;
    private WebView mWebView;
    private WebViewClient mClient;

    @Before
    public void startOnTheWebSection() {
        mRoot = start(null);
        mWebView = webView(mRoot);
        mClient = shadowOf(mWebView).getWebViewClient();
    }

    private static Intent next() {
        // Activity starts may be posted to the main looper, so it runs first. The result is null
        // when nothing was started, and each started activity is returned only once.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Registers one resolving activity for an intent equal to this one, so a package manager
     * lookup for it succeeds. Intents that are never registered resolve to nothing.
     */
    private static void resolvable(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.other";
        info.activityInfo.name = "com.example.other.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void linksOpenTheirApps() throws Exception {
        resolvable(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0102030405")));
        // true means the client handled the link itself, so the web view does not load it.
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "tel:0102030405"));
        assertEquals(Intent.ACTION_DIAL, next().getAction());

        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "mailto:a@example.com?subject=Hi&body=Hello"));
        // Mail goes through a chooser, and the mailto intent is the chooser's EXTRA_INTENT.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:a@example.com?subject=Hi&body=Hello", mail.getDataString());
        // A mailto with no parameters gains an empty subject and body. Encoded parameters are
        // passed on unchanged.
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "mailto:b@example.com"));
        assertEquals("mailto:b@example.com?subject=&body=", ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "mailto:a@example.com?subject=Hello%20you&body=1%2B1"));
        assertEquals("mailto:a@example.com?subject=Hello%20you&body=1%2B1", ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "https://www.example.com/song.mp3"));
        assertEquals("audio/*", next().getType());
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "https://www.example.com/clip.mp4"));
        assertEquals("video/*", next().getType());

        // Each pair is a link and the data of the VIEW intent it must start. Most links pass
        // through unchanged. openExternal yields its decoded url parameter, and maps turns its
        // query into a maps web address.
        String[][] views = {
                {"market://details?id=com.example", "market://details?id=com.example"},
                {"whatsapp://send?text=hi", "whatsapp://send?text=hi"},
                {"obvizo://openExternal?url=https%3A%2F%2Fnews.example.org%2F", "https://news.example.org/"},
                {"https://www.example.com/archive.mht", "https://www.example.com/archive.mht"},
                {"obvizo://maps?q=Paris", "https://maps.google.com/maps?q=Paris"},
        };
        for (String[] view : views) {
            resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse(view[1])));
            assertTrue(view[0], mClient.shouldOverrideUrlLoading(mWebView, view[0]));
            assertEquals(view[1], next().getDataString());
        }

        String link = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end";
        // The intent: link is parsed with the platform's URI_INTENT_SCHEME rules, and the started
        // intent keeps the package the link names.
        resolvable(Intent.parseUri(link, Intent.URI_INTENT_SCHEME));
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, link));
        assertEquals("com.example.scanner", next().getPackage());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "obvizo://openapp?scheme=myapp://&url=https://www.example.com/app"));
        assertEquals("https://www.example.com/app", next().getStringExtra(InternalBrowserActivity.EXTRA_URL));
    }

    @Test
    public void smsLinkAsksFirstThenOpensTheSmsApp() {
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "sms:0102030405?body=Hello%20you"));
        // The dialog shows the number, and nothing is started until the positive button is
        // pressed.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("0102030405", shadowOf(alert).getMessage());
        assertNull(next());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent sms = next();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The number and the decoded body go into the address and sms_body extras.
        assertEquals("0102030405", sms.getStringExtra("address"));
        assertEquals("Hello you", sms.getStringExtra("sms_body"));

        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "sms:0607080910"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Without a body the extra is an empty string, not null.
        assertEquals("", next().getStringExtra("sms_body"));

        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "sms:0607080910?body=1%2B1%20is%20100%25"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // %2B decodes to + and %25 to %, so the body reads "1+1 is 100%".
        assertEquals("1+1 is 100%", next().getStringExtra("sms_body"));
    }

    @Test
    public void linksStayingInTheApp() {
        // Links to the same host and to another host both return false, so the web view loads them
        // itself and no activity starts.
        assertFalse(mClient.shouldOverrideUrlLoading(mWebView, "https://www.example.com/other"));
        assertFalse(mClient.shouldOverrideUrlLoading(mWebView, "https://other.example.org/page"));
        assertNull(next());

        // A PDF opens in InternalBrowserActivity, with its URL passed as an extra.
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "https://www.example.com/files/report.pdf"));
        Intent browser = next();
        assertEquals(InternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://www.example.com/files/report.pdf", browser.getStringExtra(InternalBrowserActivity.EXTRA_URL));

        // gotosection without an id leaves section 1 and its single page in place. With id=2 it
        // switches to section 2, which has two pages.
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "obvizo://gotosection"));
        assertEquals(1, pager(mRoot).getAdapter().getCount());
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "obvizo://gotosection?id=2"));
        assertEquals(2, pager(mRoot).getAdapter().getCount());

        // Section 2 shows a different page, so its web view and client are fetched again before
        // following the deep link back to section 1.
        mClient = shadowOf(webView(mRoot)).getWebViewClient();
        assertTrue(mClient.shouldOverrideUrlLoading(webView(mRoot), CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=1"));
        assertEquals(1, pager(mRoot).getAdapter().getCount());
    }

    /**
     * Minimal chooser parameters; only the accept types vary between calls.
     */
    private static WebChromeClient.FileChooserParams accepting(String... types) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void fileChooserAsksForTheCameraAndHandsTheChoiceToThePage() {
        List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> page = received::add;
        // Returning true claims the callback. For images, the camera permission is requested
        // first.
        assertTrue(shadowOf(mWebView).getWebChromeClient().onShowFileChooser(mWebView, page, accepting("image/*")));
        ShadowActivity.PermissionsRequest request = shadowOf(mRoot).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        resolvable(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // Granting the request, with a capture activity registered, lets the chooser start for a
        // result.
        mRoot.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(mRoot).getNextStartedActivityForResult().intent;
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"image/*"}, gallery.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().startsWith("content://media/"));

        Uri chosen = Uri.parse("content://media/external/images/1");
        shadowOf(mRoot).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(chosen));
        // A picked item comes back as a one-element array.
        assertArrayEquals(new Uri[]{chosen}, received.get(0));

        // The permission is now held, so the chooser starts without asking again.
        shadowOf(mWebView).getWebChromeClient().onShowFileChooser(mWebView, page, accepting("image/*"));
        chooser = shadowOf(mRoot).getNextStartedActivityForResult().intent;
        camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        shadowOf(mRoot).receiveResult(chooser, Activity.RESULT_OK, null);
        // RESULT_OK with no data is taken to mean the camera was used, so the camera's output URI
        // is delivered.
        assertArrayEquals(new Uri[]{camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, received.get(1));

        shadowOf(mWebView).getWebChromeClient().onShowFileChooser(mWebView, page, accepting("application/pdf"));
        chooser = shadowOf(mRoot).getNextStartedActivityForResult().intent;
        // Non-image types offer no camera intent.
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        shadowOf(mRoot).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // Cancelling delivers null, so the page's callback is still answered.
        assertNull(received.get(2));
    }

    @Test
    public void geolocationVideosAndKeyboardInset() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> allowed = new ArrayList<>();
        // With fine location held, the prompt is answered at once with allow set to true for the
        // origin.
        shadowOf(mWebView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.example.com",
                (origin, allow, retain) -> allowed.add(origin + " " + allow));
        assertEquals(List.of("https://www.example.com true"), allowed);

        // The bridge is registered on the web view under the JavaScript name VideoHTML5.
        HTML5VideoInterface video = (HTML5VideoInterface) shadowOf(mWebView).getJavascriptInterface("VideoHTML5");
        video.viewVideo("https://www.example.com/video.webm");
        Intent player = next();
        assertEquals("video/*", player.getType());
        assertEquals("https://www.example.com/video.webm", player.getDataString());
        video.reset();
        video.viewVideo("https://www.example.com/video.webm");
        // After reset(), the same URL starts nothing.
        assertNull(next());

        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48))
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300))
                .build();
        // The keyboard inset of 300 is larger than the system bars' 48, and the web view's bottom
        // margin takes the keyboard's 300.
        ViewCompat.dispatchApplyWindowInsets(pager(mRoot), insets);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, ((ViewGroup.MarginLayoutParams) mWebView.getLayoutParams()).bottomMargin);
    }
}
