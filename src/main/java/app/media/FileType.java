package app.media;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FileType {
    IMAGE,
    VIDEO,
    AUDIO,
    DOCUMENT,
    COMPRESSED,
    BROWSER,
    APK,
    OTHERS,
    ;

    /**
     * Built from values(), so entries follow declaration order.
     */
    private static final EnumEntries<FileType> entries = EnumEntriesKt.enumEntries(values());
}
