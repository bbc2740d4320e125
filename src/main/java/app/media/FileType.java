/*
 * The kinds of file that MediaItem and FileCategory are tagged with.
 */
package app.media;

public enum FileType {
    IMAGE,
    VIDEO,
    AUDIO,
    DOCUMENT,
    COMPRESSED,
    BROWSER,
    APK,
    OTHERS
}
