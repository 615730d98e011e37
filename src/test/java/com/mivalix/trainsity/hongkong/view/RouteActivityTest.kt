/*
 * Drives the route planner screen under Robolectric through its station buttons, station dialog,
 * search field, swap, share and stop taps. It then reads back the button labels, the summary text
 * and the stop rows. pick() taps a button and clicks the dialog row whose label ends with the
 * bracketed code. The route may not be ready when the looper first goes idle, so awaitRoute()
 * polls through until() for a settled screen. rows() and rowViews() read the RecyclerView's bound
 * holders, so they rely on every row being laid out.
 */
package com.mivalix.trainsity.hongkong.view

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.StationRepository
import com.mivalix.trainsity.hongkong.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The route screen as a user drives it. Admiralty to Kowloon is quickest through Central and the
 * transfer walk to Hong Kong: 120 + 300 + 180 seconds in hongkong.db.
 */
@RunWith(RobolectricTestRunner::class)
class RouteActivityTest {
    /**
     * A getter, so each use looks up the main looper's shadow afresh.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Minutes are counted from the start: 0, then 120 s = 2, 120 + 300 = 420 s = 7, 420 + 180 =
     * 600 s = 10.
     */
    private val admToKow = listOf("Admiralty (ADM) 0 mins", "Central (CEN) 2 mins", "Hong Kong (HOK) 7 mins", "Kowloon (KOW) 10 mins")

    /**
     * A null intent opens the screen with neither station set; idling after setup() lets the first
     * posted work finish before the test acts.
     */
    private fun launch(intent: Intent? = null): ActivityController<RouteActivity> =
        Robolectric.buildActivity(RouteActivity::class.java, intent).setup().also { looper.idle() }

