package com.obvizo.v2.core.common.utils;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Removes the page's JavaScript interfaces once the web view leaves the host of its first page.
 */
public class CustomWebViewClient extends WebViewClient {

    /**
     * Set from the first page that starts and never reset, so that host stays the reference.
     */
    private String mFirstHost;

    /**
     * Subclasses return the names of the interfaces to drop; the default drops none.
     */
    protected String[] getJavascriptInterfaceNames() {
        return new String[0];
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        String host = Utils.getHostnameFromUrl(url);
        if (mFirstHost == null) {
            mFirstHost = host;
        } else if (!mFirstHost.equals(host)) {
            for (String name : getJavascriptInterfaceNames()) {
                view.removeJavascriptInterface(name);
            }
        }
    }
}
