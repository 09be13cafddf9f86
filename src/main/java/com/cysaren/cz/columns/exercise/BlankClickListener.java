/*
 * Forwards a click to owner.selectBlank, passing as the selection the optionCount of the
 * AnswerOptions item given at construction.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

public final class BlankClickListener implements View.OnClickListener {
    public final exerType11 owner;
    public final AnswerOptions item;

    public BlankClickListener(exerType11 owner, AnswerOptions item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        int selection = item.optionCount;
        owner.selectBlank(selection);
    }
}
