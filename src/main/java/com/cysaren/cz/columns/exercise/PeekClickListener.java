/*
 * Shows the text held in the clicked view's tag in a tipsView and restarts the peek timer, for
 * either an exerType14 exercise or an exerType11 fragment depending on which constructor was used.
 */
package com.cysaren.cz.columns.exercise;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

public final class PeekClickListener implements View.OnClickListener {
    public final exerType14 exercise;
    public final exerType11 fragment;

    /**
     * Each constructor leaves the other field null; onClick uses exercise when it is set and falls
     * back to fragment otherwise.
     */
    public PeekClickListener(exerType14 exer) {
        this.exercise = exer;
        this.fragment = null;
    }

    public PeekClickListener(exerType11 fragment) {
        this.exercise = null;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        TextView tipsView = this.exercise != null ? this.exercise.tipsView : this.fragment.tipsView;
        // Acts only while the view still shows 点击偷看, so taps after the text has been revealed are
        // ignored.
        if(tipsView.getText().equals("点击偷看"))
        {
            String data = (String) v.getTag();
            tipsView.setText(data);

            CountDownTimer timer = this.exercise != null ? this.exercise.peekTimer : this.fragment.peekTimer;
            // A missing peek timer is tolerated, and the text is still shown.
            if(timer != null)
            {
                timer.cancel();
                timer.start();
            }
        }
    }
}
