/*
 * Immutable PlayableItem wrapping an array of TextSegment values.
 */
package app.dictation;

public final class SegmentList implements PlayableItem {
    public final TextSegment[] segments;

    public SegmentList(TextSegment[] segments) {
        this.segments = segments;
    }
}
