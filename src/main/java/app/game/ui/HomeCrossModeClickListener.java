/*
 * Selects crossword mode from the home page by setting adManager.gameMode to 1 before opening the
 * unit page, where GameUnitStartListener reads it to open the crossword game.
 */
package app.game.ui;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.games.gameHome;

/**
 * <p>主页填字模式按钮点击监听器</p>
 */
public final class HomeCrossModeClickListener implements View.OnClickListener {
    public final gameHome home;

    public HomeCrossModeClickListener(gameHome home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        MainApp.adManager.gameMode = 1;
        home.activity.navController.navigate(R.id.id_gameunit);
    }
}
