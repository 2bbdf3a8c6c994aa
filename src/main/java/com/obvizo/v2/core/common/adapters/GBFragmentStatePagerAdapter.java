/*
 * Supplies a fixed number of pager pages for one settings section, creating each page fragment
 * lazily and reusing it while it is still alive. The page count and subsection mode are read from
 * Settings once, in the constructor. For each page, getItem asks the subclass for a template
 * fragment through createFragmentTemplate and passes it to
 * PrivateFragmentFactory.createFinalFragment. Every getItem call also publishes the requested
 * position through a LiveData that observers can watch.
 */
package com.obvizo.v2.core.common.adapters;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.common.routes.PrivateFragmentFactory;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.lang.ref.WeakReference;

public abstract class GBFragmentStatePagerAdapter extends FragmentStatePagerAdapter
{
    /**
     * Number of pages; it is never below 1, because a disabled or empty subsection setting falls
     * back to a single page.
     */
    protected int mSubsectionsCount;
    protected String mSectionId;
    protected SettingsConstants.ModuleType mModuleType;
    protected SettingsConstants.TemplateType mTemplateType;
    /**
     * Cache keyed by subsection index, or by -1 when subsections are off. Weak references let a
     * page fragment be collected once nothing else holds it.
     */
    protected SparseArray<WeakReference<Fragment>> mFragList = new SparseArray<WeakReference<Fragment>>();
    protected boolean hasSubsections = false;
    protected MutableLiveData<Integer> mCreatedFragmentIndexLiveData;

    public GBFragmentStatePagerAdapter(FragmentManager fm, String sectionId, SettingsConstants.TemplateType templateType, SettingsConstants.ModuleType moduleType)
    {
        super(fm);
        mModuleType = moduleType;
        mTemplateType = templateType;
        mSectionId = sectionId;

        // For example, enabled with 3 subsections gives 3 pages; disabled, or enabled with 0,
        // gives 1 page.
        mSubsectionsCount = Settings.getGbsettingsSectionsSubsectionsCount(sectionId) == 0 ||
                !Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId) ? 1 : Settings.getGbsettingsSectionsSubsectionsCount(sectionId);

        // True exactly when mSubsectionsCount took the configured count rather than the fallback
        // of 1.
        hasSubsections = Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId) && Settings.getGbsettingsSectionsSubsectionsCount(sectionId) != 0;

        mCreatedFragmentIndexLiveData = new MutableLiveData<>();
    }


    //region Fragment Getters/Setters
    @Override
    public int getCount()
    {
        return mSubsectionsCount;
    }

    @Override
    public Fragment getItem(int position)
    {
        // LiveData.setValue must run on the main thread, where the pager calls getItem; observers
        // see every requested position, including cache hits.
        mCreatedFragmentIndexLiveData.setValue(position);


        // With subsections off there is only page 0, and it is cached and created under the key
        // -1.
        int index = !hasSubsections ? -1 : position;

        // Builds a new fragment on a cache miss or when the weakly held one has been collected;
        // otherwise returns the cached instance.
        if(mFragList.get(index) == null || mFragList.get(index).get() == null)
        {
            Fragment finalFragment = createFinalFragment(mSectionId, index, mTemplateType, position);
            mFragList.put(index, new WeakReference<Fragment>(finalFragment));
            return finalFragment;
        }
        return mFragList.get(index).get();
    }

    /**
     * Final, so every page goes through the same path: subclass template first, then
     * PrivateFragmentFactory with this adapter's module type.
     */
    protected final Fragment createFinalFragment(String sectionId, int subsectionIndex, SettingsConstants.TemplateType templateType, int position)
    {
        Fragment f = createFragmentTemplate(sectionId,subsectionIndex, templateType, position);
        return PrivateFragmentFactory.createFinalFragment(sectionId, subsectionIndex, mModuleType, templateType, f);
    }

    public abstract Fragment createFragmentTemplate(String sectionId, int index, SettingsConstants.TemplateType templateType, int position);

    //endregion


    //region Live Data
    public LiveData<Integer> getCreatedFragmentIndexLiveData()
    {
        return mCreatedFragmentIndexLiveData;
    }
    //endregion
}
