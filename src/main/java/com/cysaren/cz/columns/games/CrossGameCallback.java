package com.cysaren.cz.columns.games;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

import app.data.PageInfo;
import app.game.ui.OnFinishedCallback;
import app.listeners.BeforeMainDialog;
import app.permission.DeviceUtil;

/**
 * The cross game's finish dialog: continue plays the next round (endless mode) or the next unit
 * of the game unit list; otherwise back to the unit list. Locked units and, in the endless mode,
 * a book not bought show the buy prompt instead.
 */
public final class CrossGameCallback implements OnFinishedCallback {
    public final gameCross game;

    public CrossGameCallback(gameCross game) {
        this.game = game;
    }

    @Override
    public void onFinished(boolean continueGame) {
        game.activity.playClickSound();
        if (!continueGame) {
            game.activity.navController.navigate(R.id.id_gameunit);
            return;
        }
        if (DeviceUtil.minValue == -100) {
            if (!MainApp.adManager.nightMode && !MainApp.isAdBlocked) {
                new BeforeMainDialog(game.activity).show();
                return;
            }
            DeviceUtil.numberB++;
            game.resetGame();
            return;
        }
        int nextIndex = DeviceUtil.minValue + 1;
        if (DeviceUtil.listB == null || nextIndex >= DeviceUtil.listB.size() || DeviceUtil.listB.get(nextIndex) == null) {
            game.activity.navController.navigate(R.id.id_gameunit);
            return;
        }
        PageInfo next = (PageInfo) DeviceUtil.listB.get(nextIndex);
        if (next.width <= 0) {
            game.activity.navController.navigate(R.id.id_gameunit);
            new BeforeMainDialog(game.activity).show();
            return;
        }
        DeviceUtil.defaultZero = String.valueOf(next.height);
        DeviceUtil.minValue = next.number;
        game.resetGame();
    }
}
