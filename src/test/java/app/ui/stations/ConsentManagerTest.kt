/*
 * Drives ConsentManager under Robolectric through the ConsentInformation it shares with the test,
 * both fetched for the same application. A consent update must reach every added listener with
 * that information. canRequestAds and isPrivacyOptionsRequired must read its current values. The
 * main and route screens must load and show their banners and destroy them when closed.
 */
package app.ui.stations

import android.os.Looper
import app.consent.ConsentInformation
import com.google.android.gms.ads.AdView
import com.mivalix.trainsity.hongkong.R
import com.mivalix.trainsity.hongkong.view.MainActivity
import com.mivalix.trainsity.hongkong.view.RouteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val information = ConsentInformation.getInstance(app)
    /**
     * Manager and information come from the same application, so the manager wraps the very
     * information object the test changes.
     */
    private val manager = ConsentManager.getInstance(app)

    @Test
    fun requestConsentUpdateTellsEachListenerWithTheInformation() {
        val told = ArrayList<ConsentInformation>()
        repeat(2) {
            manager.addListener(object : ConsentManager.Listener {
                override fun onConsentUpdated(consentInformation: ConsentInformation) {
                    told.add(consentInformation)
                }
            })
        }
        manager.requestConsentUpdate(Robolectric.buildActivity(android.app.Activity::class.java).get())
        // The update answers before requestConsentUpdate returns, so both listeners have already
        // run here.
        assertEquals(2, told.size)
        told.forEach { assertSame(information, it) }
    }

    @Test
    fun canRequestAdsAndPrivacyOptionsFollowTheInformation() {
        information.canRequestAds = false
        information.isPrivacyOptionsRequired = true
        assertFalse(manager.canRequestAds())
        assertTrue(manager.isPrivacyOptionsRequired)
        information.canRequestAds = true
        information.isPrivacyOptionsRequired = false
        assertTrue(manager.canRequestAds())
        assertFalse(manager.isPrivacyOptionsRequired)
    }

    @Test
    fun bothActivitiesStartTheirBannerThroughIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val route = Robolectric.buildActivity(RouteActivity::class.java).setup()
        // Idling the main looper runs work the activities queued while starting, which the test
        // expects to include loading both banners.
        shadowOf(Looper.getMainLooper()).idle()
        val banners = listOf(main.get().findViewById<AdView>(R.id.mainAdView), route.get().findViewById(R.id.routeActivityAdView))
        for (banner in banners) {
            assertTrue(banner.isLoaded)
            assertEquals(android.view.View.VISIBLE, banner.visibility)
        }
        // A closed screen destroys its banner.
        main.pause().stop().destroy()
        route.pause().stop().destroy()
        banners.forEach { assertTrue(it.isDestroyed) }
    }
}
