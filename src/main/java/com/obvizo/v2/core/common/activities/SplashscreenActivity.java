package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens RootActivity with the link it was given, if any.
 */
public class SplashscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the deep link on, or null, so RootActivity can open its section. finish keeps the
        // splash out of the back stack.
        startActivity(new Intent(this, RootActivity.class).setData(getIntent().getData()));
        finish();
    }
}
