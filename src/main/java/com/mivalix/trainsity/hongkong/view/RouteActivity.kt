/*
 * Shows the fastest route between two stations and lets the user change either end, swap the ends,
 * share the route or open a stop on a map. Each end is held as the text of a button in the form
 * "name (code)", and every change reads the codes back out of that text before calling loadRoute.
 * loadRoute runs a shortest-path search over a graph of stations and line edges on a background
 * coroutine. Back on the main thread, the result becomes a summary line and a list of Transfer
 * rows. onPause stores the codes, summary and path in a retainer so that onCreate can rebuild the
 * screen without a new search. Ads start at most once, and only after consent allows them.
 */
package com.mivalix.trainsity.hongkong.view

import android.animation.Animator
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.mivalix.trainsity.hongkong.R
import com.mivalix.trainsity.hongkong.common.App
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import app.consent.ConsentInformation
import app.graph.Graph
import app.graph.Node as GraphNode
import app.map.RouteListAdapter
import app.map.RouteStation
import app.map.SelectStationDialog
import app.model.Line
import app.model.LineGraphBuilder
import app.model.Station
import app.model.StationRepository
import app.model.Transfer
import app.routing.ShortestPathFinder
import app.ui.stations.AdStateListener
import app.ui.stations.ConsentManager
import app.ui.stations.RouteStateRetainer
import app.util.AppUtils
import app.util.DebugUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Acts as the listener for three things: a station picked in the selection dialog, a tapped row in
 * the route list, and consent changes.
 */
