/*
 * Stand-in for the video cache library's file-name generator interface (com.danikula.videocache),
 * which no registry here serves. Written from the app's callers; only what they use.
 */
package com.danikula.videocache.file;

/** Maps a media URL to the name of its file in the cache directory. */
public interface FileNameGenerator {
    String generate(String url);
}
