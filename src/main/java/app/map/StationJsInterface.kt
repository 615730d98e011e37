/*
 * Gives JavaScript in the map WebView a way to act on a station: the fragment registers it under
 * the name "Android", and page script calls onStationClick with a station code. The code is looked
 * up in a StationRepository. An unknown code does nothing. A known code opens a four-option dialog
 * that sends the station's location to a map or street view intent, or starts RouteActivity with
 * the station as origin or destination.
 */
package app.map

import android.app.AlertDialog
import android.content.Context
import android.webkit.JavascriptInterface
import app.model.Station
import app.model.StationRepository
import app.util.AppUtils
import com.mivalix.trainsity.hongkong.R
import com.mivalix.trainsity.hongkong.view.RouteActivity

/**
 * Javascript handler interface between native and WebView.
 */
internal class StationJsInterface(private val context: Context) {
    /**
     * Created once per interface instance, so every click reuses the same repository.
     */
    private val stationRepository: StationRepository = StationRepository(context)


    /**
     * Only methods with this annotation can be called from page script.
     */
    @JavascriptInterface
    fun onStationClick(code: String) {
        val station: Station? = stationRepository.findByCode(code)
        if (station != null) {
            val builder = AlertDialog.Builder(context)
            val choices = arrayOf<CharSequence?>(
                context.getResources().getString(R.string.send_to_google_maps)
                , context.getResources().getString(R.string.send_to_street_view)
                , context.getResources().getString(R.string.directions_from)
                , context.getResources().getString(R.string.directions_to)
            )

            // Set dialog labels
            builder.setTitle(
                String.format(
                    "%s %s (%s)",
                    context.getResources().getString(R.string.station),
                    station.name,
                    code)
            )

            // The -1 means no option starts checked. A tap both acts and dismisses the dialog.
            builder.setSingleChoiceItems(choices, -1) { di, which ->
                val selected = choices[which] as String
                // The tapped label is matched against each resource string, ignoring case. If two
                // labels share the same text, the earlier branch wins.
                if (selected.equals(context.getResources().getString(R.string.send_to_google_maps), ignoreCase = true)) {
                    val intent = AppUtils.createMapIntent(
                        station.name.toString(),
                        station.lat.toString(),
                        station.lng.toString()
                    )
                    context.startActivity(intent)
                } else if (selected.equals(context.getResources().getString(R.string.send_to_street_view), ignoreCase = true)) {
                    val intent = AppUtils.createStreetViewIntent(station.lat.toString(), station.lng.toString())
                    context.startActivity(intent)
                } else if (selected.equals(context.getResources().getString(R.string.directions_from), ignoreCase = true)) {
                    startRouteFrom(station)
                } else if (selected.equals(context.getResources().getString(R.string.directions_to), ignoreCase = true)) {
                    startRouteTo(station)
                }
                di.dismiss()
            }

            // Show the choices.
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }
    }

    private fun startRouteFrom(station: Station) {
        // A null destination leaves the station as the route's start only.
        val intent = RouteActivity.Companion.createIntent(context, station, null)
        context.startActivity(intent)
    }

    private fun startRouteTo(station: Station) {
        // The station becomes the destination, and the start is left null.
        val intent = RouteActivity.Companion.createIntent(context, null, station)
        context.startActivity(intent)
    }

}
