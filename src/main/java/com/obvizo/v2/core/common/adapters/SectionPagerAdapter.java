/*
 * Builds the pages of one section's pager. The base adapter receives the section, template and
 * module type, and each page it asks for becomes that section's module screen.
 */
package com.obvizo.v2.core.common.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obvizo.v2.core.common.music.MusicPlayerFragment;
import com.obvizo.v2.core.html.fragments.CustomUrlFragment;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * The pages of one section: each page is the screen of the section's module.
 */
public class SectionPagerAdapter extends GBFragmentStatePagerAdapter {

    public SectionPagerAdapter(FragmentManager fm, String sectionId, SettingsConstants.TemplateType templateType, SettingsConstants.ModuleType moduleType) {
        super(fm, sectionId, templateType, moduleType);
    }

    @Override
    public Fragment createFragmentTemplate(String sectionId, int index, SettingsConstants.TemplateType templateType, int position) {
        String title = Settings.getGbsettingsSectionsTitle(sectionId);
        // CUSTOM sections get CustomUrlFragment and every other module type gets the music player,
        // so every page of a section is the same kind of screen. Integer.parseInt throws
        // NumberFormatException for a section id that isn't numeric.
        if (mModuleType == SettingsConstants.ModuleType.CUSTOM) {
            return CustomUrlFragment.newInstance(title, Integer.parseInt(sectionId));
        }
        return MusicPlayerFragment.newInstance(title, Integer.parseInt(sectionId));
    }
}
