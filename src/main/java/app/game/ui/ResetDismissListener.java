/*
 * Dismisses the helper's dialog and reports false to the helper's owner as an OnFinishedCallback;
 * LinkGameCallback.onFinished takes false as returning to the unit page.
 */
package app.game.ui;

import android.app.Dialog;
import android.view.View;

import syneNia.DialogHelper;

/**
 * <p>关闭对话框并以 false 通知回调的点击监听器</p>
 */
public final class ResetDismissListener implements View.OnClickListener {
    
    public final DialogHelper dialogHolder;
    
    public ResetDismissListener(DialogHelper dialogHolder) {
        this.dialogHolder = dialogHolder;
    }
    
    @Override
    public void onClick(View view) {
        DialogHelper holder = dialogHolder;
        Dialog dialog = (Dialog) holder.payload;
        
        // A dialog that is not showing is neither dismissed nor reported, so repeated taps fire
        // the callback once per showing.
        if (dialog.isShowing()) {
            // 关闭对话框
            ((Dialog) holder.payload).dismiss();
            // 通知回调（参数为false）
            ((OnFinishedCallback) holder.owner).onFinished(false);
        }
    }
}
