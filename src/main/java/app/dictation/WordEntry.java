/*
 * Immutable PlayableItem pairing a LoginDialog callback with an index and a level, all fixed at
 * construction.
 */
package app.dictation;

import app.reveal.LoginDialog;

public final class WordEntry implements PlayableItem {
    public final LoginDialog callback;
    public final int index;
    public final int level;

    public WordEntry(LoginDialog callback, int index, int level) {
        this.callback = callback;
        this.index = index;
        this.level = level;
    }
}
