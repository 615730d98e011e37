package helper

import android.app.Activity

object ActivityHelper {
    /**
     * Closes the screen that was left with back with a slide to the right.
     */
    fun handleBack(activity: Activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }
}
