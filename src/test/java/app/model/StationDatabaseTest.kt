/*
 * Checks the station repository and line graph against the shipped database under Robolectric. It
 * covers the counts of stations and lines, lookup by code, line lookup by direction, and a
 * shortest path built from the database's edges. It also checks that an older database file
 * already on disk is replaced by the shipped one.
 */
package app.model

import android.database.sqlite.SQLiteDatabase
import app.graph.Graph
import app.routing.ShortestPathFinder
import app.storage.DatabaseOpenHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StationDatabaseTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theShippedDatabaseGivesItsStationsAndLines() {
        val stations = StationRepository(app)
        assertEquals(98, stations.iterator().asSequence().count())
        assertEquals("Admiralty", stations.findByCode("adm")!!.name)
        assertNull(stations.findByCode("XXX"))
        assertEquals(114, LineGraphBuilder(app).iterator().asSequence().count())
    }

    @Test
    fun findLineFindsTheStoredDirectionOnly() {
        val stations = StationRepository(app)
        val central = stations.findByCode("CEN")!!.id
        val hongKong = stations.findByCode("HOK")!!.id
        val lines = LineGraphBuilder(app)
        // Central to Hong Kong is stored as a one-way line named "transfer" with travel time 300,
        // so the reverse lookup finds nothing.
        assertEquals("transfer", lines.findLine(central, hongKong)!!.name)
        assertEquals(300.0, lines.findLine(central, hongKong)!!.travelTime, 0.0)
        assertNull(lines.findLine(hongKong, central))
    }

    @Test
    fun aPathAcrossAnInterchangeTakesTheQuickerWay() {
        val stations = StationRepository(app)
        val nodes = stations.toSearchItems()
        val finder = ShortestPathFinder(Graph(nodes, LineGraphBuilder(app).buildEdges(nodes)))
        // In these search items the node names are the station codes, such as ADM and KOW.
        finder.setSource(nodes.first { it.name == "ADM" })
        // The walk from Central to Hong Kong beats the ride through Tsim Sha Tsui.
        assertEquals(listOf("ADM", "CEN", "HOK", "KOW"), finder.findPath(nodes.first { it.name == "KOW" })!!.map { it.name })
    }

    @Test
    fun anOlderStoredDatabaseIsCopiedAgain() {
        // A stale file with one OLD station is written at the database path first. Its schema
        // version is below the helper's, so the test expects the shipped file to replace it and
        // the upgrade flag to end up cleared.
        val file = app.getDatabasePath("hongkong.db")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE nodes (id INTEGER, code TEXT, name TEXT, lat REAL, lng REAL)")
            db.execSQL("INSERT INTO nodes VALUES (1, 'OLD', 'Old', 0, 0)")
        }
        val stations = StationRepository(app)
        assertEquals(98, stations.iterator().asSequence().count())
        assertNull(stations.findByCode("OLD"))
        assertFalse(DatabaseOpenHelper.getInstance(app).isUpgradeNeeded)
    }
}
