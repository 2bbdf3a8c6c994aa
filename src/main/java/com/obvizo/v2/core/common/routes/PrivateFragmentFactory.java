package com.obvizo.v2.core.common.routes;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.data.SettingsConstants;

public class PrivateFragmentFactory {

    /** No module wraps its template here: the template is the final fragment. */
    public static Fragment createFinalFragment(String sectionId, int subsectionIndex, SettingsConstants.ModuleType moduleType, SettingsConstants.TemplateType templateType, Fragment template) {
        // Callers receive the very instance they passed in, with no wrapper.
        return template;
    }
}
