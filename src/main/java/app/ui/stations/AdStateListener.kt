package app.ui.stations

import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView

/**
 * Shows a banner once its ad has loaded; the layouts keep it hidden until then.
 */
class AdStateListener(context: Context, private val adView: AdView) : AdListener() {
    override fun onAdLoaded() {
        adView.visibility = View.VISIBLE
    }
}
