/*
 * Backs a station list with fast-scroll sections: it maps each uppercase first letter to the index
 * of the first item with that letter, and serves the sorted letters as sections.
 */
package app.ui.stations

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.SectionIndexer
import com.mivalix.trainsity.hongkong.R
import java.util.Locale

class StationIndexAdapter(context: Context, items: Array<String>) : ArrayAdapter<String>(context,
    R.layout.select_station_list_item, items), SectionIndexer {
    private val mAlphaIndexer = HashMap<String, Int>()
    private lateinit var mSections: Array<String>
    
    init {
        val length = items.size

        (0 until length).forEach { i ->
            val firstLetter = items[i].substring(0, 1).toUpperCase(Locale.US)

            // Only the first occurrence of a letter is kept, so for "Admiralty", "Austin",
            // "Central" the letter A maps to 0 and C maps to 2.
            if (!mAlphaIndexer.containsKey(firstLetter)) {
                mAlphaIndexer[firstLetter] = i
            }

            // mSections is rebuilt and sorted after every item, so it always holds the letters
            // seen so far in alphabetical order.
            mAlphaIndexer.keys.toMutableList().apply {
                sort()
                mSections = toTypedArray()
            }
        }
    }

    override fun getSections(): Array<String> = mSections

    override fun getPositionForSection(section: Int): Int = mAlphaIndexer[mSections[section]]!!

    override fun getSectionForPosition(position: Int): Int = 0
}
