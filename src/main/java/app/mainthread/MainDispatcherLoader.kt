/*
 * Builds a HandlerDispatcher on the main looper once, when the object is first used. createHandler
 * chooses how to make an asynchronous Handler based on the API level, and any failure while
 * loading leaves mainDispatcher null.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainDispatcherLoader {
    @JvmField
    val mainDispatcher: HandlerDispatcher? = loadMainDispatcher()

    private fun loadMainDispatcher(): HandlerDispatcher? {
        // Catching Throwable means reflection or looper errors from createHandler show up as a
        // null dispatcher instead of failing the object's initialization.
        return try {
            createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
        } catch (t: Throwable) {
            null
        }
    }

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        // From API 28 the static createAsync factory is invoked reflectively with a null receiver.
        // Older levels reach the same async flag through the (Looper, Callback, boolean)
        // constructor, and get a plain Handler if that constructor is absent.
        if (async) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                return method.invoke(null, looper) as Handler
            }

            else {
                val constructor: Constructor<Handler>

                try {
                    constructor = Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
                } catch (e: NoSuchMethodException) {
                    // fall back to a plain, non-async handler
                    return Handler(looper)
                }
    
                return constructor.newInstance(looper, null, true)
            }
        }

        return Handler(looper)
    }

    @Volatile private var choreographer: Choreographer? = null
}
