/*
 * Serializable search record holding a keyword, the last query text and a count.
 */
package app.data;

import java.io.Serializable;

/**
 * 搜索历史记录。
 */
public final class SearchHistory implements Serializable {

    public String keyword;
    public String lastQuery;
    public int count;

}
