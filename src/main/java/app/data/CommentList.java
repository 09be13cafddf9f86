package app.data;

import org.json.JSONArray;

/**
 * 评论列表条目。
 */
public final class CommentList {
    // Listening section: clip start, clip end and original text (listeningStart fills them, listeningMain reads them).
    public String avatar;
    public String replyTo;
    public String originalText;

    /**
     * cursor starts as the string "-1", and rating and total start at -1 until set.
     */
    public String cursor = "-1";
    public String id;
    public String bookId;
    public String userId;
    public String body;
    public int likes;
    public int rating = -1;
    public boolean pinned = false;
    public String createdAt;
    public int page;
    public JSONArray replies;
    public int total = -1;
}
