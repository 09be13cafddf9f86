/*
 * Note text tied to a book and chapter, with a pinned flag.
 */
package app.data;

/**
 * 笔记条目。
 */
public final class NoteEntry {

    public String noteId;
    public String bookId;
    public String chapter;
    public String text;
    public boolean pinned;
}
