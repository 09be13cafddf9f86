/*
 * Toolbar title click handler: when the shown title equals the current fontName it plays the click
 * sound and opens book selection, but only if the book id is not -1.
 */
package app.listeners;

import android.view.View;

import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

public final class AudioClickListener3 implements View.OnClickListener {
	public final MainActivity activity;
	
	public AudioClickListener3(MainActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onClick(View v) {
        // 标题与当前标题一致时，跳转到选书页面。
		if (activity.barTitleView.getText().toString().equals(MainApp.adManager.fontName)) {
			activity.playClickSound();
			if (MainApp.adManager.bookId != -1) {
				activity.navController.navigate(R.id.id_selectBook);
			}
		}
    }
}
