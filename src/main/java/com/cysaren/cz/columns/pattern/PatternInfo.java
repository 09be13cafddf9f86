/*
 * Plain data holder for one pattern sentence: its text, ordering, progress, score and rating, the
 * audio source, and the recording path it uses.
 */
package com.cysaren.cz.columns.pattern;

public final class PatternInfo {
    public int position;
    public String title;
    public String description;
    public int sortIndex;
    public int index;
    public boolean finished;
    public double score;
    public int level;
    public String answer;
    public double rating;
    public String audioUrl;
    public String filePath;// 录音文件路径
    public String content;
    /** Id of the sentence's recording: pattern index * 10 + line. */
    public int fileId;
}
