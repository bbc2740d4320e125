/*
 * Builds the settings screen from R.xml.app_preferences and wires up its entries. The theme choice
 * is applied through applyThemeMode, the language through AppCompatDelegate per-app locales, and
 * two entries open links through LinkUtils. The host activity must be a MySettingsActivity,
 * because onCreatePreferences casts to it and the listeners use it.
 */
package app.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.LocaleManagerCompat
import androidx.core.os.LocaleListCompat
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.ads.applyThemeMode
import app.common.AppLogger
import app.common.LinkUtils
import app.util.isAtLeastAndroid10
import com.midatec.move_sdcard.R
import com.midatec.move_sdcard.settings.MySettingsActivity

class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * Assigned in onCreatePreferences before any listener is registered, so the listeners can rely
     * on it.
     */
    private lateinit var baseActivity: MySettingsActivity


    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        baseActivity = getActivity() as MySettingsActivity
        addPreferencesFromResource(R.xml.app_preferences)

        findPreference<ListPreference>("app_theme_val")?.apply{
            // The default is chosen only when no value is stored, and it depends on whether the
            // device is at least Android 10.
            if(value==null){
                setValueIndex(if(baseActivity.isAtLeastAndroid10()) 2 else 0)
            }
            // The stored value is a string parsed with toInt(), so every entry value in the list
            // has to be numeric.
            setOnPreferenceChangeListener { _, newValue ->
                baseActivity.applyThemeMode(newValue.toString().toInt())
                true
            }
        }

        findPreference<ListPreference>("app_language")?.apply {
            // Shows the first two characters of the locale string, for example "en_US" becomes
            // "en". When no per-app locale is set, it falls back to the first system locale.
            if (!AppCompatDelegate.getApplicationLocales().isEmpty()){
                setValue(AppCompatDelegate.getApplicationLocales().get(0).toString().take(2))
            } else {
                setValue(
                    LocaleManagerCompat.getSystemLocales(requireContext()).get(0).toString().take(2)
                )
            }
            setOnPreferenceChangeListener { _, newValue ->
                AppLogger.log(newValue.toString())
                // The chosen value is read as language tags and set as the locale for the whole
                // app.
                val appLocale: LocaleListCompat = LocaleListCompat.forLanguageTags(newValue.toString())
                AppCompatDelegate.setApplicationLocales(appLocale)
                true
            }
        }

        // Returning true marks the click as handled.
        findPreference<Preference>("moreapps")?.setOnPreferenceClickListener {
            LinkUtils.openMoreApps(baseActivity)
            true
        }

        findPreference<Preference>("privacypolicy")?.setOnPreferenceClickListener {
            LinkUtils.openPrivacyPolicy(baseActivity)
            true
        }

    }
}
