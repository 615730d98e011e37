package app.ui.stations

import androidx.lifecycle.ViewModel

/**
 * Keeps the route screen's values across recreation.
 */
class RouteStateRetainer : ViewModel() {
    private val values = HashMap<String, Any>()

    /**
     * True once values were put, so a recreated screen has something to restore.
     */
    val isRestored: Boolean
        get() = values.isNotEmpty()

    operator fun get(key: String): Any? = values[key]

    fun put(key: String, value: Any) {
        values[key] = value
    }
}
