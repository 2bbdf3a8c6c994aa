/*
 * Hosts the app's sections in one ViewPager and shows the pages of one section at a time. On
 * creation it sends every window insets update to InsetsManager. It then follows the deep link it
 * was started with through GBLinksManager, or falls back to the first configured section.
 * GBLinksManager also calls switchMenuEntry for section links followed while this activity is
 * shown, and each call puts a new adapter in place.
 */
package com.obvizo.v2.core.common.activities;

import android.net.Uri;
import android.os.Bundle;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.adapters.SectionPagerAdapter;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Shows the pages of one section at a time in a ViewPager.
 */
public class RootActivity extends FragmentActivity {

    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        mPager = findViewById(R.id.root_pager);
        // Each time insets are applied, the system bar and keyboard insets are recorded, and the
        // insets are passed on unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(mPager, (view, insets) -> {
            InsetsManager.INSTANCE.setInsets(insets.getInsets(WindowInsetsCompat.Type.systemBars()),
                    insets.getInsets(WindowInsetsCompat.Type.ime()));
            return insets;
        });

        Uri data = getIntent().getData();
        String link = data == null ? null : data.toString();
        // processInternalLink returns false for a link that doesn't name a known section, so such
        // a link shows the first section, just as having no link does.
        if (link == null || !GBLinksManager.instance().processInternalLink(link,
                GBLinkContextBundle.createSectionContext(this, link, null))) {
            switchMenuEntry(Settings.getGbsettingsSectionsIds().get(0));
        }
    }

    public void switchMenuEntry(String sectionId) {
        // The adapter gets the classic template and the module type that Settings stores for
        // sectionId.
        mPager.setAdapter(new SectionPagerAdapter(getSupportFragmentManager(), sectionId,
                SettingsConstants.TemplateType.CLASSIC, Settings.getGbsettingsSectionsType(sectionId)));
    }
}
