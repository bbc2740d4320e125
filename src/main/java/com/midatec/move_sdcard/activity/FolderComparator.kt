/*
 * Orders file groups by their total size, largest first, for sorting.
 */
package com.midatec.move_sdcard.activity

import app.media.FileGroup

// largest folders first
class FolderComparator : Comparator<FileGroup> {
    override fun compare(o1: FileGroup, o2: FileGroup): Int {
        return o2.totalSize.compareTo(o1.totalSize)
    }
}
