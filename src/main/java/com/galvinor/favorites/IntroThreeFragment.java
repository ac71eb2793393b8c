/*
 * A static intro screen that only inflates fragment_intro_fragment3 and keeps no state of its own.
 */
package com.galvinor.favorites;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvinor.youlikeclips.R;

public class IntroThreeFragment extends Fragment {

    public IntroThreeFragment() {
    }

    public static IntroThreeFragment newInstance() {
        // The empty Bundle makes getArguments return a Bundle instead of null, though nothing is
        // stored in it.
        IntroThreeFragment fragment = new IntroThreeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_fragment3, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
