/*
 * Base screen for sections. Subclasses store the title and the numeric section id as arguments
 * through createBundle, and onCreate reads them back, turning the id into a string. onCreateView
 * inflates the navbar layout, shows the title and moves the content container below the navbar
 * unless a subclass collapses it. Once the view exists, keyboard visibility changes from
 * InsetsManager reach onScreenStateChanged, which subclasses override.
 */
package com.obvizo.v2.core.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.views.GBNavbar;

/**
 * A section screen: a navbar showing the title above the screen's content.
 */
public class SimpleNavbarFragment extends Fragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_SECTION_ID = "sectionId";

    protected String mTitle;
    protected String mSectionId;
    protected GBNavbar mNavbar;
    private ViewGroup mContentView;

    /**
     * Call this before the fragment is added, because requireArguments in onCreate throws when no
     * arguments are set.
     */
    protected void createBundle(String title, int sectionId) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_SECTION_ID, sectionId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = requireArguments().getString(ARG_TITLE);
        // The id is stored as an int and read back as its decimal string, so 12 becomes "12".
        mSectionId = String.valueOf(requireArguments().getInt(ARG_SECTION_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_navbar_fragment, container, false);
        mNavbar = view.findViewById(R.id.navbar);
        mNavbar.setText(mTitle);
        mContentView = view.findViewById(R.id.navbar_content);
        // Pushes the content down by the navbar's height so the title doesn't cover it; a
        // collapsed navbar leaves the margin as inflated.
        if (!isNavbarCollapsed()) {
            ((ViewGroup.MarginLayoutParams) mContentView.getLayoutParams()).topMargin = mNavbar.getNavBarHeight();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle, so updates stop when the view is destroyed and a new view
        // subscribes again; LiveData also delivers the latest state on subscribing.
        InsetsManager.INSTANCE.getScreenState().observe(getViewLifecycleOwner(), this::onScreenStateChanged);
    }

    protected ViewGroup getContentView() {
        // This is null until onCreateView has run.
        return mContentView;
    }

    protected boolean isNavbarCollapsed() {
        return false;
    }

    protected void onScreenStateChanged(InsetsManager.OnScreenState state) {
    }
}
