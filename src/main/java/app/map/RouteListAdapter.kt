/*
 * Shows a list of Transfer routes in a RecyclerView, one row per route with a drawn line icon, a
 * title of name and code, and a duration in minutes. setDataset fills the backing list and redraws
 * every row. onCreateViewHolder stores the Context that binding and icon drawing later use, and
 * wires the row click to the listener. The bound Transfer is kept on the holder so that a click
 * can hand it back.
 */
package app.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.Transfer
import app.util.AppUtils
import com.mivalix.trainsity.hongkong.R
import com.mivalix.trainsity.hongkong.view.DirectionListFragment
import java.util.Locale

class RouteListAdapter : RecyclerView.Adapter<RouteListAdapter.RouteViewHolder>() {

    /**
     * Stays null until setDataset is called, so the adapter must be given data before RecyclerView
     * asks for its count.
     */
    private var mDataset: ArrayList<Transfer>? = null
    private var listener: DirectionListFragment.OnRouteClickListener? = null
    private lateinit var mContext: Context

    class RouteViewHolder internal constructor(private val view: View) :
        RecyclerView.ViewHolder(view) {

        /**
         * Set on every bind and read by the row's click handler.
         */
        var route: Transfer? = null
        internal val iconView: ImageView = view.findViewById(R.id.routeItemImageView)
        internal val titleTextView: TextView = view.findViewById(R.id.routeItemTitleTextView)
        internal val durationTextView: TextView = view.findViewById(R.id.relativeDurationTextView)

        init {
            view.isClickable = true
        }
    }

    override fun getItemCount(): Int {
        return mDataset!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteViewHolder {
        mContext = parent.context
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.route_list_item, parent, false)
        val holder = RouteViewHolder(view)

        // Handle clicks
        view.setOnClickListener { v ->
            if (listener != null) {
                // Clicks are ignored while no listener is set; the route comes from the last bind
                // of this holder.
                listener!!.onRouteClicked(holder.route!!, v)
            }
        }

        return holder
    }

    override fun onBindViewHolder(holder: RouteViewHolder, position: Int) {
        val route = mDataset!![position]
        val iconDrawable = createRouteIcon(route)

        holder.route = route
        holder.iconView.background = iconDrawable
        holder.titleTextView.text = route.name + " (" + route.code + ")"

        // Set duration text with format
        val relativeTime = (route.weight / 60)
        val minutesString = mContext.resources.getString(R.string.mins).lowercase(Locale.US)
        // The weight divided by 60 is printed with no decimals, so a weight of 300 gives 5,
        // followed by the lowercased mins string.
        val durationText = String.format(Locale.US, "%.0f %s", relativeTime, minutesString)
        holder.durationTextView.text = durationText
    }

    /**
     * Returns a copy, or an empty list before any data was set, so callers can't change the
     * adapter's list.
     */
    fun getItems () : List<Transfer> = mDataset?.toList() ?: arrayListOf()

    fun setListener(listener: DirectionListFragment.OnRouteClickListener) {
        this.listener = listener
    }

    internal fun setDataset(dataset: List<Transfer>) {
        // Reuses the existing list by clearing and refilling it; the first call copies the given
        // list instead of keeping it.
        if (mDataset != null) {
            mDataset?.clear()
            mDataset?.addAll(dataset)
        } else {
            mDataset = ArrayList(dataset)
        }

        notifyDataSetChanged()
    }

    /**
     * Draws a 32 dp square icon. The top half of a vertical 5 dp stroke uses the fromLine colour
     * and the bottom half uses the toLine colour. A filled 10 dp circle in the colour for the
     * route code covers the joint at the centre. A new bitmap is made on each bind.
     */
    private fun createRouteIcon(route: Transfer): BitmapDrawable {
        val pixelWidth = AppUtils.dpToPx(mContext, 32)
        val pixelHeight = AppUtils.dpToPx(mContext, 32)
        val radius = AppUtils.dpToPx(mContext, 10)
        val border = AppUtils.dpToPx(mContext, 5)
        val bitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val fromLinePaint = Paint().apply {
            color = AppUtils.getLineColorForLine(mContext, route.fromLine)
            style = Paint.Style.STROKE
            strokeWidth = border.toFloat()
        }
        canvas.drawLine((pixelWidth / 2).toFloat(), 0f,
            (pixelWidth / 2).toFloat(), (pixelHeight / 2).toFloat(), fromLinePaint)

        val toLinePaint = Paint().apply {
            color = AppUtils.getLineColorForLine (mContext, route.toLine)
            style = Paint.Style.STROKE
            strokeWidth = border.toFloat()
        }
        canvas.drawLine((pixelWidth / 2).toFloat(), (pixelHeight / 2).toFloat(),
            (pixelWidth / 2).toFloat(), pixelHeight.toFloat(), toLinePaint)

        val outerPaint = Paint().apply {
            isAntiAlias = true
            color = AppUtils.getLineColor(mContext, route.code!!)
            style = Paint.Style.FILL
        }

        canvas.drawCircle((pixelWidth / 2).toFloat(), (pixelHeight / 2).toFloat(),
            radius.toFloat(), outerPaint)

        return BitmapDrawable(mContext.resources, bitmap)
    }
}
