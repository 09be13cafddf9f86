package com.cysaren.cz.columns.ganhuo;

/**
 * One timed slide of a class lesson (a row of Lesson/slide, funcid 147): the picture shown from
 * time (ms) on.
 */
public final class SlideItem implements java.io.Serializable {
    public int time;
    public String imageName;
    public String imageUrl;
}
