/*
 * Plain holder for one word entry: book id, code, text fields and level.
 */
package com.cysaren.cz.columns;

public final class WordInfo2 {
    public int bookId;
    public String code;
    public String pos;
    public String phonetic;
    public String title;
    public String defaultText;
    public String meaning;
    public String source;
    public int level;
}
