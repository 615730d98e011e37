/*
 * Builds the settings screen from the about XML, backed by the shared preferences file named
 * trainsityPrefs. It shows the app version, a privacy options entry handled by ConsentManager, a
 * night mode list and a legal notices dialog. The change listener is registered only between
 * onResume and onPause. A night mode change saves the chosen index, applies the mode and recreates
 * the activity.
 */
package app.map

import android.app.AlertDialog
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.logging.LogEvent
import app.ui.stations.ConsentManager
import app.util.AppUtils
import app.util.DebugUtils
import com.mivalix.trainsity.hongkong.R
import com.mivalix.trainsity.hongkong.common.App

class SettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created lazily because the activity is only available once the fragment is attached.
     */
    private val helper: ConsentManager by lazy {
        ConsentManager.getInstance(requireActivity())
    }

    private fun setupAdvertPreference(key: String) {
        val advertPreference: Preference = findPreference<Preference>(key) as Preference

        if (key == "prefAdvertisement") {
            val showPrivacyOptions = helper.isPrivacyOptionsRequired

            advertPreference.summary = getString(R.string.privacy_options)
            // The entry can be tapped only when ConsentManager reports that privacy options are
            // required.
            advertPreference.isSelectable = showPrivacyOptions
        }

        advertPreference.onPreferenceClickListener = this
    }

    private fun setupNightModePreference(key: String) {
        val nightModePref: Preference? = findPreference(key)

        val lp = nightModePref as ListPreference
        // Falls back to the first entry when nothing has been stored yet.
        if (lp.value == null) lp.setValueIndex(0)


        val summary: CharSequence = when {
            key == "prefNightMode" -> {
                val prefIndex = lp.findIndexOfValue(lp.value)

                // A value not among the entries leaves both the summary and the night mode
                // untouched.
                if (prefIndex == -1) return

                val nightModeStr = lp.value
                // The stored value is parsed as the AppCompatDelegate mode number and applied at
                // once.
                AppCompatDelegate.setDefaultNightMode(nightModeStr.toInt())
                lp.entries[prefIndex]
            }
            else -> lp.value.toString()
        }

        lp.summary = summary
    }

    private fun setPreferenceSummary(key: String, value: String) {
        val preference: Preference? = findPreference(key)
        // Used for read-only info such as the version; a missing preference is skipped.
        preference?.isSelectable = false
        preference?.summary = value
    }

    override fun onPause() {
        super.onPause()
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        helper.requestConsentUpdate(requireActivity())
        // Set before the XML is inflated so that the preferences read and write this named file.
        preferenceManager.sharedPreferencesName = "trainsityPrefs"
        addPreferencesFromResource(R.xml.about)

        val version: String? = activity?.packageManager?.getPackageInfo(
            activity?.packageName.toString(), 0)?.versionName

        try {
            // A missing version name shows as an empty summary.
            setPreferenceSummary("prefVersion", version ?: "")

            setupAdvertPreference("prefAdvertisement")
            setupNightModePreference("prefNightMode")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun onPreferenceClick(preference: Preference) : Boolean {
        when {
            preference.key.equals("prefAdvertisement", ignoreCase = true) -> {
                // Passes logMessage so that the consent flow's events are logged only in debug
                // builds.
                helper.showPrivacyOptions(
                    activity = requireActivity(),
                    log = ::logMessage
                )
            }
        }

        return true
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        when {
            preference.key.equals("prefLegalNotices", ignoreCase = true) -> {
                val dialog = AlertDialog.Builder(activity)
                dialog.setTitle(resources.getString(R.string.legal_notices))
                dialog.setMessage(
                    "The Software is provided \"as is\" without warranty of any kind, either express " +
                        "or implied, including without limitation any implied warranties of condition, " +
                        "uninterrupted use, merchantability, fitness for a particular purpose, or " +
                        "non-infringement")
                dialog.show()
            }
        }

        // The base handling still runs after the legal notices dialog is shown.
        return super.onPreferenceTreeClick(preference)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        val pref = findPreference<Preference>(key.toString())

        when {
            key == "prefNightMode" -> {
                val listPref = pref as ListPreference
                val prefIndex = listPref.findIndexOfValue(listPref.value)

                listPref.summary = listPref.entries[prefIndex]

                var themeIndex = AppCompatDelegate.MODE_NIGHT_NO
                // Index 0 maps to MODE_NIGHT_NO and index 1 maps to MODE_NIGHT_YES; any other
                // index keeps MODE_NIGHT_NO.
                themeIndex = when (prefIndex) {
                    0 -> AppCompatDelegate.MODE_NIGHT_NO
                    1 -> AppCompatDelegate.MODE_NIGHT_YES
                    else -> themeIndex
                }

                // Stores the index under its own key in trainsityPrefs, separate from the list
                // value.
                AppUtils.putPreference(App.appContext, "trainsityPrefs", "prefNightModeIdx", prefIndex)
                AppCompatDelegate.setDefaultNightMode(themeIndex)

                // Recreating the activity makes the new night mode take effect on screen.
                activity?.recreate()
            }
        }
    }

    companion object {
        private val TAG = SettingsFragment::class.java.simpleName

        /**
         * Logs only when the app is debuggable; null events are dropped.
         */
        private fun logMessage(event: LogEvent?) {
            if (event != null && DebugUtils.isDebug()) {
                Log.d(TAG, "${event.tag}: ${event.message}")
            }
        }
    }
}
