/*
 * Click handler for the back control in WordvideoList: plays the host activity's click sound, then
 * navigates to the id_wordvideounit destination.
 */
package com.cysaren.cz.columns.wordvideo;

import android.view.View;

import com.cysaren.cz.R;

public final class BackClickListener implements View.OnClickListener {

	public final WordvideoList fragment;
	
	public BackClickListener(WordvideoList unit) {
		this.fragment = unit;
	}
	
	@Override
	public void onClick(View view) {
        this.fragment.activity.playClickSound();
		this.fragment.activity.navController.navigate(R.id.id_wordvideounit);
	}

}
