/*
 * Reuses FragmentCoachMarks unchanged and only sets the Spanish layout before any view is
 * inflated.
 */
package com.braratro.chatapplication.fragments;

import com.braratro.chatapplication.R;

/**
 * The coach marks in Spanish.
 */
public class FragmentCoachMarksSpanish extends FragmentCoachMarks {

    public FragmentCoachMarksSpanish() {
        mLayout = R.layout.fragment_coach_marks_spanish;
    }
}
