/*
 * Empty marker interface giving SegmentList and WordEntry a common item type.
 */
package app.dictation;

public interface PlayableItem {
   
}
