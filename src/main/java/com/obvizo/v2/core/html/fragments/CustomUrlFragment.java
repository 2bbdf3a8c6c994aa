/*
 * Shows one app section as a web page in a WebView below a collapsed navbar, and routes the page's
 * link taps to native actions. onCreateView sets up the WebView, a chrome client for geolocation
 * and file inputs, and a WebViewClient whose shouldOverrideUrlLoading checks each URL against an
 * ordered list of schemes and suffixes. A file input runs through onShowFileChooser,
 * startPictureFileChooser and onActivityResult, which share mFilePathCallback, mFileChooserParams
 * and mCapturedImageURI until the result is delivered. A load error shows a placeholder image by
 * loading about:blank and letting onPageFinished react to it.
 */
package com.obvizo.v2.core.html.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.utils.CustomWebViewClient;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.HTML5VideoInterface;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.PermissionsUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;
import com.obvizo.v2.core.common.views.ObservableWebView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.geoloc.GBGeolocModuleManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomUrlFragment extends SimpleNavbarFragment {

    /**
     * Log tag used by every GBLog call in this class.
     */
    private static final String TAG = "CustomUrlFragment";
    /**
     * Bridge exposed to page scripts as "VideoHTML5"; created in onCreateView and reset in
     * onDestroy.
     */
    private HTML5VideoInterface html5VideoInterface;
    /**
     * Single-Uri upload callback, answered and cleared in the request-code-2888 branch of
     * onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Set by onReceivedError and read by onPageFinished to tell the about:blank error page apart
     * from a normal load. Cleared once the error image is shown.
     */
    private boolean mHasReceivedError = false;
    /**
     * Shows the loading placeholder at first and the connection-error placeholder after a failed
     * load.
     */
    private ImageView mLoadingOrErrorImage;
    private ObservableWebView mWebview;

    // <Input type="file" />
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Where the camera app is asked to write a captured photo. Used as the result when the camera
     * returns no data, then cleared.
     */
    private Uri mCapturedImageURI = null;
    /**
     * Makes sure the camera permission is requested at most once per fragment. A later refusal
     * falls back to the gallery-only chooser.
     */
    private boolean mCameraPermissionAlreadyShown = false;
    /**
     * Parameters of the pending file input. A non-null value also means a chooser request is still
     * waiting for a result.
     */
    private WebChromeClient.FileChooserParams mFileChooserParams = null;

    /**
     * Builds the fragment and stores title and section id through createBundle. mSectionId, which
     * every settings lookup here uses, comes from that bundle.
     */
    public static CustomUrlFragment newInstance(String title, int sectionId) {
        CustomUrlFragment instance = new CustomUrlFragment();
        instance.createBundle(title, sectionId);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Section URLs starting with "/docs" are relative and get the app base URL in front. For
        // example "/docs/a.pdf" becomes base + "/docs/a.pdf".
        String url = Settings.getGbsettingsSectionsUrl(mSectionId);
        if (Utils.isStringValid(url)) {
            if (url.startsWith("/docs")) {
                url = GBLinksManager.getAppBaseURL() + url;
            }
        }

        // The section layout is inflated into the parent's content view, so the views below are
        // looked up from the returned root view.
        inflater.inflate(R.layout.custom_classic_fragment, getContentView(), true);

        mLoadingOrErrorImage = view.findViewById(R.id.custom_loading_or_error_image);
        mLoadingOrErrorImage.setBackground(DataManager.instance().getSettingsDrawable(
                Settings.getGbsettingsSectionsLoadingplaceholderImageurl(mSectionId)));

        mWebview = view.findViewById(R.id.custom_webview);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mWebview.getLayoutParams();
        // Pushes the WebView below the navbar so page content is not hidden under it.
        rlp.topMargin = mNavbar.getNavBarHeight();
        mWebview.setLayoutParams(rlp);

        mWebview.setBackgroundColor(Color.TRANSPARENT);
        if (!Settings.getGbsettingsSectionsDisablewebviewzoom(mSectionId)) {
            mWebview.getSettings().setBuiltInZoomControls(true);
        }
        // JavaScript must be on for the VideoHTML5 bridge and for the scripts injected by
        // handleHTML5Videos and onDestroy.
        html5VideoInterface = new HTML5VideoInterface(getActivity(), mSectionId);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.addJavascriptInterface(html5VideoInterface, "VideoHTML5");
        mWebview.getSettings().setGeolocationEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setAllowFileAccess(true);

        if (Utils.hasLollipop_API21()) {
            mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Wide viewport together with overview mode makes the page zoom out to fit the screen
        // width.
        if (Settings.getGbsettingsSectionsScalespagetofit(mSectionId)) {
            mWebview.getSettings().setUseWideViewPort(true);
            mWebview.getSettings().setLoadWithOverviewMode(true);
        }

        mWebview.requestFocus(View.FOCUS_DOWN);
        // When the section disables cache, the stored cache is wiped before the first load.
        if (Settings.getGbsettingsSectionsDisablecacheredirects(mSectionId)) {
            mWebview.clearCache(true);
        }

        mWebview.setWebChromeClient(new WebChromeClient() {

            // No-op sink: console output from the page is dropped.
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Returning true marks the message as handled, so WebView does not log it itself.
                onConsoleMessage(cm.message(), cm.lineNumber(), cm.sourceId());
                return true;
            }

            // Grants location only when the geolocation module is active and foreground location
            // permission is held. The last argument false means the grant is not remembered. In
            // any other case the callback is never invoked.
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (GBGeolocModuleManager.getInstance().isModuleActivated())
                {
                    if (GBGeolocModuleManager.getInstance().getBridgeImplementation().isForegroundPermissionGranted())
                    {
                        callback.invoke(origin, true, false);
                    }
                }
            }

            @TargetApi(21)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // Clears any capture URI left from an earlier chooser, so a stale photo is not
                // returned as this request's result.
                mCapturedImageURI = null;

                // A new request replaces an unanswered one. The old callback gets null first so
                // its input is released, because WebView expects each callback to be answered.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }

                mFilePathCallback = filePathCallback;
                mFileChooserParams = fileChooserParams;

                startPictureFileChooser();

                // True tells WebView the app shows the chooser and will answer filePathCallback
                // later through onActivityResult.
                return true;
            }

        });

        mWebview.setWebViewClient(new CustomWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GBLog.v(TAG, "should override url : " + url);
                boolean ret = false;
                String decodedurl;
                // Matching runs on the decoded URL, so percent-encoded schemes and suffixes are
                // still found. If decoding fails, the raw URL is used.
                try {
                    decodedurl = URLDecoder.decode(url, "UTF-8");
                } catch (Exception e) {
                    decodedurl = url;
                    GBLog.e(TAG, "Impossible to decode URL", e);
                }
                GBLog.d(TAG, "shouldOverride: " + decodedurl);
                // Branches are checked in order and the first match wins, so a "tel:" URL ending
                // in ".mp3" would go to the audio player. Each handled branch returns true so
                // WebView does not load the URL itself.
                if (decodedurl.endsWith(".mp3")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(decodedurl), "audio/*");
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        GBLog.w(TAG, e.getMessage());
                    }
                    ret = true;
                } else if (decodedurl.endsWith(".mp4") || decodedurl.endsWith(".3gp")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(decodedurl), "video/*");
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        GBLog.w(TAG, e.getMessage());
                    }
                    ret = true;
                }
                else if (decodedurl.contains("market://")) {
                    IntentUtils.doActionViewAndGetCanResolveIntent(view.getContext(),decodedurl);
                    ret = true;
                }
                else if (decodedurl.startsWith("tel:")) {
                    startTel(decodedurl);
                    ret = true;
                }
                else if (decodedurl.startsWith("mailto:")) {
                    // startMail and startSMS get the raw URL rather than the decoded one, because
                    // they parse and decode it themselves.
                    startMail(url);
                    ret = true;
                }
                else if (decodedurl.startsWith("sms:")) {
                    startSMS(url);
                    ret = true;
                }
                else if (decodedurl.startsWith("whatsapp:")) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(decodedurl));
                        view.getContext().startActivity(i);
                    }catch (Exception e) {
                    }
                    ret = true;
                } else if(decodedurl.startsWith("obvizo://openExternal")) {
                    startExternalBrowser(url);
                    ret = true;
                } else if (Utils.isDocFile(decodedurl) && !Utils.isDocEmbedded(decodedurl)) {
                    IntentUtils.startInternalBrowser(getActivity(),decodedurl,mSectionId);
                    ret = true;
                } else if (decodedurl.endsWith(".mht")) {
                    IntentUtils.doActionView(getActivity(), decodedurl);
                    ret = true;
                } else if (decodedurl.startsWith("http")) {

                    // Links to the section's own host return false, so WebView keeps navigating in
                    // place. Links to other hosts are offered to the link manager, and its answer
                    // decides whether WebView loads them.
                    String urihost = Utils.getHostnameFromUrl(decodedurl);
                    String homehost = Utils.getHostnameFromUrl(Settings.getGbsettingsSectionsUrl(mSectionId));

                    if (urihost.equals(homehost) == false) {
                        GBLinkContextBundle ctx = GBLinkContextBundle.createWebviewContext(getActivity(), decodedurl, mSectionId);
                        ret = GBLinksManager.instance().processInternalLink(decodedurl, ctx);
                    }
                } else if (decodedurl.contains("market://")) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(decodedurl)));
                    ret = true;
                } else if (decodedurl.startsWith("obvizo://maps")) {
                    startMap(decodedurl);
                    ret = true;
                } else if (decodedurl.startsWith("obvizo://openapp")) {
                    startApp(decodedurl);
                    ret = true;
                } else if (decodedurl.startsWith("obvizo://gotosection")) {
                    startSection(decodedurl);
                    ret = true;
                } else if (decodedurl.startsWith("intent://")) {
                    IntentUtils.processIntentUri(getActivity(), decodedurl);
                    ret = true;
                } else {

                    // For any other scheme the link manager may claim the URL. Failing that, the
                    // CustomWebViewClient base decides.
                    try {
                        GBLinkContextBundle ctx = GBLinkContextBundle.createWebviewContext(getActivity(), decodedurl, mSectionId);
                        if (GBLinksManager.instance().processInternalLink(decodedurl, ctx)) {
                            ret = true;
                        }
                    } catch (Exception e) {
                        GBLog.w(TAG, e.getMessage());
                    }

                    if (ret == false) {
                        ret = super.shouldOverrideUrlLoading(view, decodedurl);
                    }
                }

                return ret;
            }

            @Override
            protected String[] getJavascriptInterfaceNames() {
                return new String[]{ "VideoHTML5" };
            }


            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                GBLog.d(TAG, "onPageFinished: " + url);
                // An error leads to loading about:blank. Its finish event shows the error image
                // and clears the flag. The failing page's own finish event, seen while the flag is
                // still set, only keeps the WebView hidden.
                if (mHasReceivedError && url.contentEquals("about:blank")) {
                    mHasReceivedError = false;
                    mLoadingOrErrorImage.setBackground(DataManager.instance()
                            .getSettingsDrawable(Settings.getGbsettingsSectionsConnectionerrorplaceholderImageurl(mSectionId)));
                    mLoadingOrErrorImage.setVisibility(View.VISIBLE);
                    mWebview.setVisibility(View.INVISIBLE);
                } else if (mHasReceivedError) {
                    mWebview.setVisibility(View.INVISIBLE);
                } else {
                    mWebview.setVisibility(View.VISIBLE);
                    mLoadingOrErrorImage.setVisibility(View.INVISIBLE);
                    // Only a successful load gets the iframe handling and the video hooks, because
                    // these scripts need the real page DOM.
                    Utils.handleDetailIframes(view,mSectionId);
                    handleHTML5Videos();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                GBLog.d(TAG, "onReceivedError: " + failingUrl + "    description" + description);
                // Shows the error text as a toast only while the fragment is attached to an
                // activity.
                if (description != null && getActivity() != null) {
                    Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
                }
                mHasReceivedError = true;
                // Replaces the browser error page with about:blank, which onPageFinished detects
                // to show the error placeholder.
                mWebview.loadUrl("about:blank");
            }
        });

        // Non-embedded documents load through the Google Docs viewer, with the file URL
        // percent-encoded as its url parameter. Any other URL has each "[UDID]" replaced by the
        // device id, or by nothing if there is none.
        if (Utils.isStringValid(url)) {
            if (Utils.isDocFile(url) && !Utils.isDocEmbedded(url)) {
                mWebview.loadUrl("https://docs.google.com/gview?embedded=true&url="+Uri.encode(url));
            } else {
                // Unique Device IDentifier Replacement
                String udid = StatsManager.getInstance().getDeviceUdid();
                if (udid == null)
                    udid = "";
                mWebview.loadUrl(url.replace("[UDID]", udid));
            }
        }

        return view;
    }

    @Override
    protected void onScreenStateChanged(InsetsManager.OnScreenState state) {
        // Sets the bottom margin to the current inset so page content stays clear of bottom system
        // bars or overlays.
        int height = InsetsManager.INSTANCE.getInsetValue(mSectionId, true, true, false, true);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mWebview.getLayoutParams();
        marginLayoutParams.bottomMargin = height;
        mWebview.setLayoutParams(marginLayoutParams);
    }

    @Override
    public void onDestroy() {

        // Clean WebView on fragment destruction
        mWebview.removeJavascriptInterface("VideoHTML5");
        // Detaches the bridge and runs cleanup script on the video elements, then resets the
        // bridge before the fragment is torn down.
        mWebview.loadUrl( "javascript:(function(){var b=document.getElementsByTagName(\"video\");videosCount=b.length;for(var a=0;a<videosCount;a++){(function(c){b[c].removeEventListener(\"play\",function(f){},false)})(a)}})();");
        html5VideoInterface.reset();

        super.onDestroy();
    }

    private void handleHTML5Videos() {
        // For each video element in the page, adds a play listener that cancels the default
        // action, pauses, rewinds to 0 and passes the current source to VideoHTML5.viewVideo.
        // Videos therefore play natively, not inline.
        mWebview.loadUrl( "javascript:(function(){var b=document.getElementsByTagName(\"video\");videosCount=b.length;for(var a=0;a<videosCount;a++){(function(c){b[c].addEventListener(\"play\",function(f){f.preventDefault();var d=b[c];d.pause();d.currentTime=0;VideoHTML5.viewVideo(b[c].currentSrc)},false)})(a)}})();");
    }

    // Urls generated by Obvizo Webviews only
    private void startExternalBrowser(String url) {
        // "url" param as fallback when no "urlAndroid" param is given
        String fallbackUrl = findParam(url, ".*[?&]url=([^&]+)", null);
        url = findParam(url, ".*[?&]urlAndroid=([^&]+)", fallbackUrl);
        if (url != null) {
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                GBLog.e(TAG, "Impossible to decode URL", e);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starts the external app only if some activity can handle the intent, so a missing
            // handler does not throw.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    private void startMail(String body) {
        // MailTo.parse splits the address, subject and body and decodes them.
        MailTo mt = MailTo.parse(body);
        String uri;

        if (Utils.isStringValid(mt.getTo()) ||
            Utils.isStringValid(mt.getSubject()) ||
            Utils.isStringValid(mt.getBody()))
        {
            uri = String.format("mailto:%s?subject=%s&body=%s", Uri.encode(Objects.toString(mt.getTo(), ""), "@,"),
                    Uri.encode(Objects.toString(mt.getSubject(), "")), Uri.encode(Objects.toString(mt.getBody(), "")));
        }
        else {
            uri = body;
        }

        // ACTION_SENDTO with a mailto URI limits the handlers to mail apps. The chooser has a null
        // title.
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(uri));

        // Intent chooser to handle all mail-receiving apps
        final Intent sendIntent = Intent.createChooser(emailIntent, null);
        startActivity(sendIntent);
    }


    private void startSMS(String body) {
        // The phone is the text after "sms:" up to '?' or '&', and the message is the body
        // parameter. Example: "sms:12345?body=Hi%20there" gives "12345" and "Hi there". A missing
        // part becomes "".
        String phone = findParam(body, "sms:([^&\\?]+)", "");
        String msg   = findParam(body, ".*[?&]body=([^&]+)", "");

        try{
            msg = URLDecoder.decode(msg, "UTF-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("vnd.android-dir/mms-sms");
        intent.putExtra("address",phone);
        intent.putExtra("sms_body",msg);

        // The SMS app opens only after the user confirms the alert that shows the number.
        DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(intent);
            }
        };

        Utils.showAlert(getActivity(), Languages.getPluginAlertSMSTitle(), phone, null, alertListener,
                "OK", null, null);
    }

    private void startTel(String phone) {
        // ACTION_DIAL only pre-fills the dialer and places no call. The intent is started only if
        // some app can resolve it.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
        if (Utils.canResolveIntent(callIntent)) {
            startActivity(callIntent);
        }
    }

    /**
     * Returns capture group 1 of the first match anywhere in url, or defaultValue when the pattern
     * does not match. Each pattern must have one capturing group.
     */
    private String findParam(String url, String paramRegexpStr, String defaultValue) {
        Matcher matcher = Pattern.compile(paramRegexpStr).matcher(url);
        if(matcher.find()) {
            defaultValue = matcher.group(1);
        }
        return defaultValue;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Single-Uri path: a successful result takes the returned data, or the capture URI when no
        // intent came back. Any other result code delivers null.
        if (requestCode == 2888) {
            if (mUploadMessage == null) {
                return;
            }
            Uri result = null;
            try {
                if (resultCode == Activity.RESULT_OK) {
                    result = intent == null ? mCapturedImageURI : intent.getData();
                }
            } catch (Exception e) {
                Toast.makeText(GBApplication.getAppContext(), "activity :" + e,
                        Toast.LENGTH_LONG).show();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == 1) {
            if (mFilePathCallback == null) {
                return;
            }

            Uri[] results = null;
            // Order matters: several picked files arrive as ClipData, one picked file as the data
            // string. A camera capture returns neither, so the photo's output URI is the answer. A
            // cancel or no result delivers null, which also lets the page retry the input.
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null && intent.getClipData() != null) {
                    ClipData clipData = intent.getClipData();
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < intent.getClipData().getItemCount(); ++i) {
                        results[i] = intent.getClipData().getItemAt(i).getUri();
                    }
                } else if (intent != null && intent.getDataString() != null) {
                    results = new Uri[1];
                    results[0] = Uri.parse(intent.getDataString());
                } else if (mCapturedImageURI != null){
                    results = new Uri[1];
                    results[0] = mCapturedImageURI;
                }
            }
            // Clearing all three fields ends the request, so the next onShowFileChooser starts
            // clean and a later result cannot reach a used callback.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
            mCapturedImageURI = null;
            mFileChooserParams = null;
        }
    }

    private void startSection(String url) {

        String sectionId = findParam(url,".*[?&]id=([^&]+)", null);

        if (sectionId != null) {
            RootActivity activity = (RootActivity)getActivity();
            activity.switchMenuEntry(sectionId);
        }
    }

    private void startApp(String url) {
        String scheme = findParam(url,".*[?&]scheme=([^&]+)","");
        String appurl = findParam(url,".*[?&]url=([^&]+)","");
        String appPath = appurl.replace("https://","").replace("http://","");

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + appPath));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // If no app handles that scheme, the plain url opens in the in-app browser instead.
            startCustomBrowser(appurl);
        }
    }

    private void startMap(String url) {

        url = url.replaceFirst("obvizo://", "https://maps.google.com/");
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(url)));
    }

    private void startCustomBrowser(String url) {
        // Skipped when the fragment is detached, because both the context bundle and the browser
        // need an activity.
        if (getActivity() != null) {
            // The navigation animation is taken from a section link context built for this URL.
            NavigationAnimationUtils.NavigationAnimationType navType = NavigationAnimationUtils.getAnimationType(GBLinkContextBundle.createSectionContext(getActivity(),url,mSectionId));
            IntentUtils.startInternalBrowser(getActivity(), url, mSectionId, navType);
        }
    }

    private void startPictureFileChooser() {

        // Intent pour choisir image existante
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("*/*");

        if (Utils.hasLollipop_API21()) {
            if (mFileChooserParams != null
                    && mFileChooserParams.getAcceptTypes() != null
                    && mFileChooserParams.getAcceptTypes().length > 0) {
                //Multiple possible mime types as array
                galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, mFileChooserParams.getAcceptTypes());
                galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }

        // Intent pour la camera
        Intent cameraIntent = null;
        boolean enablePhotoCapture = Settings.getGBSettingsSectionsEnablephotocapture(mSectionId);
        if (enablePhotoCapture) {
            if (mFileChooserParams != null &&
                    mFileChooserParams.getAcceptTypes() != null && mFileChooserParams.getAcceptTypes().length == 1
                    && mFileChooserParams.getAcceptTypes()[0].contentEquals("image/*")) {

                if (PermissionsUtils.isCameraPermissionGranted()) {
                    try {
                        // On API 29 and later the photo target comes from IntentUtils. Before
                        // that, a new image file is created and its file Uri is used.
                        if (Utils.has_API29()) {
                            mCapturedImageURI = IntentUtils.getImageUri(requireActivity());
                        } else {
                            File photoFile = Utils.createImageFile();
                            mCapturedImageURI = Uri.fromFile(photoFile);
                        }
                        cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    } catch (IOException ex) {
                        GBLog.e(TAG, "error when creating tempFile for image");
                    }
                } else {

                    // Asks for camera permission once and returns without showing a chooser.
                    // onRequestPermissionsResult then calls this method again with
                    // mFileChooserParams still set. Once it has been asked, a denied permission
                    // just means gallery only.
                    if (mCameraPermissionAlreadyShown == false) {
                        mCameraPermissionAlreadyShown = true;
                        PermissionsUtils.requestCameraPermissionFromFragment(this);
                        return;
                    }
                }
            }
        }
        Intent chooserIntent;
        if (cameraIntent != null) {
            // The camera is added as an extra chooser entry only when some app can handle capture.
            // Otherwise the gallery chooser is shown with an empty list of extra entries.
            if(IntentUtils.canResolveIntent(requireActivity(), cameraIntent)) {
                chooserIntent = Intent.createChooser(galleryIntent, Languages.getSelectOrTakePhoto());
                Parcelable[] intentArray = { cameraIntent };
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            } else {
                chooserIntent = Intent.createChooser(galleryIntent, Languages.getChooseInLibrary());
                Intent[] intentArray = {};
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            }
        } else {
            chooserIntent = Intent.createChooser(galleryIntent, Languages.getChooseInLibrary());
            Intent[] intentArray = {};
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        }

        startActivityForResult(chooserIntent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 0 with a chooser still pending re-runs startPictureFileChooser. The camera
        // is then included if the permission was granted. If not, the once-only flag leads to the
        // gallery alone.
        if (requestCode == 0 && mFileChooserParams != null) {
            startPictureFileChooser();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected boolean isNavbarCollapsed() {
        // The navbar of this section is always shown collapsed.
        return true;
    }
}
