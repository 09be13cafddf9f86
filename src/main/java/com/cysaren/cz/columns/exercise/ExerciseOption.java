/*
 * A mutable data holder with only public fields and no methods or validation.
 */
package com.cysaren.cz.columns.exercise;

import android.widget.TextView;

public final class ExerciseOption {

    public int selectedIndex;
    public int answerIndex;
    public String text;
    public TextView label;
    public String[] options;
    public String answer;

}
