/*
 * Shows achievements in two tabs, unlocked and locked, driven by a BottomNavigationView, with both
 * lists taken from AchievementLists. The activity owns one ArrayList that the AchievementAdapter
 * reads directly. Switching tabs therefore clears and refills that list and then notifies the
 * adapter instead of creating a new adapter. An empty-state view is shown whenever the list has no
 * entries.
 */
package us.lorlania.soapstoneorange

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView

import us.lorlania.soapstoneorange.database.DatabaseHelper
import us.lorlania.soapstoneorange.database.model.Achievement

class AchievementListActivity : AppCompatActivity() {
    private var mAdapter: AchievementAdapter? = null
    private val notesList = ArrayList<Achievement>()
    private var recyclerView : RecyclerView?= null
    private var noNotesView : TextView?= null
    private var uid : String?= null

    /**
     * Returns true for the two known tab ids so the navigation view marks the item as selected;
     * any other id returns false.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->

        when (item.itemId) {

            R.id.navigation_locked -> {
                // The list is cleared and refilled in place because the adapter holds this same
                // instance; notifyDataSetChanged then rebinds every row.
                notesList.clear()
                notesList.addAll(AchievementLists.getLockedList())
                mAdapter!!.notifyDataSetChanged()
                toggleEmptyNotes()
                mAdapter!!.hideVotesUpDown = true
                mAdapter!!.dotCode = "&#8226;"
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_unlocked -> {
                notesList.clear()
                notesList.addAll(AchievementLists.getUnlockedList())
                mAdapter!!.notifyDataSetChanged()
                toggleEmptyNotes()
                mAdapter!!.hideVotesUpDown = false
                mAdapter!!.dotCode = "&#8226;"
                return@OnNavigationItemSelectedListener true
            }
        }
        false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.achievement_list)

        val navView: BottomNavigationView = findViewById(R.id.nav_view_achievements)

        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        uid = intent.getStringExtra("uid")

        recyclerView = findViewById<View>(R.id.recycler_view_achievements) as RecyclerView
        noNotesView = findViewById<View>(R.id.empty_notes_view_achievements) as TextView

        db = DatabaseHelper(this)

        // The screen starts with the unlocked tab's contents, which are filled in before the
        // adapter is created.
        notesList.addAll(AchievementLists.getUnlockedList())
        mAdapter = AchievementAdapter(this, notesList)

        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(applicationContext)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.addItemDecoration(MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 16))
        recyclerView!!.adapter = mAdapter

        toggleEmptyNotes()
    }

    /**
     * Must run after each change to notesList, because the empty view is not tied to the adapter.
     */
    private fun toggleEmptyNotes() {
        if (notesList.size > 0) {
            noNotesView!!.visibility = View.GONE
        } else {
            noNotesView!!.visibility = View.VISIBLE
        }
    }

    private lateinit var db : DatabaseHelper
}
