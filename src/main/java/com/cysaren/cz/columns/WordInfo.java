/*
 * Plain data holder for a word with its path, URL and metadata.
 */
package com.cysaren.cz.columns;

public final class WordInfo {
	public String word;
	public String path;
	public String url;

    public String author;
    public String[] tags;
    public String summary;

}
