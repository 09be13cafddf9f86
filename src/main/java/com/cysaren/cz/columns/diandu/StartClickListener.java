/*
 * Touch listener that dismisses the sentence dialog when a touch ends outside its controls: above
 * the dialog root, or in the bottom strip to the left of the record button or to the right of the
 * stop button.
 */
package com.cysaren.cz.columns.diandu;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class StartClickListener implements View.OnTouchListener {
    public final SentencePlayDialog host;
    public final RelativeLayout dialogRoot;
    public final LinearLayout bottomLayout;
    public StartClickListener(SentencePlayDialog host, RelativeLayout dialogRoot, LinearLayout bottomLayout) {
        this.host = host;
        this.dialogRoot = dialogRoot;
        this.bottomLayout = bottomLayout;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Acts only when a gesture ends, and a cancelled gesture counts as ended too.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            SentencePlayDialog host = this.host;
            float x = event.getX();
            float y = event.getY();
            
            View topLayout = dialogRoot;
            // Event coordinates are relative to the touched view, while getTop, getLeft and
            // getRight are relative to each view's parent, so these checks assume those views
            // share one origin.
            int topLayoutHeight = topLayout.getTop();
            int totalWidth = topLayout.getWidth();
            
            // --- 点击对话框上方区域则关闭 ---
            if (x < totalWidth && y < topLayoutHeight) {
                host.dialog.dismiss();
                return false;
            }
            
            int bottomLayoutTop = bottomLayout.getTop();

            //左边关闭对话框的区域，域为录音图标左边
            if (x < host.recordButton.getLeft() && y > bottomLayoutTop) {
                host.dialog.dismiss();
                return false;
            }
            // 右下角关闭区域
            if (x > host.stopButton.getRight() && y > bottomLayoutTop) {
                host.dialog.dismiss();
            }
        }
        // Always returns false, so the event is never consumed and other handlers still receive
        // it.
        return false;
    }
}
