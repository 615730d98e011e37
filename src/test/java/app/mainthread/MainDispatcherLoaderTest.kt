/*
 * Checks MainDispatcherLoader under Robolectric. createHandler must build a Handler on the given
 * looper whose async flag follows its boolean argument. mainDispatcher must run launched work on
 * the main looper.
 */
package app.mainthread

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainDispatcherLoaderTest {
    /**
     * Reads the async flag from Handler's private mAsynchronous field by reflection.
     */
    private fun isAsync(handler: Handler) =
        Handler::class.java.getDeclaredField("mAsynchronous").apply { isAccessible = true }.getBoolean(handler)

    @Test
    fun createHandlerGivesAnAsyncHandlerOnTheLooper() {
        val handler = MainDispatcherLoader.createHandler(Looper.getMainLooper(), true)
        assertSame(Looper.getMainLooper(), handler.looper)
        assertTrue(isAsync(handler))
        assertFalse(isAsync(MainDispatcherLoader.createHandler(Looper.getMainLooper(), false)))
    }

    @Test
    fun mainDispatcherRunsOnTheMainLooper() {
        var looper: Looper? = null
        CoroutineScope(MainDispatcherLoader.mainDispatcher!!).launch { looper = Looper.myLooper() }
        // The launch is queued on the paused main looper; idling it runs the block before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(Looper.getMainLooper(), looper)
    }
}
