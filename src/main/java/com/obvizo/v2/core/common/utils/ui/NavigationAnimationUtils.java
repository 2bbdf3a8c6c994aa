package com.obvizo.v2.core.common.utils.ui;

import com.obvizo.v2.core.data.links.GBLinkContextBundle;

public class NavigationAnimationUtils {

    public enum NavigationAnimationType { PUSH, MODAL }

    /** A link from a web page pushes the new screen; one from a section opens it as a modal. */
    public static NavigationAnimationType getAnimationType(GBLinkContextBundle ctx) {
        // The result chooses between the slide and the fade in IntentUtils.startInternalBrowser.
        return ctx.isFromWebview() ? NavigationAnimationType.PUSH : NavigationAnimationType.MODAL;
    }
}
