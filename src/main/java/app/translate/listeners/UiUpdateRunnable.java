/*
 * A Runnable that refreshes a translate fragment's chat adapter, posted to run on the UI thread,
 * with kind choosing how the target is read.
 */
package app.translate.listeners;

import com.cysaren.cz.columns.translate.TranslateFragment;
import com.cysaren.app.utilitis.PrivacyPolicyDialog;

public final class UiUpdateRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public UiUpdateRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kind 0 expects a PrivacyPolicyDialog whose owner is a TranslateFragment, and any other
        // kind expects a TranslatePermissionCallback. A target of the wrong type throws
        // ClassCastException.
        switch (kind) {
            case 0:
                PrivacyPolicyDialog statusDecoder = (PrivacyPolicyDialog) this.target;
                TranslateFragment fragment = (TranslateFragment) statusDecoder.owner;
                fragment.chatAdapter.notifyDataSetChanged();
                return;

            default:
                TranslatePermissionCallback callback = (TranslatePermissionCallback) this.target;
                callback.fragment.chatAdapter.notifyDataSetChanged();
                return;
        }
    }
}
