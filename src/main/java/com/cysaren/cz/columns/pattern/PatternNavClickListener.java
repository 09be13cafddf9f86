/*
 * Handles the previous and next buttons of a pattern page, branching on the clicked view id.
 * Previous steps StudyingIndex back and reloads the page. Next either opens the follow screen for
 * the current pattern, or moves to the next pattern, or to the pattern list after the last one.
 */
package com.cysaren.cz.columns.pattern;

import android.text.TextUtils;
import android.view.View;

import com.cysaren.cz.R;

public final class PatternNavClickListener implements View.OnClickListener {
    public final patternMain fragment;

    public PatternNavClickListener(patternMain fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btPre) {
            patternMain main = this.fragment;
            // At index 0 the tap is ignored entirely, with no click sound.
            if (main.mUnit.StudyingIndex > 0) {
                main.activity.playClickSound();
                main.mUnit.StudyingIndex--;
                main.activity.navController.navigate(R.id.id_patternmain);
            }
        }

        if (v.getId() == R.id.btNxt) {
            patternMain main = this.fragment;
            main.activity.playClickSound();
            // A pattern missing its video name or URL has no follow step, so Next moves
            // straight on.
            if (TextUtils.isEmpty(main.mPattern.slug)
                    || TextUtils.isEmpty(main.mPattern.language)) {
                // With three patterns, index 2 is the last, so Next leaves for the list instead of
                // running past the end.
                if (main.mUnit.StudyingIndex == main.mUnit.m_patternlist.size() - 1) {
                    main.activity.navController.navigate(R.id.id_patternlist);
                } else {
                    main.mUnit.StudyingIndex++;
                    main.activity.navController.navigate(R.id.id_patternmain);
                }
            } else {
                main.activity.navController.navigate(R.id.id_patternfollow);
            }
        }
    }
}
