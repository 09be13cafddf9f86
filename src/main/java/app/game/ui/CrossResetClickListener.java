/*
 * Restores a crossword round to its starting state on click. It stops and drops the countdown
 * timer, zeroes the elapsed time, conditionally clears the counters and refreshes the stats. It
 * then walks every answer slot and returns each filled one to an empty, selectable cell.
 */
package app.game.ui;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.games.gameCross;

import app.permission.DeviceUtil;

import java.util.ArrayList;

/**
 * <p>填字题重置按钮监听器</p>
 *
 * <p>清空已填入答案区的内容，恢复游戏初始状态。</p>
 */
public final class CrossResetClickListener implements View.OnClickListener {
    
    public final gameCross game;
    
    public CrossResetClickListener(gameCross game) {
        this.game = game;
    }
    
    @Override
    public void onClick(View view) {
        final gameCross game = this.game;

        // 取消计时器
        CountDownTimer timer = game.timer;
        if (timer != null) {
            timer.cancel();
            // Nulling the field after cancelling leaves the game holding no timer until a new one
            // is assigned.
            game.timer = null;
        }

        // 重置计时
        game.elapsedMillis = 0L;

        // 重置计数器
        if (DeviceUtil.minValue != -100) {
            // Counters survive when minValue is -100, the value GameUnitStartListener sets; any
            // other value clears both.
            game.correctCount = 0;
            game.attemptCount = 0;
        }

        game.updateStats();

        // 重置答案单元格的状态
        ArrayList<TextView> cells = game.slotViews;
        int size = cells.size();
        int index = 0;
        while (index < size) {
            TextView cell = cells.get(index);
            index++;
            // Untagged cells are skipped; a tag of another type throws ClassCastException.
            GridCellTag tag = (GridCellTag) cell.getTag();
            if (tag == null) continue;

            // States 0 and 1 are left alone; a slot at state 3, for example, drops to 1, loses its
            // text and regains the selectable background.
            if (tag.state >= 2) {
                tag.state = 1;
                cell.setText("");
                cell.setBackgroundResource(R.drawable.shape_gameitem_select);

                // 恢复关联单元格的显示
                TextView linked = tag.view;
                ((GridCellTag) linked.getTag()).view.setVisibility(View.VISIBLE);
                linked.setVisibility(View.INVISIBLE);
                // With the link cleared and state at 1, a second reset skips this slot.
                tag.view = null;

                // 清空选中的单元格
                game.selectedView = null;
            }
        }
    }
}
