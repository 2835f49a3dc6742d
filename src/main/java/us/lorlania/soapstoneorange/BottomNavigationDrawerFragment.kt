/*
 * Shows a bottom sheet holding a navigation menu. Its achievements entry runs the achievement
 * unlock check, then opens the achievement list screen.
 */
package us.lorlania.soapstoneorange

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.navigation.NavigationView

class BottomNavigationDrawerFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bottomsheet, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view is looked up here, after onCreateView has inflated the layout, so view is
        // non-null.
        val navigationView: NavigationView = view!!.findViewById(R.id.navigation_view)
        navigationView.setNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.sheet_achievements -> {
                    // Any exception from the check is caught and dropped, including one from a
                    // null context, so the list screen still opens.
                    try { AchievementHandler(context!!).newAchievementUnlockChecker() }
                    catch (e: Exception) {}
                    val bottomSheetIntent = Intent(context, AchievementListActivity::class.java)
                    startActivity(bottomSheetIntent)
                }

            }
            // Every item, matched or not, is reported as handled.
            true
        }
    }
}
