package callbacks;

import android.graphics.Bitmap;

import com.cysaren.app.utilitis.BitmapCallback;
import com.cysaren.app.utilitis.BitmapListener;
import com.cysaren.app.utilitis.ProgressCallback;
import com.cysaren.cz.application.MainApp;

/**
 * Answer of a TipDialog, switched by kind. Kind 1: the exit question of MainActivity; OK (button
 * 1) closes the app. Kind 9 (classMain's slide images) and kind 10 (patternMain's extra file) are
 * prefetches: the file is on disk when they finish, nothing waits for them.
 */
public final class DialogDismissCallback implements ProgressCallback, BitmapCallback, BitmapListener {
    public final int kind;

    public DialogDismissCallback(int kind) {
        this.kind = kind;
    }

    /** which is the TipDialog button (1 OK, 0 cancel, 2 close), mode the dialog's mode. */
    @Override
    public void onProgress(int which, int mode) {
        switch (kind) {
            case 1:
                if (which == 1) {
                    MainApp.exitApp();
                }
                return;
            default:
        }
    }

    /** Kind 9: a slide image was fetched into the lesson folder; the slide show reads it from there. */
    @Override
    public void onBitmap(Bitmap bitmap) {
    }

    /** Kind 10: the extra file was downloaded into the video cache; the player reads it from there. */
    @Override
    public void onStepDone(String path) {
    }
}
