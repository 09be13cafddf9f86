package callbacks;

import com.cysaren.app.utilitis.ProgressCallback;
import com.cysaren.cz.application.MainApp;

/**
 * Answer of a TipDialog, switched by kind. Kind 1: the exit question of MainActivity; OK (button
 * 1) closes the app.
 */
public final class DialogDismissCallback implements ProgressCallback {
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
}
