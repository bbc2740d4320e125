/*
 * Sends debug and info messages to Logcat under one fixed tag.
 */
package app.common

import android.util.Log

object AppLogger {
    private const val TAG = "MoveToSd"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }
}
