/*
 * A Serializable record for one file: its name, path, MIME type, title, FileType, byte size, id
 * and whether it is selected.
 */
package app.media;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class MediaItem implements Serializable {
    private long id;
    /**
     * String fields default to empty and the type defaults to IMAGE, so an item on which no setter
     * was called still has non-null values. Every object setter rejects null.
     */
    private String name = "";
    private String path = "";
    private FileType type = FileType.IMAGE;
    private String mimeType = "";
    private String title = "";
    private boolean selected = false;
    private long size = 0;

    public final FileType getType() {
        return this.type;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getName() {
        return this.name;
    }

    public final String getMimeType() {
        return this.mimeType;
    }

    public final long getSize() {
        return this.size;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setType(FileType fileType) {
        Intrinsics.checkNotNullParameter(fileType, "<set-?>");
        this.type = fileType;
    }

    public final void setPath(String path) {
        Intrinsics.checkNotNullParameter(path, "<set-?>");
        this.path = path;
    }

    public final void setTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setMimeType(String mimeType) {
        Intrinsics.checkNotNullParameter(mimeType, "<set-?>");
        this.mimeType = mimeType;
    }

    /**
     * Only the flag on this item changes; lists such as SelectionState's selected files are not
     * updated here.
     */
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final void setId(long id) {
        this.id = id;
    }
}
