/*
 * Settings screen: uses its toolbar as the action bar with Up enabled and hosts the settings
 * fragment in its container.
 */
package com.midatec.move_sdcard.settings

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import app.settings.SettingsFragment
import app.transfer.AppContext
import com.midatec.move_sdcard.R

class MySettingsActivity : AppContext() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setupActionBar(supportActionBar)
        supportActionBar?.title = getString(R.string.settings)
        // Only on first creation. After recreation, the fragment manager restores the existing
        // fragment, and replacing it again would discard that restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.settings_container, SettingsFragment()).commit()
        }
    }
}
