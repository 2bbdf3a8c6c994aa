/*
 * Looks up the strings for the SMS plugin alert and for photo picking from resources through the
 * application context, so the current locale applies.
 */
package com.obvizo.v2.core.data.languages;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;

public class Languages {

    public static String getPluginAlertSMSTitle() {
        return GBApplication.getAppContext().getString(R.string.plugin_alert_sms_title);
    }

    public static String getSelectOrTakePhoto() {
        return GBApplication.getAppContext().getString(R.string.select_or_take_photo);
    }

    public static String getChooseInLibrary() {
        return GBApplication.getAppContext().getString(R.string.choose_in_library);
    }
}
