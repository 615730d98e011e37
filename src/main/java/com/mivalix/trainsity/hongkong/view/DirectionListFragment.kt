/*
 * The fragment builds a plain vertical RecyclerView in onCreateView and shows whichever adapter
 * setRouteAdapter was given. Either order works: an adapter set before the view exists is applied
 * when the view is created, and one set later goes straight onto the existing view. Row taps
 * travel from the adapter's OnRouteClickListener to the host activity's OnItemClickListener.
 */
package com.mivalix.trainsity.hongkong.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.map.RouteListAdapter
import app.model.Transfer

/**
 * Shows the stops of a route and hands a tapped stop to its activity.
 */
class DirectionListFragment : Fragment() {
    private var recyclerView: RecyclerView? = null
    private var routeAdapter: RouteListAdapter? = null

    /** Row clicks from the adapter. */
    interface OnRouteClickListener {
        fun onRouteClicked(route: Transfer, v: View)
    }

    /** Implemented by the activity that holds this fragment. */
    interface OnItemClickListener {
        fun onItemClick(dataItem: Transfer, v: View)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        recyclerView = RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = routeAdapter
        }
        return recyclerView!!
    }

    /**
     * The host activity must implement OnItemClickListener, because the cast happens on each tap.
     */
    fun setRouteAdapter(adapter: RouteListAdapter) {
        routeAdapter = adapter
        adapter.setListener(object : OnRouteClickListener {
            override fun onRouteClicked(route: Transfer, v: View) {
                (activity as OnItemClickListener).onItemClick(route, v)
            }
        })
        // recyclerView is null until onCreateView runs; in that case onCreateView picks the
        // adapter up from routeAdapter.
        recyclerView?.adapter = adapter
    }
}
