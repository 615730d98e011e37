package app.util

import android.content.Context

/**
 * Holds one instance for the running application, made by [create] from its application context;
 * another application (a new process, or a new test) gets a new one.
 */
class PerApplication<T : Any>(private val create: (Context) -> T) {
    private var application: Context? = null
    private var instance: T? = null

    @Synchronized
    fun get(context: Context): T {
        val appContext = context.applicationContext
        if (application !== appContext) {
            instance = create(appContext)
            application = appContext
        }
        return instance!!
    }
}
