/*
 * Shows the settings screen. onCreate applies the stored night mode, inflates a layout with a
 * toolbar and adds a SettingsFragment into its container. The back key and the toolbar up arrow
 * both end in onBackPressed, which also calls ActivityHelper.handleBack. Other screens start it
 * through createIntent.
 */
package com.mivalix.trainsity.hongkong.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.mivalix.trainsity.hongkong.R
import com.mivalix.trainsity.hongkong.common.App
import helper.ActivityHelper
import app.map.SettingsFragment
import app.util.AppUtils

/**
 * This Activity hosts the [SettingsFragment] below a toolbar with an up button.
 */
class AboutFragmentActivity : AppCompatActivity() {

    override fun onBackPressed() {
        super.onBackPressed()
        ActivityHelper.handleBack(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The stored index picks an entry of dark_theme_values, and that entry's text is parsed to
        // a night-mode constant; it is set before super.onCreate so the activity is created with
        // that mode.
        val nightModeIdx = AppUtils.getPreference(App.instance, "trainsityPrefs", "prefNightModeIdx", 0) as Int
        AppCompatDelegate.setDefaultNightMode(resources.getStringArray(R.array.dark_theme_values)[nightModeIdx].toInt())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_fragment)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.container, SettingsFragment())
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                this.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
         */
        fun createIntent(context: Context): Intent =
                Intent(context, AboutFragmentActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
