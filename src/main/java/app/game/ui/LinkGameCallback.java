/*
 * Serves two callbacks whose meaning depends on what owner holds. onResult treats owner as a
 * LoginDialog: it writes a scaled score into the dialog's DownloadTask and refreshes the adapter,
 * unless the PhoneticFollow behind that adapter has stopped. onFinished treats owner as a
 * gameLink. Depending on its flag and DeviceUtil state, it replays the round, loads the next listB
 * unit or returns to the unit page.
 */
package app.game.ui;

import android.text.TextUtils;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.games.gameLink;
import com.cysaren.cz.columns.phonetic.PhoneticFollow;
import com.cysaren.app.utilitis.OnResultCallback;

import adapter.UnitAdapter;
import app.permission.DeviceUtil;
import app.data.DownloadTask;
import app.data.PageInfo;
import app.reveal.LoginDialog;
import app.listeners.BeforeMainDialog;

/**
 * 同时实现两个接口：
 * - OnFinishedCallback：游戏结束回调（继续/结束）
 * - OnResultCallback：通用结果回调
 */
public final class LinkGameCallback implements OnFinishedCallback, OnResultCallback {
    /**
     * This holds a gameLink for onFinished or a LoginDialog (recording upload) for onResult; any other type
     * fails the cast.
     */
    public Object owner;

    public LinkGameCallback(Object owner) {
        this.owner = owner;
    }

    // ==================== OnResultCallback 实现 ====================

    @Override
    public void onResult(int resultCode, String data, int count, String message) {
        LoginDialog holder = (LoginDialog) owner;
        PhoneticFollow follow = (PhoneticFollow) ((UnitAdapter) holder.holder).owner;

        // Once the follow page has stopped, the result is dropped and nothing is written or
        // refreshed.
        if (follow.stopped) {
            return;
        }

        // Null or empty data counts as 0.0; the score is scaled by ten and truncated, so "3.7"
        // stores 37. Non-numeric text throws NumberFormatException.
        String value = TextUtils.isEmpty(data) ? "0.0" : data;
        DownloadTask task = (DownloadTask) holder.secondary;
        task.timeout = (int) (10.0 * Double.parseDouble(value));
        ((UnitAdapter) holder.holder).notifyDataSetChanged();
    }

    // ==================== OnFinishedCallback 实现 ====================

    @Override
    public void onFinished(boolean ok) {
        gameLink game = (gameLink) owner;

        if (ok) {  // 继续游戏
            game.activity.playClickSound();
            // -100 marks a round started from the unit page, so continuing replays it; without
            // nightMode or ad blocking, only BeforeMainDialog is shown.
            if (DeviceUtil.minValue == -100) {
                if (!MainApp.adManager.nightMode && !MainApp.isAdBlocked) {
                    new BeforeMainDialog(game.activity).show();
                    return;
                }
                // numberB rises by one per replay, counting from the 0 set in
                // GameUnitStartListener.
                DeviceUtil.numberB++;
                game.resetGame();
            } else {  // 从 listB 获取下一个单元
                // The next unit is read at index minValue + 1, so a minValue of 4 reads entry 5; a
                // null entry ends the sequence.
                PageInfo next = (PageInfo) DeviceUtil.listB.get(DeviceUtil.minValue + 1);
                if (next == null) {  // 没有更多单元，返回单元页
                    game.activity.navController.navigate(R.id.id_gameunit);
                } else {
                    // A width of 0 or less opens the unit page and shows BeforeMainDialog over it.
                    if (next.width <= 0) {
                        game.activity.navController.navigate(R.id.id_gameunit);
                        new BeforeMainDialog(game.activity).show();
                    } else {  // 加载下一个单元
                        // The unit's height and number become defaultZero and minValue before
                        // resetGame, so the next continue reads index number + 1.
                        DeviceUtil.defaultZero = String.valueOf(next.height);
                        DeviceUtil.minValue = next.number;
                        game.resetGame();
                    }
                }
            }
        } else {  // 不再继续，返回单元页
            game.activity.playClickSound();
            game.activity.navController.navigate(R.id.id_gameunit);
        }
    }

    /**
     * Owner stays null here, so either callback throws NullPointerException until owner is set.
     */
    public LinkGameCallback() {}
}
