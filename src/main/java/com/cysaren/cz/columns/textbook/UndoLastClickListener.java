/*
 * Loads the section before the one shown. It reads the full-list index of the first shown
 * sentence, walks backward from the entry before it, and gathers the entries whose size field
 * matches the first one met, keeping their original order. It then updates the title and arrow
 * visibility and clears the selection.
 */
package com.cysaren.cz.columns.textbook;

import app.data.BookDetail;

import android.view.View;

/** 加载上一节句子的 OnClickListener。 */
public final class UndoLastClickListener implements View.OnClickListener
{
	public final TextbookMain main;

	public UndoLastClickListener(TextbookMain m) {
		main = m;
	}
	
	@Override
	public void onClick(View v) {
		int index, position;

		if (main.sentences == null || main.sentences.size() == 0 )
			return;
		
		position = ((BookDetail) main.sentences.get(0)).index;
		// An index of 0 or less means the first section is already shown, so nothing changes.
		if (position <= 0)
			return;
		main.stopPlayback();
		
		main.resetShields();
				
		String sectionTitle = "";
		int sectionIndex = -1;
		// The shown list is emptied before the loop and refilled with entries from the unit's full
		// text list.
		main.sentences.clear();
		main.sentences.trimToSize();
		
		// 从当前节的前一句向前收集同一节的句子
		for (index = position - 1; index >= 0; index--)
		{
			BookDetail item = main.unitInfo.m_textlist.get(index);
			// Each gathered entry takes the current display settings.
			item.hidden = main.showTextDetail;
			item.rank = main.showTextMode;
			
			// The first entry met fixes the section's size value and supplies its keyword as the
			// title.
			if (sectionIndex == -1)
			{
				sectionIndex = item.size;
				sectionTitle = item.keyword;
			}

			if (item.size != sectionIndex)
				break;
			
			main.sentences.add(0, item);
		}
		// For example, if the shown section starts at 5, entries 3 and 4 share a size value and
		// entry 2 differs, the loop breaks at 2, shows 3 and 4, and position becomes 3. Reaching
		// -1 gives 0 and hides the previous arrow.
		position = index + 1;
		
		main.sectionTitle.setText(sectionTitle);
		if (position <= 0)
			main.prevSectionButton.setVisibility(View.INVISIBLE);
		else
			main.prevSectionButton.setVisibility(View.VISIBLE);
		main.nextSectionButton.setVisibility(View.VISIBLE);

		// The selection is reset because the old indices do not refer to the new list.
		main.currentIndex = -1;
		main.sentenceId = -1;
		main.currentPlayView = null;

		main.adapter.notifyDataSetChanged();
	}
}
