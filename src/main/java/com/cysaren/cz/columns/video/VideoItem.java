/*
 * Plain data holder for one video entry. Its playing flag marks the current row, and the
 * completion listener clears it when the video ends.
 */
package com.cysaren.cz.columns.video;

public final class VideoItem {
    public int videoId;
    public String title;
    public String subtitle;
    public String description;
    public String videoUrl;
    public String thumbnailUrl;
    public String author;
    public int level;
    public int index;
    public int sequence;
    public double duration;
    public double score;
    public int sortOrder;
    public boolean playing;

    public VideoItem() {
    }
}
