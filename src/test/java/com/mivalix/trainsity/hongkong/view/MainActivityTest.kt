/*
 * Drives the main screen under Robolectric: each test builds the activity fresh and lets the main
 * looper run its posted work. It then checks the map pager, the action bar title, the stored
 * preference or the intent the activity started. start(), pager() and select() wrap the
 * build-and-idle step, the pager lookup and a drawer choice made through onNavigationItemSelected.
 * The preferences file is written before start() to seed a map position and read after a drawer
 * choice to check what was stored.
 */
package com.mivalix.trainsity.hongkong.view

import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import android.webkit.WebView
import androidx.viewpager.widget.ViewPager
import app.model.Station
import com.google.android.material.navigation.NavigationView
import com.mivalix.trainsity.hongkong.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Writes here only reach the activity if they happen before start(), since the activity reads
     * prefMapPosition as it opens.
     */
    private val prefs = app.getSharedPreferences("trainsityPrefs", Context.MODE_PRIVATE)

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // setup() runs the lifecycle through resume, but work posted to the paused main looper,
        // such as page loads, only runs once it is idled.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun MainActivity.pager() = findViewById<ViewPager>(R.id.container)

    /**
     * Calls the listener directly with the menu's item rather than tapping the drawer, so the
     * drawer never has to be opened first.
     */
    private fun MainActivity.select(itemId: Int) =
        onNavigationItemSelected(findViewById<NavigationView>(R.id.navigation_view).menu.findItem(itemId))

    @Test
    fun startOpensOnTheStoredMapWithItsTitle() {
        // commit() writes synchronously, so the value is already stored when start() builds the
        // activity.
        prefs.edit().putInt("prefMapPosition", 1).commit()
        val activity = start()
        assertEquals(1, activity.pager().currentItem)
        assertEquals("Hong Kong Island", activity.supportActionBar!!.title)
    }

    @Test
    fun aMapInTheDrawerIsShownAndStored() {
        val activity = start()
        activity.select(R.id.nav_map_island)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.pager().currentItem)
        assertEquals("Hong Kong Island", activity.supportActionBar!!.title)
        assertEquals(1, prefs.getInt("prefMapPosition", 0))
    }

    @Test
    fun aboutInTheDrawerStartsTheAboutScreen() {
        val activity = start()
        activity.select(R.id.nav_about)
        assertEquals(AboutFragmentActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theFabStartsTheRoutePlannerWithNoStation() {
        val activity = start()
        activity.findViewById<android.view.View>(R.id.fab).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(RouteActivity::class.java.name, intent.component!!.className)
        // Null extras show the planner receives neither routeFromStation nor routeToStation.
        assertNull(intent.extras)
    }

    @Test
    fun aMapPageLoadsItsSvgWithTheStationBridge() {
        val webView = start().findViewById<WebView>(R.id.map_detail)
        val page = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals("image/svg+xml", page.mimeType)
        // The SVG markup itself carries the bridge call for each station, so the test checks for
        // the call with Admiralty's code.
        assertTrue(page.data.contains("Android.onStationClick('ADM')"))
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") != null)
    }

    @Test
    fun aStationTapOffersFourChoicesThatEachStartTheirIntent() {
        val activity = start()
        val bridge = shadowOf(activity.findViewById<WebView>(R.id.map_detail)).getJavascriptInterface("Android")
        // The bridge's type is not visible here, so onStationClick is found by reflection and
        // invoked the way the page's script would call it.
        val click = bridge.javaClass.getMethod("onStationClick", String::class.java)
        // Each pass taps ADM again because clicking an item closes the dialog; choices 0 to 3 give
        // map, street view, route from and route to, as the assertions below check.
        val started = (0 until 4).map { choice ->
            click.invoke(bridge, "ADM")
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            assertEquals(4, shadowOf(dialog).items.size)
            shadowOf(dialog).clickOnItem(choice)
            shadowOf(activity).nextStartedActivity
        }
        assertEquals("geo:22.279,114.165?q=22.279%2C114.165(Admiralty)", started[0].data.toString())
        assertEquals("google.streetview:cbll=22.279,114.165&cbp=0,0.0,0,1.0,0.0&mz=16", started[1].data.toString())
        assertEquals("ADM", started[2].getParcelableExtra<Station>("routeFromStation")!!.code)
        assertEquals("ADM", started[3].getParcelableExtra<Station>("routeToStation")!!.code)
        // Clearing the latest dialog makes the null check below prove that the unknown code XXX
        // opened no dialog, rather than finding the one left from the loop.
        ShadowAlertDialog.reset()
        click.invoke(bridge, "XXX")
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
