/*
 * Resets each recycled row by calling clearView; every holder must be a
 * ModalBottomSheetNewRatings.MapAdapter.ViewHolder, or the cast throws.
 */
package us.lorlania.soapstoneorange.fragments

import androidx.recyclerview.widget.RecyclerView

internal object ModalBottomSheetRecycleListener : RecyclerView.RecyclerListener {
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as ModalBottomSheetNewRatings.MapAdapter.ViewHolder).clearView()
    }
}
