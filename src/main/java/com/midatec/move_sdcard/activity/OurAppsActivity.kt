/*
 * About screen that sets up the toolbar as action bar with the about title, shows the ad-free
 * label only when isLastReadSuccess is true, and makes the underlined more-apps text open
 * LinkUtils.openMoreApps; the home button closes it.
 */
package com.midatec.move_sdcard.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import app.common.LinkUtils
import app.util.isLastReadSuccess
import com.midatec.move_sdcard.R
import app.transfer.AppContext

class OurAppsActivity : AppContext() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.our_apps_activity)
        val toolbar = findViewById<Toolbar>(R.id.my_awesome_toolbar)
        setSupportActionBar(toolbar)
        // The !! throws if no action bar was installed; the title is set afterwards so it
        // overrides any title setupActionBar sets.
        setupActionBar(supportActionBar!!)
        supportActionBar?.title = getString(R.string.about)
        // ad free
        val adfreeVersion = findViewById<TextView>(R.id.adfree_version)
        // GONE rather than INVISIBLE, so the label takes no space unless the app was bought.
        adfreeVersion.visibility = if (isLastReadSuccess()) View.VISIBLE else View.GONE

        // click on more apps
        val moreAppsText = findViewById<TextView>(R.id.more_apps_text)
        moreAppsText.text = HtmlCompat.fromHtml("<u>More apps from Bluefield Apps</u>", HtmlCompat.FROM_HTML_MODE_LEGACY)
        moreAppsText.setOnClickListener { LinkUtils.openMoreApps(this@OurAppsActivity) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        // Every item is reported as handled, not only home.
        return true
    }
}
