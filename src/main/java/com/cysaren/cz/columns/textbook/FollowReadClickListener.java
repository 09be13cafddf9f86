/*
 * Toggles follow-read mode, using the Boolean in the clicked view's tag as the current state.
 * Turning it on shows the pronunciation panel, relabels the button, turns off continuous reading,
 * unhides every sentence and applies the stored score of the selected sentence. Turning it off is
 * refused with a toast while sectionFlag is positive; otherwise it reloads preferences, hides the
 * panel and restores the button.
 */
package com.cysaren.cz.columns.textbook;

import app.data.BookDetail;

import android.view.View;
import android.widget.Toast;

import com.cysaren.cz.R;

/** 跟读按钮的 OnClickListener。 */
public final class FollowReadClickListener implements View.OnClickListener
{
	public final TextbookMain main;

	public FollowReadClickListener(TextbookMain m) {
		main = m;
	}

	@Override
	public void onClick(View v) {
		boolean   processing;

		// Unboxing throws if the clicked view carries no Boolean tag, so the tag must be set
		// before the first click.
		processing = (Boolean)v.getTag();

		if (! processing)
		{
			int size, index;

			// The state is stored on pronunButton, so this toggle works as intended only when
			// pronunButton is the view being clicked.
			main.pronunButton.setTag(Boolean.TRUE);

			main.pronunLayout.setVisibility(View.VISIBLE);
			main.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null, main.getResources().getDrawable(R.drawable.ic_bottom_record_recover), null, null);
			main.pronunButton.setText("关闭");

			main.readTextContinue = false;

			main.showTextDetail = false;
			for (Object sentenceItem : main.sentences)
				((BookDetail) sentenceItem).hidden = false;

			index = main.currentIndex;
			size = main.sentences.size();
			// currentIndex is -1 after a section change, so the bounds check skips scoring when no
			// sentence is selected.
			if (index >= 0 && index < size)
				TextbookMain.applyScore(main, (BookDetail) main.sentences.get(main.currentIndex));

			main.adapter.notifyDataSetChanged();
		}
		else	// processing
		{
			// A positive sectionFlag keeps the mode open until the running evaluation finishes.
			if (main.sectionFlag > 0)
			{
				Toast.makeText(main.activity, "请完成本次语音测评后再退出跟读。", Toast.LENGTH_SHORT).show();
				return;
			}

			main.pronunButton.setTag(Boolean.FALSE);

			main.loadPrefs();

			main.pronunLayout.setVisibility(View.GONE);
			main.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null, main.getResources().getDrawable(R.drawable.ic_bottom_record), null, null);
			main.pronunButton.setText("跟读");
		}
	}
}
