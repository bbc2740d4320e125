/*
 * Holds one category of files for a list: a title, a FileType, a byte total, a selection flag and
 * a mutable list of the MediaItem entries in it.
 */
package app.media;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class FileCategory {
    private long size;
    private boolean selected;
    private String title;
    private int count;
    private FileType fileType;
    private ArrayList<MediaItem> items;

    public FileCategory(String title, int count, FileType fileType) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(fileType, "fileType");
        this.title = title;
        this.count = count;
        this.fileType = fileType;
        // The list starts empty, and getItems returns this same instance, so callers fill and
        // change it in place.
        this.items = new ArrayList<>();
    }

    public final FileType getFileType() {
        return this.fileType;
    }

    public final ArrayList<MediaItem> getItems() {
        return this.items;
    }

    public final String getTitle() {
        return this.title;
    }

    public final long getSize() {
        return this.size;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void setSize(long size) {
        this.size = size;
    }
}
