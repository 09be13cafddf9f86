package app.data;

/**
 * 章节元信息。
 */
public final class ChapterMeta {
	/** As a sentence pattern (Lesson/patternlist): the picture's URL, and the notes (HTML; their CRLF lines are the follow-read sentences). */
	public String tag;
	public String notes;
	/**
	 * Plain holder; date is kept as a raw string and never parsed here.
	 */
	public String id;
	public String title;
	public String slug;
	public int index;
	public String language;
	public String summary;
	public int wordCount;
	public String author;
	public String description;
	public String cover;
	public String revision;
	public String url;
	public String date;
}
