/*
 * A bag of public book fields with no checks or links between them; strings start null and numbers
 * start at 0.
 */
package app.data;

/**
 * 图书详情信息。
 */
public final class BookDetail {
    /** Word texts of a textbook sentence row and its position in the unit list (TextbookMain, TextbookAdapter). */
    public String nickname2;
    public String thumbnail;
    public String altTitle;
    public String label2;
    public String rawTitle;
    public String version2;
    public int index;

    /**
     * Core catalogue fields; year, price and rating default to 0, so a 0 cannot be told apart from
     * unset.
     */
    public String id;
    public String title;
    public String author;
    public String publisher;
    public String isbn;
    public String category;
    public String subtitle;
    public int year;
    public int pageCount;
    public double price;
    public double rating;
    public String coverUrl;
    public String summary;
    /**
     * cover sits beside coverUrl and image, and nothing here ties the three together.
     */
    public String cover;
    public String format;
    public int size;
    public String language;
    public String tag;
    public String edition;
    public String image;
    public String series;
    public int seriesIndex;
    public String translator;
    public String source;
    public String shelf;
    public int rank;
    public String location;
    public boolean free;
    public double discount;
    public String ownerId;
    public String ownerName;
    public String note;
    public int copies;
    public int priority;
    public boolean hidden;
    public String brand;
    /**
     * version is separate from version2 above, and neither is derived from the other.
     */
    public String version;
    public String region;
    public String hash;
    public double weight;
    public int duration;
    public String code;
    public int level;
    public String keyword;
    /**
     * nickname and label are separate from nickname2 and label2 above.
     */
    public String nickname;
    public String remark;
    public String label;
    public String intro;
    public String link;

}
