/*
 * Static helpers used across the app: converting dp to pixels, reading and writing typed
 * SharedPreferences values, mapping station codes or line names to line colours, building map and
 * Street View view intents, and configuring and loading a banner ad. The preference pair must
 * agree on types: putPreference stores a Double as a Float, and getPreference reads it back as a
 * Float widened to Double when the default is a Double.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.mivalix.trainsity.hongkong.R
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

abstract class AppUtils {
    companion object {
        private val tag: String = AppUtils::class.java.simpleName

        /**
         * Scales by the display density and truncates toward zero; at density 2.625, 10 dp gives
         * 26.25, which is returned as 26.
         */
        fun dpToPx(context: Context, dip: Int): Int {
            val r = context.resources
            val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip.toFloat(), r.displayMetrics).toInt()

            return px
        }

        /**
         * Picks the SharedPreferences getter from the runtime type of defValue, so the caller gets
         * back the same type it passed as the default. If a value of a different type is stored
         * under the key, the getter throws ClassCastException.
         */
        fun getPreference(context: Context, preferenceFile: String, key: String, defValue: Any): Any {
            val sharedPrefs = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE)

            // Double has no SharedPreferences slot, so it goes through getFloat and loses
            // precision: 0.1 stored this way reads back as about 0.10000000149.
            val value = when(defValue) {
                // return should be the same type as defValue if present
                is Float -> { sharedPrefs.getFloat(key, defValue.toFloat()) }
                is Double -> { sharedPrefs.getFloat(key, defValue.toFloat()).toDouble() }
                is Int -> { sharedPrefs.getInt(key, defValue) }
                is String -> { sharedPrefs.getString(key, defValue.toString())!! }
                is Long -> { sharedPrefs.getLong(key, defValue) }
                else -> { defValue } // unsupported types fall back to defValue
            }

            return value
        }

        /**
         * Returns the colour of the first string-array resource, in the order checked below, that
         * lists the station code. A code held in several arrays takes the earlier one, and an
         * unlisted code falls back to the East Rail colour. All ten arrays are loaded on every
         * call.
         */
        fun getLineColor(context: Context, code: String): Int {
            val lineColor: Int
            val eastRail = context.resources.getStringArray(R.array.code_east_rail)
            val kwunTong = context.resources.getStringArray(R.array.code_kwun_tong)
            val tsuenWan = context.resources.getStringArray(R.array.code_tsuen_wan)
            val island = context.resources.getStringArray(R.array.code_island)
            val tungChung = context.resources.getStringArray(R.array.code_tung_chung)
            val airportExpress = context.resources.getStringArray(R.array.code_airport_express)
            val tseungKwanO = context.resources.getStringArray(R.array.code_tseung_kwan_o)
            val tuenMa = context.resources.getStringArray(R.array.code_tuen_ma)
            val disneyLand = context.resources.getStringArray(R.array.code_disneyland_resort)
            val southIsland = context.resources.getStringArray(R.array.code_south_lsland)

            when {
                eastRail.asList().contains(code) -> { lineColor = ContextCompat.
                    getColor(context, R.color.east_rail_line_color) }
                kwunTong.asList().contains(code) -> { lineColor = ContextCompat.
                    getColor(context, R.color.kwun_tong_line_color) }
                tsuenWan.asList().contains(code) -> { lineColor = ContextCompat.
                    getColor(context, R.color.tsuen_wan_line_color) }
                island.asList().contains(code) -> { lineColor = ContextCompat.
                    getColor(context, R.color.island_line_color) }
                tungChung.asList().contains(code) -> { lineColor = ContextCompat.
                    getColor(context, R.color.tung_chung_line_color) }
                airportExpress.asList().contains(code) -> { lineColor = ContextCompat.
                    getColor(context, R.color.airport_express_color) }
                tseungKwanO.asList().contains(code) -> { lineColor = ContextCompat.
                    getColor(context, R.color.tseung_kwan_o_line_color) }
                tuenMa.asList().contains(code) -> { lineColor = ContextCompat.
                    getColor(context, R.color.tuen_ma_line_color) }
                disneyLand.asList().contains(code) -> { lineColor = ContextCompat.
                    getColor(context, R.color.disneyland_resort_line_color) }
                southIsland.asList().contains(code) -> { lineColor = ContextCompat.
                    getColor(context, R.color.south_island_line_color) }

                else -> lineColor = ContextCompat.getColor(context, R.color.east_rail_line_color)
            }

            return lineColor
        }

        /**
         * Compares the line name against fixed English names, ignoring case. An empty name gives a
         * transparent colour, "transfer" gives light grey, and any other unmatched text gets the
         * transfer_line_color resource.
         */
        fun getLineColorForLine(context: Context, lineCode: String): Int {
            val lineColor: Int

            when {
                lineCode.compareTo("east rail line", true) == 0 -> { lineColor = ContextCompat
                    .getColor(context, R.color.east_rail_line_color) }
                lineCode.compareTo("kwun tong line", true) == 0 -> { lineColor = ContextCompat
                    .getColor(context, R.color.kwun_tong_line_color) }
                lineCode.compareTo("tsuen wan line", true) == 0 -> { lineColor = ContextCompat
                    .getColor(context, R.color.tsuen_wan_line_color) }
                lineCode.compareTo("island line", true) == 0 -> { lineColor = ContextCompat
                    .getColor(context, R.color.island_line_color) }
                lineCode.compareTo("tung chung line", true) == 0 -> { lineColor = ContextCompat
                    .getColor(context, R.color.tung_chung_line_color) }
                lineCode.compareTo("airport express", true) == 0 -> { lineColor = ContextCompat
                    .getColor(context, R.color.airport_express_color) }
                lineCode.compareTo("tseung kwan o", true) == 0 -> { lineColor = ContextCompat
                    .getColor(context, R.color.tseung_kwan_o_line_color) }
                lineCode.compareTo("tuen ma line", true) == 0 -> { lineColor = ContextCompat
                    .getColor(context, R.color.tuen_ma_line_color) }
                lineCode.compareTo("disneyland resort line", true) == 0 -> { lineColor = ContextCompat
                    .getColor(context, R.color.disneyland_resort_line_color) }
                lineCode.compareTo("south island line", true) == 0 -> { lineColor = ContextCompat
                    .getColor(context, R.color.south_island_line_color) }
                // No named line equals an empty string, so placing this check after them does not
                // change any result.
                lineCode.isEmpty() -> { return Color.TRANSPARENT }
                lineCode.compareTo("transfer", true) == 0 -> { lineColor = Color.LTGRAY }

                else -> { lineColor = ContextCompat
                    .getColor(context, R.color.transfer_line_color) }
            }

            return lineColor
        }

        /**
         * Builds a geo: URI with a q query that places a labelled pin. With label "Central" and
         * coordinates 22.28 and 114.16, the URI is geo:22.28,114.16?q= followed by the encoded
         * form of 22.28,114.16(Central).
         */
        fun createMapIntent(label: String = "Label", latString: String = "0.0",
                                    lngString: String = "0.0"): Intent {
            var uri = "geo:" + latString + "," + lngString
            uri += "?q=" + Uri.encode("$latString,$lngString($label)")
            // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity context, such
            // as the application context.
            val mapInt = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            return mapInt
        }

        /**
         * Joins the camera location, camera properties and map zoom into one google.streetview
         * URI. The doubles appear in their Kotlin string form, so 22.28 and 114.16 yield
         * google.streetview:cbll=22.28,114.16&cbp=0,0.0,0,1.0,0.0&mz=16.
         */
        fun createStreetViewIntent(latString: String, lngString: String): Intent {
            val defaultBearing = 0.0
            val defaultTilt = 0.0
            val fov = 1.0 //Field of View
            val camera = "cbll=$latString,$lngString"
            val camProperties = "cbp=0,$defaultBearing,0,$fov,$defaultTilt"
            val mapSettings = "mz=16"
            var uri = "google.streetview:"
            uri += "$camera&$camProperties&$mapSettings"
            val streetViewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            return streetViewIntent
        }

        /**
         * The test device ids from resources are set globally on MobileAds before the request is
         * built, so the configuration applies to this request and to later ones.
         */
        fun loadAd(context: Context, adView: AdView, personalized: Boolean) {
            val testDeviceIds = context.resources.getStringArray(R.array.test_devices).asList()
            val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
            MobileAds.setRequestConfiguration(configuration)

            // Request non-personalized ads unless personalized is set
            val adRequestBuilder = AdRequest.Builder()
            if (!personalized) {
                val extras = Bundle()
                extras.putString("npa", "1")
                // The extras bundle is attached only for AdMobAdapter, so it affects the AdMob
                // network request.
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }

            // Start loading the ad in the background.
            adView.loadAd(adRequestBuilder.build())
        }

        /**
         * Writes one typed value and saves it with apply, so a read right after sees the new value
         * from memory while the disk write may still be pending. Types other than the four listed
         * are not written, and only a debug build logs this.
         */
        fun putPreference(context: Context, preferenceFile: String, key: String, value: Any) {
            val sharedPrefs = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE)
            val editor = sharedPrefs.edit()

            // A Double is narrowed to Float here, which matches the Double branch of
            // getPreference.
            when (value) {
                is String -> { editor.putString(key, value) }
                is Double -> { editor.putFloat(key, value.toFloat()) }
                is Int -> { editor.putInt(key, value) }
                is Long -> { editor.putLong(key, value) }
                else -> { if (DebugUtils.isDebug()) Log.d(tag, "Not implemented") }
            }

            editor.apply()
        }
    }
}
