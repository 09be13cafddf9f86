/*
 * Runnable that performs one deferred UI action chosen by op: scrolling a RecyclerView to arg,
 * advancing a banner pager that wraps at arg, or playing item arg on a paper held by an
 * ExerciseTimer. Which type owner must be cast to depends on op.
 */
package app.dictation;

import androidx.recyclerview.widget.RecyclerView;

import com.cysaren.cz.columns.HomeFragment;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.reader.columns.tingxie.DtTextPaper;
import com.cysaren.reader.columns.tingxie.DtWordPaper;

public final class ActionRunnable implements Runnable {

    public final int arg;
    public final int op;
    public final Object owner;
    public ActionRunnable(int position, int d, Object parent) {
        op = d;
        owner = parent;
        this.arg = position;
    }

    @Override
    public final void run() {
        switch (op){
            case 1:((RecyclerView) owner).smoothScrollToPosition(arg); break;
            case 3:
                HomeFragment cardFragment = (HomeFragment) owner;
                int item = cardFragment.bannerPager.getCurrentItem() + 1;
                // Wraps past the last page: with arg 3 and current item 2, the next item is 3, so
                // it resets to 0.
                if (item >= arg){
                    item = 0;
                }
                cardFragment.bannerPager.setCurrentItem(item);
                // Reposts itself, so the banner keeps advancing every five seconds until removed
                // from the handler.
                cardFragment.handler.postDelayed(this,5000);
                break;
            case 4: DtTextPaper.playItem((DtTextPaper)((ExerciseTimer)owner).arg,arg); break;
            default: DtWordPaper.playWordAt((DtWordPaper)((ExerciseTimer)owner).arg,arg); break;
        }

    }

    public ActionRunnable(RecyclerView view, int position) {
        op = 1;
        arg = position;
        owner = view;
    }

}
