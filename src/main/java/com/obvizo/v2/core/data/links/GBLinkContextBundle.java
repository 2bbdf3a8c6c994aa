package com.obvizo.v2.core.data.links;

import android.app.Activity;

/**
 * Where a link is followed from: the activity, the url, the section and whether a web page or a
 * section gave it.
 */
public class GBLinkContextBundle {

    private final Activity mActivity;
    private final String mUrl;
    private final String mSectionId;
    private final boolean mFromWebview;

    /**
     * Private, so that only the two factories decide whether a link came from a web page.
     */
    private GBLinkContextBundle(Activity activity, String url, String sectionId, boolean fromWebview) {
        mActivity = activity;
        mUrl = url;
        mSectionId = sectionId;
        mFromWebview = fromWebview;
    }

    /**
     * Links from web pages open their screens with the push animation.
     */
    public static GBLinkContextBundle createWebviewContext(Activity activity, String url, String sectionId) {
        return new GBLinkContextBundle(activity, url, sectionId, true);
    }

    /**
     * Links from sections open their screens as a modal.
     */
    public static GBLinkContextBundle createSectionContext(Activity activity, String url, String sectionId) {
        return new GBLinkContextBundle(activity, url, sectionId, false);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public boolean isFromWebview() {
        return mFromWebview;
    }
}
