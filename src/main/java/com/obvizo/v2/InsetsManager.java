package com.obvizo.v2;

import androidx.core.graphics.Insets;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Keeps the last window insets that RootActivity receives and tells the screens whether the
 * keyboard is shown.
 */
public class InsetsManager {

    /**
     * One shared instance: RootActivity writes the insets and every section screen reads them.
     */
    public static final InsetsManager INSTANCE = new InsetsManager();

    public enum OnScreenState { KEYBOARD_HIDDEN, KEYBOARD_SHOWN }

    /**
     * Holds no value until the first setInsets, so observers get nothing before the first insets
     * arrive.
     */
    private final MutableLiveData<OnScreenState> mScreenState = new MutableLiveData<>();
    private Insets mSystemBars = Insets.NONE;
    private Insets mKeyboard = Insets.NONE;

    public void setInsets(Insets systemBars, Insets keyboard) {
        mSystemBars = systemBars;
        mKeyboard = keyboard;
        // setValue must run on the main thread, where the window insets listener is called.
        mScreenState.setValue(keyboard.bottom > 0 ? OnScreenState.KEYBOARD_SHOWN : OnScreenState.KEYBOARD_HIDDEN);
    }

    public LiveData<OnScreenState> getScreenState() {
        return mScreenState;
    }

    /**
     * Sums the chosen insets of the bottom (or top) edge. The keyboard counts as the larger of it
     * and the system bar, which it covers; the navbar only stands on the top edge.
     */
    public int getInsetValue(String sectionId, boolean bottom, boolean systemBars, boolean navbar, boolean keyboard) {
        // The keyboard covers the system bar, so the larger one counts. For example, on the bottom
        // edge a 48 bar and an 800 keyboard give 800, not 848.
        int value = systemBars ? (bottom ? mSystemBars.bottom : mSystemBars.top) : 0;
        if (keyboard) {
            value = Math.max(value, bottom ? mKeyboard.bottom : mKeyboard.top);
        }
        if (navbar && !bottom) {
            // This is the same dimension GBNavbar reports, so content on the top edge clears the
            // navbar.
            value += GBApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.navbar_height);
        }
        return value;
    }
}
