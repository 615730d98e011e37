/*
 * Lets the user pick one station from a searchable list and reports it to a registered listener.
 * onCreate fixes the order: it sets the layout, then sets the search field's starting text and
 * attaches its text watcher, then builds the adapter and list. The adapter field is shared by the
 * list click handler and the search watcher. A tap splits the chosen entry into name and code and
 * passes both to the listener, together with the targetId given at construction, so one listener
 * can tell which caller opened the dialog.
 */
package app.map

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ListView
import app.model.Transfer
import app.ui.stations.StationIndexAdapter
import com.mivalix.trainsity.hongkong.R
import com.mivalix.trainsity.hongkong.view.ClearableEditText

class SelectStationDialog(
    private val mContext: Context,
    private val mChoices: Array<String>,
    private val mInitialChoice: String,
    private val targetId: Int
) : Dialog(mContext) {
    /**
     * Stays null until populateList runs in onCreate; the search watcher relies on it being set by
     * the time the user types.
     */
    private var adapter: StationIndexAdapter? = null
    /**
     * Must be set through setOnStationSelectedListener before the user taps an entry that can be
     * split, because the click handler calls it with a non-null assertion.
     */
    private var listener: OnStationSelectedListener? = null

    interface OnStationSelectedListener {
        fun onStationSelected(stationName: String, stationCode: String, targetId : Int)
    }

    private fun populateList(stationTitles: Array<String>) {
        // Bind the station list view to the adapter.
        val listView: ListView = findViewById(R.id.selectStationListView)
        adapter = StationIndexAdapter(mContext, stationTitles)
        listView.setAdapter(adapter)
        // Lets the list react to its own filter; the search field drives the same adapter filter
        // directly.
        listView.setTextFilterEnabled(true)
        listView.setFastScrollEnabled(true)
        listView.setOnItemClickListener { parent, view, position, id ->
            val item = adapter!!.getItem(position) as String
                // The list item is split into the station name and the station code. When it
                // cannot be split, nothing is reported, but the dialog still hides.
                val nameAndCode = Transfer.splitStationName(item)
                if (nameAndCode != null) {
                    listener!!.onStationSelected(nameAndCode[0], nameAndCode[1], this@SelectStationDialog.targetId)
                }
                // hide() keeps the dialog instance rather than dismissing it, so the same dialog
                // can be shown again.
                hide()
        }
    }

    private fun setupSearchField(fieldId: Int, stationTitles: Array<String>?, text: String?) {
        var searchField: ClearableEditText = findViewById(fieldId)
        // The text is set before the watcher is attached, so setting it here does not trigger a
        // filter call while the adapter is still null.
        searchField.setText(text)

        // Register the search field.
        searchField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Every keystroke filters the list by the full current text, not just the change.
                adapter!!.filter.filter(s.toString())
            }
        })
    }

    fun setOnStationSelectedListener(onStationSelectedListener: OnStationSelectedListener) {
        listener = onStationSelectedListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bind the dialog view with the code.
        setContentView(R.layout.dialog_select_station)
        // Register search field.
        setupSearchField(R.id.selectStationEditText, mChoices, mInitialChoice)
        // Populate the station list.
        populateList(mChoices)
    }
}