class RouteActivity : AppCompatActivity(),
    SelectStationDialog.OnStationSelectedListener, DirectionListFragment.OnItemClickListener, ConsentManager.Listener {

    /**
     * Set to this activity in onCreate; onItemClick reads resources and builds its dialog through
     * it.
     */
    private var context: Context? = null
    private var adView: AdView? = null
    private var stationRepository: StationRepository? = null
    /**
     * The dialog opened by the most recent station-button click; onStationSelected dismisses it
     * and clears the field.
     */
    private var selectDialog: SelectStationDialog? = null
    private var routeAdapter: RouteListAdapter? = null
    /**
     * Shown above the route list and placed before the step list in shared text; it stays empty
     * until a route is loaded or restored.
     */
    private var routeSummary: String = ""
    /**
     * The latest search result; each RouteStation carries a node id and, in name, a value that
     * later steps look up as a station code. The background coroutine writes it and the main
     * thread reads it.
     */
    private var routeSteps: ArrayList<RouteStation>? = ArrayList()
    private lateinit var stateRetainer: RouteStateRetainer
    /**
     * Lazy, so the singleton is fetched only when onCreate first adds this activity as a listener.
     */
    private val consentManager by lazy { ConsentManager.getInstance(this) }

    /**
     * Set by the first initAds call; onCreate and onConsentUpdated can both reach initAds, and
     * this flag lets the initialisation run at most once per activity.
     */
    private val adsStarted = AtomicBoolean(false)
    /**
     * Only the most recently launched search is kept here, so onDestroy can cancel it.
     */
    private var routeJob: Job? = null

    /**
     * The night mode is applied before super.onCreate so the first inflation of the layout already
     * uses the chosen theme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // load dark theme preference
        val destNightModeIdx = AppUtils.getPreference(App.instance, "trainsityPrefs", "prefNightModeIdx", 0) as Int
        // The stored index (default 0) picks an entry of dark_theme_values, and that string is
        // parsed as an integer AppCompat night-mode constant.
        val selNightMode = resources.getStringArray( R.array.dark_theme_values)[destNightModeIdx]
        AppCompatDelegate.setDefaultNightMode(Integer.parseInt(selNightMode))

        super.onCreate(savedInstanceState)

        if (DebugUtils.isDebug()) {
            Log.d(TAG, "onCreate")
        }

        setContentView(R.layout.activity_route)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)

        // The ad listener is attached before consent is requested; if consent already permits ads
        // they start now, otherwise onConsentUpdated starts them later.
        this.adView = this.findViewById<AdView>(R.id.routeActivityAdView)
        this.adView!!.adListener = AdStateListener(this, this.adView!!)
        consentManager.addListener(this)
        consentManager.requestConsentUpdate(this)
        if (consentManager.canRequestAds()) {
            initAds()
        }

        // Any exception raised during setup is printed, and the remaining setup steps below it are
        // skipped.
        try {
            this.context = this
            this.stationRepository = StationRepository(this)

            // Labels use the form "name (code)"; codes are kept separately so the labels can be
            // rebuilt from the repository below. Either extra may be absent, which leaves that end
            // blank.
            var fromStationName = ""
            var fromStationCode: String? = ""
            var toStationName = ""
            var toStationCode: String? = ""

            val routeFromStation: Station?
            val routeToStation: Station?

            val extras = intent.extras
            if (null != extras) {
                routeFromStation = extras.getParcelable(EXTRA_FROM_STATION)
                routeToStation = extras.getParcelable(EXTRA_TO_STATION)

                fromStationName = ""
                fromStationCode = ""
                routeFromStation?.let {
                    fromStationName = "${routeFromStation.name} (${routeFromStation.code})"
                    fromStationCode = routeFromStation.code
                }

                toStationName = ""
                toStationCode = ""
                routeToStation?.let {
                    toStationName = "${routeToStation.name} (${routeToStation.code})"
                    toStationCode = routeToStation.code
                }
            }

            // On recreation, values held by the retainer replace those taken from the extras. A
            // missing key gives an empty code, so the lookups below are skipped and the button
            // stays blank. routeSteps may become null here.
            stateRetainer = ViewModelProvider(this).get(RouteStateRetainer::class.java)
            if (stateRetainer.isRestored) {
                // restore the old state
                fromStationCode = stateRetainer[KEY_FROM_STATION_CODE] as String? ?: ""
                toStationCode = stateRetainer[KEY_TO_STATION_CODE] as String? ?: ""
                routeSummary = stateRetainer[KEY_PATH_SUMMARY] as String? ?: ""
                routeSteps = stateRetainer[KEY_PATH_ROUTE] as ArrayList<RouteStation>?
            }

            // Rebuilding the label from the repository gives a restored code the same "name
            // (code)" form as one that came from the extras; a station named Central with code CEN
            // becomes "Central (CEN)".
            if (fromStationCode!!.isNotEmpty()) {
                val station: Station = this.stationRepository!!.findByCode(fromStationCode)!!
                fromStationName = "${station.name} (${station.code})"
            }

            if (toStationCode!!.isNotEmpty()) {
                val station: Station = this.stationRepository!!.findByCode(toStationCode)!!
                toStationName = "${station.name} (${station.code})"
            }

            // setupRouteList must run before updateRouteView, because populateRouteAdapter writes
            // into the adapter that setupRouteList creates.
            setupShareButton()
            setupStationButton(R.id.fromStationButton, fromStationName, REQUEST_FROM_STATION)
            setupStationButton(R.id.toStationButton, toStationName, REQUEST_TO_STATION)
            setupSwapButton()
            setupRouteList()
            // A restored path is shown again without a new search; a null or empty path shows the
            // no-direction image instead.
            updateRouteView(routeSummary, routeSteps)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The shared plain text is the summary, a blank line, and then one line per row of the route
     * adapter, built by buildRouteText.
     */
    private fun setupShareButton() {
        val shareButton = findViewById<ImageButton>(R.id.share)
        shareButton.setOnClickListener {
            val path = buildRouteText()

            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, routeSummary + "\n\n" + path)
            intent.type = "text/plain"
            startActivity(intent)
        }
    }

    private fun setupSwapButton() {
        val swapButton = findViewById<ImageButton>(R.id.swapDirectionImageButton)
        // Nothing happens unless both buttons already hold a station.
        swapButton.setOnClickListener {
            // swap from/to
            val toText = getStationButtonText(R.id.toStationButton)
            val fromText = getStationButtonText(R.id.fromStationButton)
            if (toText.isNotEmpty() && fromText.isNotEmpty()) {
                // Each press adds 180 degrees to the current rotation (0, then 180, then 360), so
                // the icon turns half a turn from wherever it stopped.
                var rotation = swapButton.rotation + 180F

                // The labels swap and the route reloads only when the rotation ends. Both texts
                // are captured before the animation starts, so the swap uses the labels as they
                // were at the moment of the press.
                swapButton.animate().setListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        val toStation = Transfer.splitStationName(toText)
                        val fromStation = Transfer.splitStationName(fromText)

                        // swap the station buttons text
                        setStationButtonText(R.id.fromStationButton, toText)
                        setStationButtonText(R.id.toStationButton, fromText)

                        if (toStation != null && fromStation != null) {
                            // Index 1 of the split label is used as the code; the old destination
                            // becomes the new origin.
                            loadRoute(toStation[1], fromStation[1])
                        }
                    }

                    override fun onAnimationStart(animation: Animator){}
                    override fun onAnimationCancel(animation: Animator){}
                    override fun onAnimationRepeat(animation: Animator){}
                }).rotation(rotation).setInterpolator(AccelerateDecelerateInterpolator())
            }
        }
    }

    /**
     * requestCode tells which button opened the dialog. The new code comes straight from the
     * callback, while the other end's code is parsed from the other button's label. A route is
     * loaded only when both ends are filled.
     */
    override fun onStationSelected(stationName: String, stationCode: String, requestCode: Int) {
        if (requestCode == REQUEST_FROM_STATION) {
            setStationButtonText(R.id.fromStationButton, stationName + " (" + stationCode + ")")
            val toStationText = getStationButtonText(R.id.toStationButton)
            if (toStationText.isNotEmpty()) {
                val toStationName = Transfer.splitStationName(toStationText)
                toStationName?.let {
                    this.loadRoute(stationCode, toStationName[1])
                }
            }
        } else if (requestCode == REQUEST_TO_STATION) {
            setStationButtonText(R.id.toStationButton, stationName + " (" + stationCode + ")")
            val fromStationText = getStationButtonText(R.id.fromStationButton)
            if (fromStationText.isNotEmpty()) {
                val fromStationName = Transfer.splitStationName(fromStationText)
                fromStationName?.let {
                    loadRoute(fromStationName[1], stationCode)
                }
            }
        }

        // The dialog is closed only after the labels are updated and a search may have started.
        if (selectDialog != null) {
            selectDialog!!.dismiss()
            this.selectDialog = null
        }
    }

    private fun setStationButtonText(buttonResource : Int, text : String) {
        this.findViewById<Button>(buttonResource).text = text
    }

    private fun getStationButtonText(buttonResource : Int) : String {
        return this.findViewById<Button>(buttonResource).text.toString()
    }

    /**
     * The adapter starts with an empty dataset; the list fragment must be present in the layout
     * under routeListView.
     */
    private fun setupRouteList() {
        val fragment = supportFragmentManager.findFragmentById(R.id.routeListView) as DirectionListFragment?
        this.routeAdapter = RouteListAdapter()
        val dataset = ArrayList<Transfer>()
        this.routeAdapter!!.setDataset(dataset)
        fragment!!.setRouteAdapter(this.routeAdapter!!)
    }

    private fun setupStationButton(buttonResource : Int, stationName : String, requestCode: Int) {
        val stationButton = this.findViewById<Button>(buttonResource)
        stationButton.text = stationName
        stationButton.setOnClickListener {
            // The name list is rebuilt from the repository on each click. The current label is
            // passed so the dialog knows the existing choice, and requestCode comes back through
            // onStationSelected.
            val stationNames = buildStationNames(this.stationRepository!!)

            val stationOldText = stationButton.text.toString()

            selectDialog = SelectStationDialog(this, stationNames, stationOldText, requestCode)
            selectDialog?.setTitle(R.string.station)
            selectDialog?.setOnStationSelectedListener(this)

            selectDialog?.show()
        }
    }

    /**
     * Stations with an empty code are left out. Entries use the same "name (code)" form as the
     * button labels, so splitStationName can read them back. Sorting is plain string order, so
     * stations are ordered by name first.
     */
    private fun buildStationNames(stationRepository : StationRepository) : Array<String> {
        val stationNames = ArrayList<String>()
        for (station in stationRepository) {
            if (station.code!!.isNotEmpty()) {
                stationNames.add(String.format(Locale.US, "%s (%s)", station.name, station.code))
            }
        }

        val array = stationNames.toTypedArray()
        Arrays.sort(array)
        return array
    }

    /**
     * Scans nodes in order and returns the first one whose id equals the decimal form of id,
     * ignoring case, or null if none match; an id of -1 matches only a node whose id is "-1".
     */
    private fun findNodeById(nodes: List<GraphNode>, id : Int) : GraphNode? {
        for (node in nodes) {
            if (node.id.compareTo(id.toString(), ignoreCase = true) == 0) {
                return node
            }
        }
        return null
    }

    /**
     * A new repository, edge set and graph are built on every call; loadRoute runs this call on
     * the IO dispatcher. An unknown code becomes id -1. A null path from the finder yields an
     * empty list, so the result is never null.
     */
    private fun findRoute(fromStationCode: String, toStationCode: String): ArrayList<RouteStation> {
        val applicationContext = this.applicationContext

        val stationRepository = StationRepository(applicationContext)

        val fromStation: Station? = stationRepository.findByCode(fromStationCode)
        var fromNodeId = fromStation?.id ?: -1
        val toStation: Station? = stationRepository.findByCode(toStationCode)
        var toNodeId = toStation?.id ?: -1

        val lineGraphBuilder = LineGraphBuilder(applicationContext)
        val nodes = stationRepository.toSearchItems()
        val edges = lineGraphBuilder.buildEdges(nodes)
        val graph = Graph(nodes, edges)
        val shortestPathFinder = ShortestPathFinder(graph)

        val sourceNode = findNodeById(nodes, fromNodeId)
        val destinationNode = findNodeById(nodes, toNodeId)

        shortestPathFinder.setSource(sourceNode)
        val shortestPath: List<GraphNode>? = shortestPathFinder.findPath(destinationNode)

        val shortestPathFiltered = ArrayList<RouteStation>()
        if (shortestPath != null) {
            for (node in shortestPath) {
                shortestPathFiltered.add(RouteStation(node.id, node.name))
            }
        }

        return shortestPathFiltered
    }

    /**
     * An edge between two stations may be recorded in only one direction, so the reverse order is
     * tried when the first lookup finds nothing. Ids that are not numeric throw
     * NumberFormatException.
     */
    private fun findLine(fromNodeId: String, toNodeId: String) : Line? {
        val applicationContext = this.applicationContext
        val lineGraphBuilder = LineGraphBuilder(applicationContext)
        val fromId = fromNodeId.toInt()
        val toId = toNodeId.toInt()
        val found = lineGraphBuilder.findLine(fromId, toId)
        return found ?: lineGraphBuilder.findLine(toId, fromId)
    }

    /**
     * Sums travelTime over consecutive pairs, divides by 60 and prints it as minutes. For example,
     * 500 gives "8 minutes from A to B"; each intermediate station reached by a transfer edge is
     * added after "via".
     */
    private fun buildSummary(path: ArrayList<RouteStation>?): String {
        var finalSummary = resources.getString(R.string.no_directions)
        var totalWeight = 0.0

        // an empty path has no stations to describe
        if (null == path || path.isEmpty()) {
            return finalSummary
        }
        val result = ArrayList<String>()
        // The first and last path entries provide the origin and destination names used in the
        // summary.
        val sourceStationObj: Station? = stationRepository!!.findByCode(path[0].name.toString())
        val destinationStationObj: Station? = stationRepository!!.findByCode(path[path.size - 1].name.toString())
        val stationCount = path.size
        for (i in 0 until stationCount - 1) {
            val currentNode = path[i]
            val nextNode = path[i+1]

            val stationObj = stationRepository!!.findByCode(currentNode.name.toString())

            val line = findLine(currentNode.id.toString(), nextNode.id.toString())!!
            totalWeight += line.travelTime
            val lineName = line.name!!

            // A line named "transfer" (any case) marks a change of line; its starting station is
            // listed unless that station has the same name as the origin or the destination.
            if (lineName.compareTo("transfer", ignoreCase = true) == 0) {
                if (sourceStationObj!!.name!!.compareTo(stationObj!!.name!!, ignoreCase = true) != 0
                        && destinationStationObj!!.name!!.compareTo(stationObj.name!!, ignoreCase = true) != 0) {
                    result.add(stationObj.name.toString())
                }
            }

        }

        val minutesText = resources.getString(R.string.minutes).lowercase(Locale.US)
        val fromText = resources.getString(R.string.from).lowercase(Locale.US)
        val toText = resources.getString(R.string.to).lowercase(Locale.US)
        val viaText = resources.getString(R.string.via).lowercase(Locale.US)

        val count = result.size
        // "%.0f" rounds the minutes to a whole number, and all label words are lowercased with the
        // US locale.
        var stationSummaryText = String.format(Locale.US, "%.0f %s %s %s %s %s", totalWeight/60.0, minutesText, fromText, sourceStationObj!!.name, toText, destinationStationObj!!.name)

        // " via " goes before the first transfer station only, and commas separate the rest, so
        // two transfers X and Y give "… via X, Y".
        for (i in 0 until count) {
            if (i == 0) {
                stationSummaryText += String.format(Locale.US, " %s ", viaText)
            }
            stationSummaryText += result[i]
            if (i < count - 1) {
                stationSummaryText += ", "
            }
        }

        finalSummary = stationSummaryText

        return finalSummary
    }

    /**
     * Each row's weight is the cumulative time at which the route reaches that station, so every
     * line shows the minutes from the start rather than the length of one leg.
     */
    private fun buildRouteText(): String {
        val text = StringBuilder()

        val adapter = this.routeAdapter!!
        for (entry in adapter.getItems()) {
            val txt = String.format(Locale.US, "%s (%s), %.0f %s\n", entry.name, entry.code, entry.weight / 60.0, resources.getString(R.string.mins))
            text.append(txt)
        }

        return text.toString()
    }

    /**
     * Without a path, the summary text and adapter rows are left unchanged and simply hidden
     * behind the no-direction image.
     */
    private fun updateRouteView(summary: String?, path: ArrayList<RouteStation>?) {
        val hasPath = null != path && path.size > 0

        val summaryLayout = this.findViewById<View>(R.id.summaryLayout)
        val routeListView = this.findViewById<View>(R.id.routeListView)
        val routeTextView = this.findViewById<TextView>(R.id.routeTextView)
        val noDirImageView = this.findViewById<ImageView>(R.id.noDirectionImageView)
        if (hasPath) {
            noDirImageView.visibility = View.GONE
            summaryLayout.visibility = View.VISIBLE
            routeListView.visibility = View.VISIBLE
            routeTextView.text = summary
            populateRouteAdapter(path)
        } else {
            noDirImageView.visibility = View.VISIBLE
            summaryLayout.visibility = View.GONE
            routeListView.visibility = View.GONE
        }
    }

    /**
     * Each row records the line it arrives on, the line it leaves on, and the cumulative time so
     * far. For the path A, B, C with legs of 120 and 180 on line L, the rows are A("", L, 0), B(L,
     * L, 120) and C(L, "", 300).
     */
    private fun populateRouteAdapter(path: ArrayList<RouteStation>?) {
        var totalWeight = 0.0
        var lastLine: Line? = null
        val output = ArrayList<Transfer>()
        if (null != path) {
            // A path with one node runs the loop zero times and produces no rows.
            val lastNodeIndex = path.size - 1
            for (i in 0 until lastNodeIndex) {
                val currentNode = path[i]
                val nextNode = path[i+1]
                val currentStation = stationRepository!!.findByCode(currentNode.name.toString())
                val nextStation = stationRepository!!.findByCode(nextNode.name.toString())
                val line = findLine(currentNode.id.toString(), nextNode.id.toString())
                val lastLineName = if (lastLine == null) "" else lastLine.name

                // A station whose code is empty gets no row, but its leg time is still added to
                // the total.
                if (currentStation!!.code!!.isNotEmpty()) {
                    val currentNodeId = currentNode.id.toString().toInt()
                    output.add(Transfer(currentNodeId, currentNode.name.toString(), currentStation.name!!, lastLineName!!, line?.name!!, currentStation.lat, currentStation.lng, totalWeight))
                }
                totalWeight += line!!.travelTime

                // On the last leg, the destination row is also added; its leaving line is empty
                // and its time includes the final leg.
                if (i == path.size - 2) {
                    val nextNodeId = nextNode.id.toString().toInt()
                    output.add(Transfer(nextNodeId, nextNode.name.toString(), nextStation!!.name!!, line.name!!, "", nextStation.lat, nextStation.lng, totalWeight))
                }
                lastLine = line
            }
        }

        this.routeAdapter!!.setDataset(output)
    }

    /**
     * getAndSet returns true on every call after the first, so MobileAds is initialised and an ad
     * is requested only once.
     */
    private fun initAds() {
        if (adsStarted.getAndSet(true)) {
            return
        }
        MobileAds.initialize(this)

        loadAd(true)
    }

    /**
     * Delegates to AppUtils; the only caller passes personalized as true.
     */
    private fun loadAd(personalized: Boolean) {
        AppUtils.loadAd(this, this.adView!!, personalized)
    }

    /**
     * The codes saved here are re-parsed from the button labels, not taken from the extras, so a
     * label with no parsable code is stored as an empty code. Any exception while saving is
     * caught, and super.onPause still runs.
     */
    override fun onPause() {
        if (DebugUtils.isDebug()) {
            Log.d(TAG, "onPause")
        }

        if (this.adView != null) {
            this.adView!!.pause()
        }

        try {
            val toStation: Array<String>? = Transfer.splitStationName(getStationButtonText(R.id.toStationButton))
            val fromStation: Array<String>? = Transfer.splitStationName(getStationButtonText(R.id.fromStationButton))

            val fromCode = if (fromStation != null) fromStation[1] else ""
            stateRetainer.put(KEY_FROM_STATION_CODE, fromCode)
            val toCode = if (toStation != null) toStation[1] else ""
            stateRetainer.put(KEY_TO_STATION_CODE, toCode)
            stateRetainer.put(KEY_PATH_SUMMARY, routeSummary)
            stateRetainer.put(KEY_PATH_ROUTE, routeSteps!!)
        } catch (e: Exception) {
            if (DebugUtils.isDebug()) {
                e.printStackTrace()
            }
        }

        super.onPause()
    }

    /**
     * The ad view is made visible again and its resume is called before the activity's own resume.
     */
    override fun onResume() {
        if (this.adView != null) {
            this.adView!!.visibility = View.VISIBLE
            this.adView!!.resume()
        }
        super.onResume()
    }

    /**
     * Cancelling the job stops a search still in progress from updating this screen after it is
     * destroyed.
     */
    override fun onDestroy() {
        routeJob?.cancel()
        if (this.adView != null) {
            this.adView!!.destroy()
        }
        super.onDestroy()
    }

    /**
     * An empty code on either end returns at once and leaves the views unchanged. Otherwise all
     * result views are hidden and the progress bar is shown until the search completes.
     */
    private fun loadRoute(fromCode: String, toCode: String) {
        if (fromCode.isEmpty() || toCode.isEmpty()) {
            return
        }
        findViewById<View>(R.id.noDirectionImageView).visibility = View.GONE
        findViewById<View>(R.id.routeListView).visibility = View.GONE
        findViewById<View>(R.id.summaryLayout).visibility = View.GONE
        val progressBar = findViewById<View>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE

        // Cancelled in onDestroy, so a search never updates a destroyed screen.
        routeJob = CoroutineScope(Dispatchers.IO).launch {
            // The result is stored in routeSteps, which is the value onPause saves.
            routeSteps = withContext(Dispatchers.IO) {
                findRoute(fromCode, toCode)
            }

            withContext(Dispatchers.Main) {
                progressBar.visibility = View.GONE

                if (routeSteps == null) {
                    updateRouteView(null, null)
                } else {
                    // The summary is built on the main thread because it reads string resources.
                    // An empty result makes updateRouteView show the no-direction image.
                    routeSummary = buildSummary(routeSteps)
                    updateRouteView(routeSummary, routeSteps)
                }
            }
        }
    }

    /**
     * Every menu item, including the Up arrow, is handled as a back press before super is called.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            else -> {
                this.onBackPressed()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Any consent update calls initAds; the atomic flag turns repeated calls into no-ops.
     */
    override fun onConsentUpdated(consentInformation: ConsentInformation) {
        initAds()
    }

    /**
     * Offers two actions for the tapped station. The chosen label is matched against the same
     * resource strings to decide which intent to build from the station's name and coordinates,
     * and the dialog closes after either choice.
     */
    override fun onItemClick(dataItem: Transfer, v: View) {
        val dialog = AlertDialog.Builder(context)
        var items = arrayOf<CharSequence>(context!!.resources.getString(R.string.send_to_google_maps), context!!.resources.getString(R.string.send_to_street_view))

        dialog.setTitle(context!!.resources.getString(R.string.station) + " " + dataItem.name + " (" + dataItem.code + ")")
        dialog.setSingleChoiceItems(items, -1, DialogInterface.OnClickListener { dialog, item ->
            val choice = items[item] as String
            if (choice.compareTo(context!!.resources.getString(R.string.send_to_google_maps), ignoreCase = true) == 0) { // send to google maps
                val intent = AppUtils.createMapIntent(dataItem.name.toString(), java.lang.Double.toString(dataItem.lat), java.lang.Double.toString(dataItem.lng))
                startActivity(intent)
            } else if (choice.compareTo(context!!.resources.getString(R.string.send_to_street_view), ignoreCase = true) == 0) { // send to street view
                val intent = AppUtils.createStreetViewIntent(java.lang.Double.toString(dataItem.lat), java.lang.Double.toString(dataItem.lng))
                startActivity(intent)
            }

            dialog.dismiss()
        })
        val alert = dialog.create()
        alert.show()
    }

    /**
     * REQUEST_FROM_STATION (0) and REQUEST_TO_STATION (1) tell the two station buttons apart;
     * REQUEST_TO_STATION shares its value with REQUEST_NONE.
     */
    companion object {
        private val TAG = RouteActivity::class.java.simpleName
        private const val EXTRA_FROM_STATION = "routeFromStation"
        private const val EXTRA_TO_STATION = "routeToStation"
        private const val EXTRA_ROUTE_PATH = "routePath"
        private const val REQUEST_NONE = 1
        private const val REQUEST_FROM_STATION = 0
        private const val REQUEST_TO_STATION = REQUEST_NONE

        /**
         * These keys are used by onPause to write the retainer and by onCreate to read it back.
         */
        private const val KEY_FROM_STATION_CODE = "keyFromStationCode"
        private const val KEY_TO_STATION_CODE = "KeyToStationCode"
        private const val KEY_PATH_SUMMARY = "keyPathSummary"
        private const val KEY_PATH_ROUTE = "keyPathRoute"

        /**
         * FLAG_ACTIVITY_NEW_TASK allows the activity to be started from a context that is not an
         * activity. A null station adds no extra, and onCreate treats a missing extra as a blank
         * end.
         */
        fun createIntent(context: Context, fromStation: Station?, toStation: Station?): Intent {
            val result = Intent(context, RouteActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            fromStation?.let {
                result.putExtra(fromExtraKey(), fromStation)
            }
            toStation?.let {
                result.putExtra(toExtraKey(), toStation)
            }

            return result
        }

        /**
         * Returns the same constant that onCreate reads the origin station from.
         */
        protected fun fromExtraKey(): String {
            return EXTRA_FROM_STATION
        }

        /**
         * Returns the same constant that onCreate reads the destination station from.
         */
        protected fun toExtraKey(): String {
            return EXTRA_TO_STATION
        }
    }
}
