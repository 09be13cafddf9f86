package app.game.ui;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.games.gameLink;
import com.cysaren.app.utilitis.BaseMainFragment;

/**
 * gameLink 游戏返回单元页按钮点击监听器
 */
public final class LinkGameClickListener implements View.OnClickListener {
    public final gameLink game;

    public LinkGameClickListener(gameLink game) {
        this.game = game;
    }

    @Override
    public void onClick(View v) {
        BaseMainFragment fragment = game;
        // The game's onDestroyView closes its popup and timer once the unit page replaces it, as in
        // CrossGameClickListener.
        fragment.activity.playClickSound();
        fragment.activity.navController.navigate(R.id.id_gameunit);
    }
}
