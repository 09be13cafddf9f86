/*
 * Click handler for image translation that plays the click sound and shows a TipDialog with
 * request code 11. The picture source chosen there goes to a TranslatePermissionCallback, which
 * requests camera or storage permission.
 */
package app.translate.listeners;

import android.view.View;

import com.cysaren.cz.columns.translate.TranslateFragment;
import com.cysaren.app.utilitis.TipDialog;

public final class ImageTranslateClick implements View.OnClickListener {
    public final TranslateFragment fragment;

    public ImageTranslateClick(TranslateFragment f) {
        fragment = f;
    }

    @Override
    public final void onClick(View view) {
        fragment.activity.playClickSound();
        TipDialog dialog = new TipDialog(fragment.activity, "图片翻译功能需要使用您的摄像头拍摄图片。", "请上传图片", 11, new TranslatePermissionCallback(fragment));
        dialog.show();
    }
}
