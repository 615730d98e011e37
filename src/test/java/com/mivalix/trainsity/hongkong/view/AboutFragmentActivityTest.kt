/*
 * Starts AboutFragmentActivity under Robolectric and takes its SettingsFragment from the
 * container. The version row must show the version name and not be selectable. The night mode list
 * must save its index to shared preferences and apply it now and at the next MainActivity start.
 * The legal notices row must open a titled dialog. With privacy options required and the app
 * flagged debuggable, the privacy row must log a ConsentManager line. Up must finish the activity.
 */
package com.mivalix.trainsity.hongkong.view

import android.app.AlertDialog
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.consent.ConsentInformation
import app.map.SettingsFragment
import com.mivalix.trainsity.hongkong.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AboutFragmentActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun start(): Pair<AboutFragmentActivity, SettingsFragment> {
        val activity = Robolectric.buildActivity(AboutFragmentActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.container) as SettingsFragment
    }

    private fun SettingsFragment.pref(key: String) = findPreference<Preference>(key)!!

    @Test
    fun theScreenShowsTheManifestsVersionName() {
        val version = start().second.pref("prefVersion")
        assertEquals("1.0", version.summary)
        assertEquals(false, version.isSelectable)
    }

    @Test
    fun aChosenNightModeIsSavedAppliedAndReadAtTheNextStart() {
        val nightMode = start().second.pref("prefNightMode") as ListPreference
        // The test expects the value "2" to be stored as index 1 under prefNightModeIdx and to set
        // MODE_NIGHT_YES.
        nightMode.value = "2"
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, app.getSharedPreferences("trainsityPrefs", Context.MODE_PRIVATE).getInt("prefNightModeIdx", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // Resetting to MODE_NIGHT_NO before MainActivity starts shows that the mode comes back
        // from the saved preference, not from the change above.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The default night mode is static, so it is reset to keep later tests out of night mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    @Test
    fun theLegalNoticesRowShowsItsDialog() {
        start().second.pref("prefLegalNotices").performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Legal notices", shadowOf(dialog).title)
    }

    @Test
    fun thePrivacyRowAsksTheConsentManager() {
        ConsentInformation.getInstance(app).isPrivacyOptionsRequired = true
        // Sets the debuggable flag that DebugUtils.isDebug reads from the application info.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val privacy = start().second.pref("prefAdvertisement")
        assertEquals("Privacy options", privacy.summary)
        assertTrue(privacy.isSelectable)
        privacy.performClick()
        // Only checks that an entry with the "ConsentManager: " prefix exists under the fragment's
        // tag, not the rest of its text.
        assertTrue(ShadowLog.getLogsForTag("SettingsFragment").any { it.msg.startsWith("ConsentManager: ") })
    }

    @Test
    fun upClosesTheScreen() {
        val activity = start().first
        // Clicking android.R.id.home acts as the toolbar's up button.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
