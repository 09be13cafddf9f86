/*
 * Click handler for the pattern follow screen's previous and next buttons, which moves through the
 * book's pattern list by switching navigation destinations.
 */
package com.cysaren.cz.columns.pattern;

import android.view.View;

import com.cysaren.cz.R;

public final class NavigationClickListener implements View.OnClickListener {
    public final patternFollow follow;
    public NavigationClickListener(patternFollow follow) {
        this.follow = follow;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btPre){
            this.follow.activity.playClickSound();
            this.follow.activity.navController.navigate(R.id.id_patternmain);
        }
        if(v.getId()==R.id.btNxt){
            this.follow.activity.playClickSound();
            // At the last pattern (index size-1), next returns to the list instead of
            // incrementing. For example, with 5 patterns and StudyingIndex 4 it opens the list,
            // but with index 2 it moves to 3 and reopens the main page.
            if(this.follow.bookInfo.StudyingIndex==this.follow.bookInfo.m_patternlist.size()-1){
                this.follow.activity.navController.navigate(R.id.id_patternlist);
            }else{
                this.follow.bookInfo.StudyingIndex++;
                this.follow.activity.navController.navigate(R.id.id_patternmain);
            }
        }

    }

}
