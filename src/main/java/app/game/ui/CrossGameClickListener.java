package app.game.ui;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.games.gameCross;
import com.cysaren.app.utilitis.BaseMainFragment;

/**
 * gameCross 游戏返回单元页按钮点击监听器
 */
public final class CrossGameClickListener implements View.OnClickListener {
    public final gameCross game;

    public CrossGameClickListener(gameCross game) {
        this.game = game;
    }

    @Override
    public void onClick(View v) {
        BaseMainFragment fragment = game;
        // The game's onDestroyView closes its popup and timer once the unit page replaces it, as in
        // LinkGameClickListener.
        fragment.activity.playClickSound();
        fragment.activity.navController.navigate(R.id.id_gameunit);
    }
}
