/*
 * Selects link mode from the home page by setting adManager.gameMode to 0 before opening the unit
 * page, where GameUnitStartListener reads it to open the link game.
 */
package app.game.ui;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.games.gameHome;

/**
 * <p>主页连连看模式按钮点击监听器</p>
 */
public final class HomeLinkModeClickListener implements View.OnClickListener {
    public final gameHome home;

    public HomeLinkModeClickListener(gameHome home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        MainApp.adManager.gameMode = 0;
        home.activity.navController.navigate(R.id.id_gameunit);
    }
}
