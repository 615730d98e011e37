/*
 * Stand-in for the consent service (a user-messaging platform SDK), which is not served here. It
 * asks no server and shows no form: it answers at once from its two settings.
 */
package app.consent

import android.app.Activity
import android.content.Context
import app.util.PerApplication

class ConsentInformation private constructor() {
    /** Whether ads may be requested: no consent is asked for here, so they may. */
    var canRequestAds = true

    /** Whether the privacy options must be offered: no region asks for them here. */
    var isPrivacyOptionsRequired = false

    fun requestConsentInfoUpdate(activity: Activity, onUpdated: () -> Unit) {
        onUpdated()
    }

    /**
     * There is no form to show, so the failure is reported at once.
     */
    fun showPrivacyOptionsForm(activity: Activity, onDismissed: (error: String?) -> Unit) {
        onDismissed("No privacy options form in this build")
    }

    companion object {
        private val shared = PerApplication { ConsentInformation() }

        fun getInstance(context: Context): ConsentInformation = shared.get(context)
    }
}
