/*
 * Closes the helper's dialog without notifying any callback, unlike DialogCancelListener and
 * ResetDismissListener.
 */
package app.game.ui;

import android.app.Dialog;
import android.view.View;

import syneNia.DialogHelper;

/**
 * <p>关闭结果对话框的点击监听器</p>
 */
public final class ResultDialogDismissListener implements View.OnClickListener {
    
    public final DialogHelper dialogHolder;
    
    public ResultDialogDismissListener(DialogHelper dialogHolder) {
        this.dialogHolder = dialogHolder;
    }
    
    @Override
    public void onClick(View view) {
        DialogHelper holder = dialogHolder;
        Dialog dialog = (Dialog) holder.payload;
        
        // A tap on a dialog that is already closed does nothing; a null payload throws
        // NullPointerException.
        if (dialog.isShowing()) {
            // 关闭对话框
            ((Dialog) holder.payload).dismiss();
        }
    }
}
