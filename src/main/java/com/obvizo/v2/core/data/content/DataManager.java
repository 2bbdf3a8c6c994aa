/*
 * Single shared loader that decodes images bundled in the app's assets into drawables, looked up
 * by asset path.
 */
package com.obvizo.v2.core.data.content;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class DataManager {

    private static final DataManager INSTANCE = new DataManager();

    public static DataManager instance() {
        return INSTANCE;
    }

    /** The image at that path of the assets, or null when there is none. */
    public Drawable getSettingsDrawable(String path) {
        // A null or empty path returns null without touching the assets.
        if (!Utils.isStringValid(path)) {
            return null;
        }
        Context context = GBApplication.getAppContext();
        // try-with-resources closes the stream in every case; a missing asset throws IOException,
        // which yields null.
        try (InputStream in = context.getAssets().open(path)) {
            // When decoding fails, the drawable wraps a null bitmap instead of being null itself.
            return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return null;
        }
    }
}
