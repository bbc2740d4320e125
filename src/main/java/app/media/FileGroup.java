/*
 * A Serializable holder for a named group of MediaItem files with a path and a total byte size.
 * The string and list fields start empty but not null, and the setters throw on null, so the
 * getters never return null.
 */
package app.media;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class FileGroup implements Serializable {
    private long totalSize;
    private String title = "";
    private String path = "";
    private ArrayList<MediaItem> files = new ArrayList<>();

    public final ArrayList<MediaItem> getFiles() {
        return this.files;
    }

    public final String getTitle() {
        return this.title;
    }

    public final long getTotalSize() {
        return this.totalSize;
    }

    public final void setFiles(ArrayList<MediaItem> files) {
        Intrinsics.checkNotNullParameter(files, "<set-?>");
        // The given list is stored as is, so later changes made through either reference are seen
        // by both.
        this.files = files;
    }

    public final void setTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }

    public final void setPath(String path) {
        Intrinsics.checkNotNullParameter(path, "<set-?>");
        this.path = path;
    }

    public final void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
