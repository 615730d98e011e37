package app.map

/**
 * One stop of a found route: the graph node's id and name.
 */
data class RouteStation(val id: String, val name: String)
