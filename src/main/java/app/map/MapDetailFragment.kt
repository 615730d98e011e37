package app.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.model.MapRegistry
import com.mivalix.trainsity.hongkong.R
import java.io.IOException
import java.io.InputStreamReader

/**
 * A fragment showing a single map as an SVG in a WebView.
 */
class MapDetailFragment : Fragment() {
    /** The map this fragment is presenting.  */
    private var item: MapRegistry.MapInfo? = null
    private var mapView: WebView? = null

    /**
     * Returns the whole asset as text, or null when it cannot be opened or read. The reader is
     * closed either way.
     */
    private fun readAssetText(file: String): String? {
        try {
            InputStreamReader(requireActivity().assets.open(file)).buffered().use { reader -> return reader.readText() }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_map_detail, container, false)

        // Show the map in the WebView
        if (item != null) {
            mapView = rootView.findViewById<WebView>(R.id.map_detail)
            // JavaScript must be on, or the page cannot call the bridge registered below.
            mapView!!.getSettings().setJavaScriptEnabled(true)
            // Scripts in the loaded SVG reach StationJsInterface under the name "Android", so
            // onStationClick is called as Android.onStationClick(code).
            mapView!!.addJavascriptInterface(StationJsInterface(requireActivity()), "Android")

            // Set background
            val backgroundColor =
                ContextCompat.getColor(requireActivity(), R.color.map_background_color)
            mapView!!.setBackgroundColor(backgroundColor)

            // Enable zoom controls.
            mapView!!.getSettings().setBuiltInZoomControls(true)
            mapView!!.getSettings().setDisplayZoomControls(true)

            // Disable map link clicking.
            mapView!!.setWebViewClient(BlockingWebViewClient())
            val data: String? = readAssetText(item!!.svgFile)
            mapView!!.loadDataWithBaseURL(
                requireActivity().assets.toString(),
                data.toString(),
                "image/svg+xml",
                "utf-8",
                "null"
            )
        }

        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Item stays null when the key is absent or the id has no entry. onCreateView then returns
        // the layout without setting up the WebView. The int id is looked up as its decimal
        // string, for example 3 becomes "3".
        if (requireArguments().containsKey(ITEM_ID_KEY)) {
            // Load the map specified by the fragment arguments.
            item = MapRegistry.instance.mapsById[requireArguments().getInt(ITEM_ID_KEY).toString()]
        }
    }

    companion object {
        private val TAG: String = MapDetailFragment::class.java.simpleName

        /**
         * The fragment argument representing the item ID that this fragment
         * represents.
         */
        val ITEM_ID_KEY: String = "item_id"

        /**
         * Read once, when the companion is first initialised. Later changes to maps are not
         * reflected.
         */
        val ITEM_COUNT: Int = MapRegistry.instance.maps.size

        /**
         * Returns a new instance of this fragment for the given item
         */
        fun newInstance(itemId: Int): MapDetailFragment {
            val fragment = MapDetailFragment()

            val args = Bundle()
            args.putInt(ITEM_ID_KEY, itemId)
            fragment.setArguments(args)

            return fragment
        }
    }
}
