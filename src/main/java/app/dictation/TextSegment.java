/*
 * Immutable record of one text segment: a word with its phonetic string, an offset, a highlight
 * flag, and start and end values, all fixed in the constructor.
 */
package app.dictation;

public final class TextSegment {
    public final String word;
    public final int offset;
    public final boolean highlighted;
    public final String phonetic;
    public final int start;
    public final int end;

    public TextSegment(String word, int offset, boolean highlighted, String phonetic, int start, int end) {
        this.word = word;
        this.offset = offset;
        this.highlighted = highlighted;
        this.phonetic = phonetic;
        this.start = start;
        this.end = end;
    }
}
