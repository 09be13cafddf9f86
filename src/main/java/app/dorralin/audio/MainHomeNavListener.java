/*
 * Click handler that plays the activity's click sound and then sends the host page's navigation
 * controller to the id_huibenhome destination.
 */
package app.dorralin.audio;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.dorralin.hbMain;

/**
 * 返回主页面
 */
public final class MainHomeNavListener implements View.OnClickListener {

public final hbMain main;
    public MainHomeNavListener(hbMain ma) {
        this.main = ma;
    }

    @Override
    public void onClick(View v) {
        final hbMain ma = this.main;
        ma.activity.playClickSound();
        ma.activity.navController.navigate(R.id.id_huibenhome);
    }
}
