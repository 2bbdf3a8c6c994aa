/*
 * Screen of an audio section. It adds a centered Play button to the navbar layout of its base
 * class, and the button sends a play intent with the section id to MusicService. The service, not
 * this fragment, loads and plays the tracks.
 */
package com.obvizo.v2.core.common.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;

/**
 * The screen of an audio section: its Play button starts MusicService on the section.
 */
public class MusicPlayerFragment extends SimpleNavbarFragment {

    /**
     * Use this rather than the constructor, because onCreate in the base class needs the arguments
     * set here.
     */
    public static MusicPlayerFragment newInstance(String title, int sectionId) {
        MusicPlayerFragment instance = new MusicPlayerFragment();
        instance.createBundle(title, sectionId);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call comes first because it inflates the layout and sets the content container
        // that the button is added to.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Button play = new Button(requireContext());
        play.setText(R.string.label_play);
        // mSectionId is the string form read in onCreate; the service compares it with its current
        // section to decide between resuming and restarting.
        play.setOnClickListener(v -> requireContext().startService(new Intent(requireContext(), MusicService.class)
                .setAction(MusicService.ACTION_PLAY)
                .putExtra(MusicService.EXTRA_SECTION_ID, mSectionId)));
        getContentView().addView(play, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }
}
