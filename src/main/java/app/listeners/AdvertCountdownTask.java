/*
 * Drives the advert screen from its handler: mode 0 is a once-per-second skip countdown that ends
 * by initialising the book state, and any other mode restarts MainActivity in a fresh task.
 */
package app.listeners;

import android.content.Intent;

import com.cysaren.cz.Advert;
import com.cysaren.cz.MainActivity;
import com.cysaren.cz.application.MainApp;

public final class AdvertCountdownTask implements Runnable {
	public final int mode;
	public final Advert advert;

    public AdvertCountdownTask(Advert adv, int mode) {
		this.mode = mode;
        this.advert = adv;
    }

    @Override
    public final void run() {
		switch(mode) {
			case 0: {
				if (advert.fastExitFlag) {
                    if (!advert.needsBookReload) {
                        advert.initBookState();
                    }
                } else {
                    // Example: with advSeconds at 1 the button shows 0, the next tick takes it to
                    // -1, sets fastExitFlag and reposts at once, so initBookState runs on the
                    // third call.
                    advert.advSeconds--;
                    if (advert.advSeconds >= 0) {
                        advert.skipButton.setText("" + advert.advSeconds + "  跳过广告");
                        advert.handler.postDelayed(this, 1000);
                    } else {
                        advert.fastExitFlag = true;
                        advert.handler.postDelayed(this, 0);
                    }
                }
				return;
			}
			default: {
				MainApp.finishAllActivities();
				// 在新任务中启动主界面并清空原任务栈。
				advert.startActivity(new Intent(advert, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				return;
			}
		}
    }
}
