package app.ui.stations

import android.app.Activity
import android.content.Context
import app.consent.ConsentInformation
import app.logging.LogEvent
import app.util.PerApplication

/**
 * Asks the consent service whether ads may be requested, tells its listeners when it answers, and
 * opens the privacy options.
 */
class ConsentManager private constructor(context: Context) {
    private val consentInformation = ConsentInformation.getInstance(context)
    private val listeners = ArrayList<Listener>()

    interface Listener {
        fun onConsentUpdated(consentInformation: ConsentInformation)
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun requestConsentUpdate(activity: Activity) {
        consentInformation.requestConsentInfoUpdate(activity) {
            listeners.toList().forEach { it.onConsentUpdated(consentInformation) }
        }
    }

    fun canRequestAds(): Boolean = consentInformation.canRequestAds

    val isPrivacyOptionsRequired: Boolean
        get() = consentInformation.isPrivacyOptionsRequired

    /**
     * A failure reported by the form reaches [log].
     */
    fun showPrivacyOptions(activity: Activity, log: (LogEvent?) -> Unit) {
        consentInformation.showPrivacyOptionsForm(activity) { error ->
            if (error != null) log(LogEvent(TAG, error))
        }
    }

    companion object {
        private val TAG = ConsentManager::class.java.simpleName
        private val shared = PerApplication { ConsentManager(it) }

        /**
         * One shared manager for the application.
         */
        fun getInstance(context: Context): ConsentManager = shared.get(context)
    }
}
