/*
 * Finds the launcher activity through the package manager's launch intent and builds it up to
 * resumed with that intent. It then drains the main looper and prints the application class, the
 * toolbar title, which ViewPager page is current, the drawer's item titles and an indented tree of
 * the visible views.
 */
package com.mivalix.trainsity.hongkong

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start under Robolectric, its host here (not a test: it asserts nothing). It launches
 * the launcher activity that the manifest names, takes it to resumed and prints what it shows.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // This is null if the manifest names no launcher activity, and the !! then stops the run.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        println("Application: ${app.javaClass.name}")
        println("Launched: ${launch.component!!.className} (${Intent.ACTION_MAIN})")
        println("Toolbar title: ${(activity as AppCompatActivity).supportActionBar?.title}")
        val pager = activity.findViewById<ViewPager>(R.id.container)
        // currentItem is zero-based, so page 0 prints as 1.
        println("Map page shown: ${pager.currentItem + 1} of ${pager.adapter!!.count}")
        val menu = activity.findViewById<NavigationView>(R.id.navigation_view).menu
        println("Drawer: " + (0 until menu.size()).joinToString(" | ") { menu.getItem(it).title })
        println("View tree:")
        dump(activity.window.decorView, "  ")
    }

    private fun dump(view: View, indent: String) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Views without an id report View.NO_ID (-1), so only positive ids are looked up, and
        // runCatching turns a failed resource name lookup into null.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = when (view) {
            is Toolbar -> view.title
            is TextView -> view.text
            else -> null
        }
        // Prints the class name, then "#" and the id's entry name if one was found, then the
        // quoted text if it is not empty.
        println(indent + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") +
            (text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""))
        // Each level of children is printed two spaces deeper.
        if (view is ViewGroup) (0 until view.childCount).forEach { dump(view.getChildAt(it), "$indent  ") }
    }
}
