/*
 * Shows the notes of the user named by the uid extra in a RecyclerView. A bottom navigation bar
 * switches between the notes they created, upvoted and downvoted. Each tab refills one shared
 * notesList in place, notifies the adapter built over that same list, and updates the empty view.
 * Tapping a note opens the map on it. A one-time intro dialog, gated by a stored flag, appears on
 * first launch.
 */
package us.lorlania.soapstoneorange

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import us.lorlania.soapstoneorange.database.DatabaseHelper
import us.lorlania.soapstoneorange.database.model.Note

class ListActivity : AppCompatActivity() {

    private var db: DatabaseHelper? = null
    private var uid: String? = null
    /**
     * The adapter holds this exact list, so it is only cleared and refilled, never reassigned.
     */
    private val notesList = ArrayList<Note>()
    private var mAdapter: NotesAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var noNotesView: TextView? = null
    private lateinit var sharedPreference: SharedPreference

    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_home -> {
                    notesList.clear()
                    notesList.addAll(db!!.getUserCreatedItems(uid))
                    mAdapter!!.notifyDataSetChanged()
                    toggleEmptyNotes()
                    // Home sets hideVotesUpDown false; the two vote tabs set it true. Each tab
                    // gives the adapter its own HTML entity string as dotCode.
                    mAdapter!!.hideVotesUpDown = false
                    mAdapter!!.dotCode = "&#8226;"
                    return true
                }
                R.id.navigation_upvoted -> {
                    notesList.clear()
                    notesList.addAll(db!!.userVotedUpItems)
                    mAdapter!!.notifyDataSetChanged()
                    toggleEmptyNotes()
                    mAdapter!!.hideVotesUpDown = true
                    mAdapter!!.dotCode = "&#8593;"
                    return true
                }
                R.id.navigation_downvoted -> {
                    notesList.clear()
                    notesList.addAll(db!!.userVotedDownItems)
                    mAdapter!!.notifyDataSetChanged()
                    toggleEmptyNotes()
                    mAdapter!!.hideVotesUpDown = true
                    mAdapter!!.dotCode = "&#8595;"
                    return true
                }
            }
            // Unknown items return false, so the bar does not select them.
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        // uid is null if the extra is missing; it is passed on unchanged to getUserCreatedItems.
        uid = intent.getStringExtra("uid")
        recyclerView = findViewById(R.id.recycler_view)
        noNotesView = findViewById(R.id.empty_notes_view)
        val context = this
        db = DatabaseHelper(context)
        // The home list is loaded before the adapter is built, so the first layout already shows
        // the created notes.
        notesList.addAll(db!!.getUserCreatedItems(uid))
        mAdapter = NotesAdapter(this, notesList) { note -> noteItemClicked(note) }
        val mLayoutManager = LinearLayoutManager(applicationContext)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.addItemDecoration(MyDividerItemDecoration(context, LinearLayoutManager.VERTICAL, 16))
        recyclerView!!.adapter = mAdapter
        toggleEmptyNotes()
        // sharedPreference is lateinit and must be assigned before showUpdateIntroDialog, which
        // saves through it.
        sharedPreference = SharedPreference(this)
        // The default is false, so a first launch with no stored flag shows the dialog.
        if (sharedPreference.getValueBoolien("hasShownListUpdateIntroDialog", false) == false) {
            showUpdateIntroDialog()
        }
    }

    private fun noteItemClicked(note: Note) {
        // The map screen receives the note's coordinates and text, plus zoomTo and used flags set
        // to true.
        val i = Intent(applicationContext, MapsActivity::class.java)
        i.putExtra("lat", note.lat)
        i.putExtra("lng", note.lng)
        i.putExtra("msg", note.note)
        i.putExtra("zoomTo", true)
        i.putExtra("used", true)
        startActivity(i)
    }

    /**
     * Visibility follows the list on screen, so an empty tab shows the empty view.
     */
    private fun toggleEmptyNotes() {
        if (notesList.size > 0) {
            noNotesView!!.visibility = View.GONE
        } else {
            noNotesView!!.visibility = View.VISIBLE
        }
    }

    private fun showUpdateIntroDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle("Update!")
            .setMessage("Tap any one of your Soapstone messages to see it on the map.")
            .setPositiveButton("OK") { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            .show()
        // The flag is saved right after show(), not on OK, so the dialog appears only once even if
        // it is dismissed another way.
        sharedPreference.save("hasShownListUpdateIntroDialog", true)
    }
}