    /** Opens the station dialog from a button; picks the station with that code when given. */
    private fun RouteActivity.pick(button: Int, code: String? = null): ListView {
        findViewById<Button>(button).performClick()
        looper.idle()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.selectStationListView)
        // Matching the bracketed suffix picks "Kowloon (KOW)" and not "Kowloon Bay (KOB)"; when
        // nothing matches, indexOfFirst gives -1.
        if (code != null) list.performItemClick(null, items(list).indexOfFirst { it.endsWith("($code)") }, 0)
        return list
    }

    /**
     * Reads labels through the adapter, which holds the current filtered list, rather than through
     * the visible child views.
     */
    private fun items(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it) as String }

    /**
     * Polls in real time: each round idles the looper so results posted to it are handled, and
     * after 15 seconds it fails with the name of what it waited for.
     */
    private fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            looper.idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Gives other threads 20 ms before the looper is idled and the condition checked
            // again.
            Thread.sleep(20)
        }
    }

    private fun RouteActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun RouteActivity.awaitRoute() = until("route") {
        // Covers both outcomes: progress hidden, then either a summary or the no-direction image,
        // which is what a screen with one empty end settles on.
        !shown(R.id.progressBar) && (shown(R.id.summaryLayout) || shown(R.id.noDirectionImageView))
    }

    private fun RouteActivity.route(from: String, to: String) = apply {
        pick(R.id.fromStationButton, from)
        pick(R.id.toStationButton, to)
        awaitRoute()
    }

    private fun RouteActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun RouteActivity.rowViews(): List<View> {
        val list = findViewById<RecyclerView>(R.id.routeListView)
        looper.idle()
        // findViewHolderForAdapterPosition returns null for an unbound position, so the !! assumes
        // every row is bound once the looper is idle.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Each row reads as its title, a space, then its relative duration, e.g. "Central (CEN) 2
     * mins".
     */
    private fun RouteActivity.rows() = rowViews().map {
        it.findViewById<TextView>(R.id.routeItemTitleTextView).text.toString() + " " +
            it.findViewById<TextView>(R.id.relativeDurationTextView).text
    }

    @Test
    fun choosingTwoStationsShowsTheQuickestRoute() {
        val activity = launch().get().route("ADM", "KOW")

        assertEquals("10 minutes from Admiralty to Kowloon via Central", activity.text(R.id.routeTextView))
        assertEquals(admToKow, activity.rows())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.noDirectionImageView).visibility)
    }

    @Test
    fun typingInTheSearchFieldFiltersTheStations() {
        val list = launch().get().pick(R.id.fromStationButton)
        val all = list.adapter.count

        val field = ShadowDialog.getLatestDialog().findViewById<ClearableEditText>(R.id.selectStationEditText)
        field.setText("kowloon")
        // Filtering can finish after setText returns, so the test waits until the count differs
        // from the full list.
        until("filter") { list.adapter.count != all }

        assertEquals(listOf("Kowloon (KOW)", "Kowloon Bay (KOB)", "Kowloon Tong (KOT)"), items(list))
        // A tap on the clear icon at the field's end empties it, and the whole list is back.
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.width - 1f, 1f, 0))
        // Waits for the full count again, not for any change, because clearing the field must
        // bring back every station.
        until("clear") { list.adapter.count == all }
        assertEquals("", field.text.toString())
    }

    @Test
    fun withOneEndEmptyNothingIsSearched() {
        val activity = launch().get()
        activity.pick(R.id.fromStationButton, "ADM")
        // awaitRoute still returns with only the from end set, because it also accepts the
        // no-direction image.
        activity.awaitRoute()

        assertEquals("Admiralty (ADM)", activity.text(R.id.fromStationButton))
        assertEquals(true, activity.shown(R.id.noDirectionImageView))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.summaryLayout).visibility)
    }

    @Test
    fun swapExchangesTheStationsAndRoutesBack() {
        val activity = launch().get().route("ADM", "KOW")

        activity.findViewById<View>(R.id.swapDirectionImageButton).performClick()
        // Advances the paused clock by a second so that delayed work queued by the swap has run
        // before the new route is awaited.
        looper.idleFor(Duration.ofSeconds(1))
        activity.awaitRoute()

        assertEquals("Kowloon (KOW)", activity.text(R.id.fromStationButton))
        assertEquals("Admiralty (ADM)", activity.text(R.id.toStationButton))
        // The reverse route goes via Hong Kong: 180 s = 3, 180 + 300 = 480 s = 8, 480 + 120 = 600
        // s = 10 minutes.
        assertEquals("10 minutes from Kowloon to Admiralty via Hong Kong", activity.text(R.id.routeTextView))
        assertEquals(listOf("Kowloon (KOW) 0 mins", "Hong Kong (HOK) 3 mins", "Central (CEN) 8 mins", "Admiralty (ADM) 10 mins"), activity.rows())
    }

    @Test
    fun shareSendsTheSummaryAndTheStops() {
        val activity = launch().get().route("ADM", "KOW")

        activity.findViewById<View>(R.id.share).performClick()

        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        // The summary comes first, then a blank line, then one "name (code), minutes" line per
        // stop, each line ending in a newline.
        assertEquals("10 minutes from Admiralty to Kowloon via Central\n\nAdmiralty (ADM), 0 mins\n" +
            "Central (CEN), 2 mins\nHong Kong (HOK), 7 mins\nKowloon (KOW), 10 mins\n", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun tappingAStopOffersMapAndStreetView() {
        val activity = launch().get().route("ADM", "KOW")
        // Taps row 1, Central, on each pass because choosing an item closes the dialog; choice 0
        // opens the map and choice 1 street view.
        val opened = (0..1).map { choice ->
            activity.rowViews()[1].performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Station Central (CEN)", shadowOf(dialog).title.toString())
            shadowOf(dialog).clickOnItem(choice)
            shadowOf(activity).nextStartedActivity.data.toString()
        }

        assertEquals(listOf("geo:22.282,114.158?q=22.282%2C114.158(Central)",
            "google.streetview:cbll=22.282,114.158&cbp=0,0.0,0,1.0,0.0&mz=16"), opened)
    }

    @Test
    fun aRecreatedScreenKeepsItsStationsAndRoute() {
        val controller = launch()
        controller.get().route("ADM", "KOW")

        // recreate() rebuilds the activity from saved state; the checks below run without
        // awaitRoute, so the stations and route must come back without a new search.
        val activity = controller.recreate().get()
        looper.idle()

        assertEquals("Admiralty (ADM)", activity.text(R.id.fromStationButton))
        assertEquals("Kowloon (KOW)", activity.text(R.id.toStationButton))
        assertEquals("10 minutes from Admiralty to Kowloon via Central", activity.text(R.id.routeTextView))
        assertEquals(admToKow, activity.rows())
    }

    @Test
    fun aScreenOpenedWithAStationShowsItOnTheRightButton() {
        val context = RuntimeEnvironment.getApplication()
        val station = StationRepository(context).findByCode("ADM")
        // createIntent takes the from station, then the to station; the null end leaves its button
        // empty.
        val from = launch(RouteActivity.createIntent(context, station, null)).get()
        val to = launch(RouteActivity.createIntent(context, null, station)).get()

        assertEquals(listOf("Admiralty (ADM)", ""), listOf(from.text(R.id.fromStationButton), from.text(R.id.toStationButton)))
        assertEquals(listOf("", "Admiralty (ADM)"), listOf(to.text(R.id.fromStationButton), to.text(R.id.toStationButton)))
    }
}
