/*
 * Holds one question's answer, option texts and text view, and checks an answer against the
 * options.
 */
package com.cysaren.cz.columns.exercise;

import android.widget.TextView;

public final class AnswerOptions {
	public String answer;
	public int answerIndex;
	public int optionCount;
	public String text;
	public TextView textView;
	public String[] options;

	/**
	 * A non-negative exerType11.focusedIndex is compared alone; otherwise the first equal option's
	 * index is stored there, so later calls skip the search.
	 */
	public final boolean matchesOption(String answer) {
		int index = exerType11.focusedIndex;
		if (index >= 0) {
			return options[index].equals(answer);
		}
		for (int i = 0; i < options.length; i++) {
			if (options[i].equals(answer)) {
				exerType11.focusedIndex = i;
				return true;
			}
		}
		return false;
	}
}
