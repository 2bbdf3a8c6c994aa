/*
 * Text view used as a section's title bar; it reports its height from the navbar_height dimension
 * so that content can be placed below it.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvizo.v2.R;

public class GBNavbar extends TextView {

    public GBNavbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getNavBarHeight() {
        return getResources().getDimensionPixelSize(R.dimen.navbar_height);
    }
}
