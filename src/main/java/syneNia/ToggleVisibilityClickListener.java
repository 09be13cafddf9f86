/*
 * Shows or hides main.showTextView together with the given view so that both end in the same
 * state, then rebuilds the questions.
 */
package syneNia;

import android.view.View;

import com.cysaren.cz.columns.listening.listeningMain;

public final class ToggleVisibilityClickListener implements View.OnClickListener {
    public final listeningMain main;
    public final View view;

    public ToggleVisibilityClickListener(listeningMain listeningMain,
                                         View view) {
        main = listeningMain;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        //显示/隐藏
        if (main.showTextView.getVisibility() == View.GONE) {
            main.showTextView.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        } else {
            main.showTextView.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
        //重新刷一次界面
        main.buildQuestions();
    }
}
