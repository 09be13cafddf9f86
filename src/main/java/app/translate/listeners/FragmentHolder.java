/*
 * Keeps a fixed reference to a TranslateFragment so it can be passed as one object.
 */
package app.translate.listeners;

import com.cysaren.cz.columns.translate.TranslateFragment;

public final class FragmentHolder {

    public final TranslateFragment fragment;

    public FragmentHolder(TranslateFragment fragment) {
        this.fragment = fragment;
    }
}
