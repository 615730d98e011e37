/*
 * Hosts the swipeable map pages, the drawer that switches between them and a banner ad that is
 * gated on consent. A ViewPager backed by MainPagerAdapter shows one MapDetailFragment per
 * position. Page changes go to onPageSelected, which saves the position and copies the matching
 * drawer item's title to the toolbar, and onCreate reads that saved position back to reopen the
 * last page. Ads start through initAds, either from onCreate when consent already allows it or
 * later from the consent callback, and the banner follows the activity's pause, resume and
 * destroy.
 */
package com.mivalix.trainsity.hongkong.view

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.mivalix.trainsity.hongkong.R
import com.mivalix.trainsity.hongkong.common.App
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import app.consent.ConsentInformation
import app.map.MapDetailFragment
import app.ui.stations.AdStateListener
import app.ui.stations.ConsentManager
import app.util.AppUtils
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The main activity displays the Hong Kong train map and delegates to other
 * handlers.
 */
class MainActivity
    : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, ConsentManager.Listener {
    private var coordinatorLayout: CoordinatorLayout? = null
    private var navigationView: NavigationView? = null
    private var adView: AdView? = null
    private var pagerAdapter: MainPagerAdapter? = null
    private var viewPager: ViewPager? = null
    private val tabCount: Int = 4

    private val consentManager by lazy { ConsentManager.getInstance(this@MainActivity) }
    // Use an atomic boolean to initialize the Google Mobile Ads SDK and load ads once.
    private val adsInitialized = AtomicBoolean(false)

    private fun initAds() {
        // getAndSet lets only the first caller through. If onCreate already started ads, a later
        // onConsentUpdated returns here, so the SDK is initialized and the ad loaded once.
        if (adsInitialized.getAndSet(true)) {
            return
        }
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this)
        loadAd()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val nightModeIdx = AppUtils.getPreference(App.instance, "trainsityPrefs", "prefNightModeIdx", 0) as Int
        // Night mode and the no-action-bar theme are both applied before super.onCreate so the
        // inflated views use them.
        AppCompatDelegate.setDefaultNightMode(resources.getStringArray(R.array.dark_theme_values)[nightModeIdx].toInt())
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        coordinatorLayout = findViewById(R.id.coordinatorLayout)

        pagerAdapter = MainPagerAdapter(supportFragmentManager)
        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.container)
        viewPager!!.adapter = pagerAdapter
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                    position: Int, positionOffset: Float,
                    positionOffsetPixels: Int
            ) {
                // During a drag, position is the page at the left edge, so the title and saved
                // position follow it on each scroll frame, not only once a page settles.
                this@MainActivity.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                this@MainActivity.onPageSelected(position)
            }

        })
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        // Use drawerToggle as the hamburger icon
        val drawerToggle = ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.open_drawer,
                R.string.close_drawer)
        drawerLayout.addDrawerListener(drawerToggle)
        drawerToggle.syncState()
        navigationView = findViewById<NavigationView>(R.id.navigation_view)
        // Note: setItemIconTintList(null) is used to render the original icon colors
        navigationView!!.itemIconTintList = null
        navigationView!!.setNavigationItemSelectedListener(this)
        // Reopens the page last recorded by onPageSelected; the listener is already attached, so a
        // page change here reaches it too.
        val tabPosition = AppUtils.getPreference(this, "trainsityPrefs", "prefMapPosition", 0) as Int
        viewPager!!.currentItem = tabPosition
        pagerAdapter!!.notifyDataSetChanged()

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { view -> onFabClick(view) }
        adView = findViewById(R.id.mainAdView)
        adView!!.adListener = AdStateListener(this, adView!!)

        consentManager.addListener(this)
        // Ads may start at once when canRequestAds already holds; the refreshed result arrives
        // later through onConsentUpdated.
        consentManager.requestConsentUpdate(this)
        if (consentManager.canRequestAds()) {
            initAds()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    // Update the screen to reflect the newly selected map position, and persist
    // the preference for this change
    private fun onPageSelected(position: Int) {
        AppUtils.putPreference(this, "trainsityPrefs", "prefMapPosition", position)
        // Menu items are looked up by pager position, so the drawer's first items must follow the
        // page order, and position must be below the menu's size.
        val menuItem = navigationView!!.menu.getItem(position)
        val title = menuItem.title.toString()
        supportActionBar?.title = title
    }

    override fun onConsentUpdated(consentInformation: ConsentInformation) {
        // Starts ads whatever consentInformation contains; only initAds guards against a second
        // start.
        initAds()
    }

    private fun loadAd(personalized: Boolean = true) {
        // The only call, from initAds, passes no argument, so personalized is true here.
        AppUtils.loadAd(this, adView!!, personalized)
    }

    // Handle navigation view item clicks here.
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId
        val order = menuItem.order
        // Items ordered below 100 stand for map pages, and their order is the page index: order 2
        // selects the third page. Items with higher orders open other screens, and only nav_about
        // is handled here.
        if (order < 100) {
            viewPager!!.currentItem = order
            pagerAdapter!!.notifyDataSetChanged()
        } else if (id == R.id.nav_about) {
            launchIntent(AboutFragmentActivity.createIntent(this))
        }
        val drawer = findViewById<DrawerLayout>(R.id.drawerLayout)
        // The drawer closes and true is returned for every item, including unhandled ones.
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    private fun onFabClick(view: View) {
        launchIntent(RouteActivity.createIntent(this, null, null))
    }

    private fun launchIntent(intent: Intent) {
        startActivity(intent)
    }

    // FragmentPagerAdapter keeps created fragments in the FragmentManager and calls getItem only
    // for positions it has not built yet. The page count comes from MapDetailFragment.ITEM_COUNT.
    inner class MainPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment = MapDetailFragment.newInstance(position)

        override fun getCount(): Int {
            return MapDetailFragment.ITEM_COUNT
        }
    }

    companion object {
        private val TAG = MainActivity::class.java.simpleName
    }
}
