/*
 * Brings a category's items into line with the activity's selection when the select-all box
 * changes, keeping selectedItems and selectedSize consistent. It then suspends for 400 ms before
 * the caller continues.
 */
package com.midatec.move_sdcard.activity

import android.widget.CheckBox
import app.media.FileCategory
import kotlinx.coroutines.delay

suspend fun selectAll(
    selectAllCheckBox: CheckBox,
    category: FileCategory,
    scanningActivity: ScanningActivity
) {
    if (selectAllCheckBox.isChecked) {
        category.isSelected = true

        // Drop already selected items first so they are not counted twice
        for (file in category.items) {
            if (file.isSelected) {
                scanningActivity.selectedItems.remove(file)
                scanningActivity.selectedSize -= file.size
            }
        }
        // Example: one item of size 5 is already selected and one of size 3 is not. The first loop
        // subtracts 5 and this loop adds 8, so selectedSize grows by a net 3.
        for (file in category.items) {
            file.isSelected = true
            scanningActivity.selectedItems.add(file)
            scanningActivity.selectedSize += file.size
        }
    } else {
        category.isSelected = false

        for (file in category.items) {
            if (file.isSelected) {
                file.isSelected = false
                scanningActivity.selectedItems.remove(file)
                scanningActivity.selectedSize -= file.size
            }
        }
    }
    delay(400)
}
