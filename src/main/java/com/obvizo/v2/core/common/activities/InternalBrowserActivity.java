/*
 * Loads the url from its intent extra into a web view that fills the screen. A pdf or office
 * document url is first rewritten into a viewer url that embeds it.
 */
package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.obvizo.v2.core.common.utils.Utils;

/**
 * Shows a url inside the app; documents through Google's viewer.
 */
public class InternalBrowserActivity extends Activity {

    public static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // This is null when the extra is absent; isDocFile returns false for null, so the null
        // reaches loadUrl unchanged.
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A url already in viewer form is left alone, so no url is wrapped twice; Uri.encode turns
        // the document url into a single query value.
        if (Utils.isDocFile(url) && !Utils.isDocEmbedded(url)) {
            url = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);
        }
        webView.loadUrl(url);
    }
}
