/*
 * Displays achievements in a RecyclerView with one row per entry of the list passed in. Each row
 * shows the title, the description, the share of users who unlocked it and a colored rarity label.
 * Each view holder applies a font loaded from the app's assets and copies the global user count
 * from AchievementLists into the adapter. onBindViewHolder then divides an achievement's unlock
 * count by that number. Rarity labels and colors are chosen by the achievement's title, so only
 * titles matched in the when block get a label.
 */
package us.lorlania.soapstoneorange

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import us.lorlania.soapstoneorange.database.model.Achievement

class AchievementAdapter(private val context: Context, private val notesList: List<Achievement>) : RecyclerView.Adapter<AchievementAdapter.MyViewHolder>() {
    var dotCode = "&#8226;"
    var hideVotesUpDown: Boolean? = false
    /**
     * Shared by all holders and refreshed from AchievementLists each time a holder is created, so
     * a count that arrives after the holders exist is only seen by holders made later.
     */
    private var totalNumOfUsers = 0

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById(R.id.result_title)
        var description: TextView = view.findViewById(R.id.result_description)
        var rarity: TextView = view.findViewById(R.id.result_rarity)
        var rarityColor: TextView = view.findViewById(R.id.result_rarity_color)

        init {
            totalNumOfUsers = AchievementLists.totalNumberOfUsersInFirebaseDatabase

            val typefaceAlbertSans: Typeface = Typeface.createFromAsset(context.getAssets(), "OptimusPrinceps.ttf")
            title.setTypeface(typefaceAlbertSans)
            description.setTypeface(typefaceAlbertSans)
            rarity.setTypeface(typefaceAlbertSans)
            rarityColor.setTypeface(typefaceAlbertSans)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.note_list_row_achievements, parent, false)

        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // position indexes the same list instance the activity clears and refills, so that list
        // must be updated before notifyDataSetChanged is called.
        val achievement = notesList.get(position)

        holder.title.text = achievement.getTitle()
        holder.description.text = achievement.getDescription()

        try {
            val numOfUsers = achievement.getNumUsersWhoUnlocked()
            val totalUsers = totalNumOfUsers
            // The percentage is an integer and is truncated: 3 unlocks out of 40 users gives 300 /
            // 40 = 7. If the total is still 0, the division throws ArithmeticException and the
            // catch shows "N/A" instead.
            var rarity = (numOfUsers.toLong() * 100) / totalUsers.toLong()


            holder.rarity.text = "$rarity% of users unlocked"
            // Titles not listed here leave rarityColor as it was.
            when (achievement.getTitle()) {
                "Adept" -> {
                    holder.rarityColor.setTextColor(Color.parseColor("#ff8000"))
                    holder.rarityColor.text = context.getString(R.string.legendary_rarity)

                }
                "Apprentice" -> {
                    holder.rarityColor.setTextColor(Color.parseColor("#808080"))
                    holder.rarityColor.text = context.getString(R.string.common_rarity)

                }
                "Scribe" -> {
                    holder.rarityColor.setTextColor(Color.parseColor("#a335ee"))
                    holder.rarityColor.text = context.getString(R.string.epic_rarity)

                }
                "Notice Me Senpai!" -> {
                    holder.rarityColor.setTextColor(Color.parseColor("#a335ee"))
                    holder.rarityColor.text = context.getString(R.string.epic_rarity)

                }
                "Initiate" -> {
                    holder.rarityColor.setTextColor(Color.parseColor("#808080"))
                    holder.rarityColor.text = context.getString(R.string.common_rarity)

                }
                "Critic" -> {
                    holder.rarityColor.setTextColor(Color.parseColor("#0070dd"))
                    holder.rarityColor.text = context.getString(R.string.rare_rarity)
                }
            }
        } catch (e: Exception) {
            holder.rarity.text = "N/A"
        }

    }

    override fun getItemCount(): Int {
        return notesList.size
    }
}
