/*
 * Opens the more-apps and privacy-policy URLs, read from string resources, in whatever app handles
 * ACTION_VIEW for them.
 */
package app.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.midatec.move_sdcard.R

object LinkUtils {
    fun openMoreApps(context: Context) = open(context, context.getString(R.string.more_apps_url))

    fun openPrivacyPolicy(context: Context) = open(context, context.getString(R.string.privacy_policy_url))

    /**
     * startActivity throws ActivityNotFoundException when no installed app can view the URL.
     */
    private fun open(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
