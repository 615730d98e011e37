package app.util

import android.content.pm.ApplicationInfo
import com.mivalix.trainsity.hongkong.common.App

object DebugUtils {
    /**
     * True when the app is built debuggable.
     */
    @JvmStatic
    fun isDebug(): Boolean = (App.appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
