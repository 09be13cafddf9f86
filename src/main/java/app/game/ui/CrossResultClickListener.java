/*
 * Builds and shows the crossword result dialog. Six optional lines are formed from the game's
 * label/detail pairs and handed, with the activity and the game, to DialogHelper. The helper's
 * payload dialog is then given the helper's extra view as content, sized, made non-cancelable and
 * shown.
 */
package app.game.ui;

import android.app.Dialog;
import android.view.View;

import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.games.gameCross;

import syneNia.DialogHelper;

/**
 * <p>填字游戏中弹出结果对话框的点击监听器</p>
 */
public final class CrossResultClickListener implements View.OnClickListener {
    
    public final gameCross game;
    
    public CrossResultClickListener(gameCross game) {
        this.game = game;
    }
    
    @Override
    public void onClick(View view) {
        final gameCross game = this.game;
        
        // 构建对话框各行文本，空项留空
        String line1 = !game.label1.equals("") ? 
                game.label1 + "  " + game.detail1 : "";
        String line2 = !game.label2.equals("") ? 
                game.label2 + "  " + game.detail2 : "";
        String line3 = !game.label3.equals("") ? 
                game.label3 + "  " + game.detail3 : "";
        String line4 = !game.label4.equals("") ? 
                game.label4 + "  " + game.detail4 : "";
        String line5 = !game.label5.equals("") ? 
                game.label5 + "  " + game.detail5 : "";
        String line6 = !game.label6.equals("") ? 
                game.label6 + "  " + game.detail6 : "";
        
        // 创建对话框
        DialogHelper helper = new DialogHelper(
                game.activity, line1, line2, line3, line4,
                line5, line6, game);
        // A null payload or a dialog without a window skips all remaining steps, so nothing
        // appears.
        Dialog dialog = (Dialog) helper.payload;
        
        // 设置对话框属性并显示
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setContentView((View) helper.extra);
            // Width is 0.88 of MainApp.reserved, truncated, so 1000 gives 880; -2 is WRAP_CONTENT
            // for the height.
            dialog.getWindow().setLayout(
                    (int) (0.88 * MainApp.reserved), -2);
            // Back presses and outside touches do not close this dialog.
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
