/*
 * Holds the single TextView of a word row so it is looked up once.
 */
package app.phonetic.listeners;

import android.widget.TextView;

public final class WordLabelHolder {
    public TextView label;
}
