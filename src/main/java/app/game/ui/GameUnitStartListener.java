/*
 * Starts a round from the unit page. If neither adManager.nightMode nor MainApp.isAdBlocked is
 * set, it only shows BeforeMainDialog. Otherwise it plays the click sound, resets the shared
 * DeviceUtil round state and opens the link or cross game according to adManager.gameMode.
 */
package app.game.ui;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.games.gameUnit;
import com.cysaren.app.utilitis.BaseMainFragment;

import app.permission.DeviceUtil;
import app.listeners.BeforeMainDialog;

/**
 * gameUnit 开始游戏按钮点击监听器
 */
public final class GameUnitStartListener implements View.OnClickListener {
    public final gameUnit game;

    public GameUnitStartListener(gameUnit game) {
        this.game = game;
    }

    @Override
    public void onClick(View v) {
        BaseMainFragment fragment;
        if (!MainApp.adManager.nightMode && !MainApp.isAdBlocked) {
            fragment = game;
            new BeforeMainDialog(fragment.activity).show();
            return;
        }
        fragment = game;
        fragment.activity.playClickSound();
        DeviceUtil.defaultZero = "0";
        // Other code tests minValue against -100 to keep counters and to replay a round instead of
        // advancing through listB.
        DeviceUtil.minValue = -100;
        DeviceUtil.numberB = 0;
        DeviceUtil.tempLevel = 0;
        DeviceUtil.cacheSize = 0;
        // Only 0, set by HomeLinkModeClickListener, opens the link game; 1 or any other value
        // opens the crossword.
        if (MainApp.adManager.gameMode == 0) {
            fragment.activity.navController.navigate(R.id.id_gamelink);
        } else {
            fragment.activity.navController.navigate(R.id.id_gamecross);
        }
    }
}
