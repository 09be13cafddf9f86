/*
 * Flips the hidden flag of the sentence at the position stored in the clicked view's tag, then
 * notifies the adapter so the row redraws.
 */
package com.cysaren.cz.columns.textbook;

import app.data.BookDetail;

import android.view.View;

public final class WordItemToggleClickListener implements View.OnClickListener
{
	public final TextbookMain main;

	public WordItemToggleClickListener(TextbookMain textbookMain){main = textbookMain;}

	@Override
	public void onClick(View view)
	{
		// The tag must be an Integer within the sentence list's range, or the cast or the get
		// throws.
		int position = (int) view.getTag();

		BookDetail scoreItem = (BookDetail) main.sentences.get(position);
		scoreItem.hidden = ! scoreItem.hidden;

		main.adapter.notifyDataSetChanged();
	}
}
