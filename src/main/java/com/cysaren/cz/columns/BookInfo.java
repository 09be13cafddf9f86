/*
 * Plain holder for a book's title, subtitle, level and URL.
 */
package com.cysaren.cz.columns;

public final class BookInfo {
    public String title, subtitle;
	public int level;
    public String url;
}
