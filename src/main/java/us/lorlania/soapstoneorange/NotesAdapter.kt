/*
 * Binds the given list to note_list_row rows by position. The adapter keeps the list reference, so
 * the list's size at any moment is the row count.
 */
package us.lorlania.soapstoneorange

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import us.lorlania.soapstoneorange.database.model.Note

/**
 * Rows of notes: the dot (an HTML entity), the message and, unless hidden, its votes. A tap on a
 * row hands its note to onClick.
 */
class NotesAdapter(
    private val context: Context,
    private val notesList: List<Note>,
    private val onClick: (Note) -> Unit
) : RecyclerView.Adapter<NotesAdapter.MyViewHolder>() {
    /**
     * Both settings are read only while binding, so a change shows only on rows bound afterwards,
     * for example after notifyDataSetChanged.
     */
    var dotCode = "&#8226;"
    var hideVotesUpDown: Boolean = false

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dot: TextView = view.findViewById(R.id.dot)
        val note: TextView = view.findViewById(R.id.note)
        val votes: TextView = view.findViewById(R.id.votes)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MyViewHolder(LayoutInflater.from(context).inflate(R.layout.note_list_row, parent, false))

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val note = notesList[position]
        holder.dot.text = HtmlCompat.fromHtml(dotCode, HtmlCompat.FROM_HTML_MODE_LEGACY)
        holder.note.text = note.note
        // With 5 up and 2 down votes this gives the up mark, 5, three spaces, the down mark and 2.
        holder.votes.text = "\u2191 ${note.votesUp}   \u2193 ${note.votesDown}"
        holder.votes.visibility = if (hideVotesUpDown) View.GONE else View.VISIBLE
        // Each bind replaces the previous listener, so a recycled row reports the note it
        // currently shows.
        holder.itemView.setOnClickListener { onClick(note) }
    }

    override fun getItemCount() = notesList.size
}
