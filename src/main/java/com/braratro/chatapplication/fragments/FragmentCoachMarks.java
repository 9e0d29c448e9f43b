/*
 * Shows a full-screen layout in MainActivity's container, hides the bottom bar and lets the view
 * cover the header. mLayout selects which layout is inflated, so a subclass only swaps it in its
 * constructor.
 */
package com.braratro.chatapplication.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braratro.chatapplication.MainActivity;
import com.braratro.chatapplication.R;

/**
 * One-time tips over the dashboard; a tap anywhere goes back to it.
 */
public class FragmentCoachMarks extends Fragment {

    View createView;
    MainActivity mActivity;
    /**
     * This is read in onCreateView, so a subclass must set it before the view is inflated, as its
     * constructor does.
     */
    int mLayout = R.layout.fragment_coach_marks;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means this fragment works only when hosted by MainActivity.
        mActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        createView = inflater.inflate(mLayout, container, false);
        // Nothing here restores the header rule or the bottom bar when the tips close; the next
        // screen has to do that.
        mActivity.setScrollingBehavior(false);
        mActivity.mLinearLayoutBottom.setVisibility(View.GONE);
        createView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the back stack, so the tap returns to the dashboard only when the tips
                // were shown with a back-stack entry.
                mActivity.onBackPressed();
            }
        });
        return createView;
    }
}
