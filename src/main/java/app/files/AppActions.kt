/*
 * Starts store and share intents. Rating opens this package's store page through a market: URI,
 * and sharing wraps a plain-text SEND intent in a system chooser.
 */
package app.files

import android.content.Context
import android.content.Intent
import android.net.Uri

object AppActions {
    private fun storePage(context: Context) =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))

    /**
     * Without a store app, startActivity throws ActivityNotFoundException, which isAvailable can
     * detect beforehand.
     */
    fun rateApp(context: Context) {
        context.startActivity(storePage(context))
    }

    fun shareText(context: Context, text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // The chooser lists every app that accepts text/plain sends; the null title leaves the
        // system's default heading.
        context.startActivity(Intent.createChooser(send, null))
    }

    /**
     * Whether a store app can open the app's page.
     */
    fun isAvailable(context: Context): Boolean = storePage(context).resolveActivity(context.packageManager) != null
}
