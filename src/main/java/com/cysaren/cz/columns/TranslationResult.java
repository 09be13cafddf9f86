/*
 * Holds one dictionary lookup's display state: source, target, audio and phonetic strings plus a
 * list of sections. A single instance lives in MainApp.adManager.pageStyle and is reused across
 * lookups.
 */
package com.cysaren.cz.columns;

import java.util.ArrayList;

public final class TranslationResult {
    public String target;
    public String rawResponse;
    public String audioFile;
    public String sourceLanguage;
    public String normalizedSource;
    public int errorCode;
    public String query;
    public String displaySource;
    public String phonetic;
    /**
     * Sections in display order, appended by the result handler.
     */
    public final ArrayList items;

    public TranslationResult() {
        this.errorCode = 0;
        this.normalizedSource = "";
        this.displaySource = "";
        this.audioFile = "";
        this.phonetic = "";
        this.sourceLanguage = "";
        this.target = "";
        this.query = "";
        this.rawResponse = "";
        this.items = new ArrayList();
    }

    /**
     * Restores the constructor's values so the shared instance can be reused; trimToSize also
     * releases the list's spare capacity.
     */
    public final void reset() {
        this.errorCode = 0;
        this.normalizedSource = "";
        this.displaySource = "";
        this.audioFile = "";
        this.phonetic = "";
        this.sourceLanguage = "";
        this.target = "";
        this.query = "";
        this.rawResponse = "";
        this.items.clear();
        this.items.trimToSize();
    }
}
