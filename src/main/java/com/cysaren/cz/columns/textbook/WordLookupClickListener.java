/*
 * Sends a signed request for the text content of the word whose id is in the clicked view's tag.
 * It puts funcid 119 and the word id into a map, signs it, sets mode 1 and the endpoint URL, and
 * runs the request on the request class's shared cached executor.
 */
package com.cysaren.cz.columns.textbook;

import android.view.View;

import com.cysaren.app.utilitis.ErrorBookRequest;

import java.util.HashMap;

public final class WordLookupClickListener implements View.OnClickListener
{
	public final TextbookMain main;

	public WordLookupClickListener(TextbookMain textbookMain){main = textbookMain;}

	@Override
	public void onClick(View view)
	{
		// The tag must be an Integer, or the cast throws before any request is built.
		int wordIndex = (int) view.getTag();

		final int CMD_GETTEXTCONTENT = 119;
		ErrorBookRequest apiRequestTask = new ErrorBookRequest(main.activity);
		String strFuncId = String.valueOf(CMD_GETTEXTCONTENT);
		String strWordId = String.valueOf(wordIndex);

		HashMap<String, String> signParams = new HashMap<>();
		signParams.put("funcid", strFuncId);
		signParams.put("wordid", strWordId);
		// Signing happens after both parameters are in the map and before the URL and mode are
		// set.
		apiRequestTask.signRequest(signParams);

		apiRequestTask.mode = 1;
		apiRequestTask.url = "https://api.example/v3/bookdata/textword";
		apiRequestTask.executeOnExecutor(ErrorBookRequest.cachedExecutor);
	}
}
