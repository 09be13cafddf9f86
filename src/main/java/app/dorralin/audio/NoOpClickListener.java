/*
 * Click handler whose onClick ignores every click and holds no state.
 */
package app.dorralin.audio;

import android.view.View;

/** OnClickListener that does nothing. */
public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
