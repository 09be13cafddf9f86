/*
 * Holds mutable view state: a raw item list, a selected index and cursor both starting at -1, and
 * an initially null TextView.
 */
package com.cysaren.cz.columns.exercise;

import android.widget.TextView;

import java.util.ArrayList;

public final class ExerciseViewState {
    public final ArrayList items = new ArrayList<>();
    public int selectedIndex = -1;
    public int cursor = -1;
    public TextView answerView = null;
}
