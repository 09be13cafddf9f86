/*
 * A click handler that switches the translate screen between text and voice input, using the
 * clicked view's integer tag as the current mode.
 */
package app.translate.listeners;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.translate.TranslateFragment;

public final class InputModeToggleListener implements View.OnClickListener {

    public final TranslateFragment fragment;

    public InputModeToggleListener(TranslateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The tag must already hold an Integer, because a null or other type makes this cast
        // throw. Tag 0 switches to voice: it hides the text field, shows the speak button and sets
        // the keyboard icon, so the next click switches back.
        int tag = (int) view.getTag();
        TranslateFragment fragment = this.fragment;
        if (tag == 0) {
            view.setTag(1);
            view.setBackgroundResource(R.drawable.ic_send_keyboard);
            fragment.editInput.setVisibility(View.GONE);
            fragment.speakButton.setVisibility(View.VISIBLE);
            return;
        }
        view.setTag(0);
        view.setBackgroundResource(R.drawable.ic_send_sound);
        fragment.speakButton.setVisibility(View.GONE);
        fragment.editInput.setVisibility(View.VISIBLE);
    }
}
