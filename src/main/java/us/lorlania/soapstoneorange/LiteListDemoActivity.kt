package us.lorlania.soapstoneorange

import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.RecyclerView
import us.lorlania.soapstoneorange.entities.MarkerEntity
import us.lorlania.soapstoneorange.fragments.ModalBottomSheetNewRatings
import us.lorlania.soapstoneorange.room.WordViewModelFactory

// Forwards a click on a list item to the adapter's listener with the bound note.
private class ClickListener(private val clickListener: (MarkerEntity) -> Unit, private val note: MarkerEntity) : View.OnClickListener {
override fun onClick(view: View?) {
clickListener(note)
}
}


private class DefaultFactoryProducer(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
override fun invoke(): ViewModelProvider.Factory {
// The factory is read on each call, not when this producer is constructed.
return activity.defaultViewModelProviderFactory
}
}


private class StoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
override fun invoke(): ViewModelStore {
val viewModelStore = activity.viewModelStore
return viewModelStore
}
}

private class NewRatingsClickListener(private val activity: LiteListDemoActivity) : View.OnClickListener {
override fun onClick(view: View?) {
// Every click builds a new sheet; the tag names it in the fragment manager.
ModalBottomSheetNewRatings(DismissCallback(this))
.show(activity.supportFragmentManager, "ModalBottomSheetNewRatings")
}

private class DismissCallback(private val owner: NewRatingsClickListener) : (Boolean) -> Boolean {
override fun invoke(dismissed: Boolean): Boolean {
// The dismissed flag is ignored; the activity's own result is returned either way.
return owner.activity.onBottomSheetNewRatingsDismiss()
}
}
}

object RecycleListener : RecyclerView.RecyclerListener {
/**
 * Only valid while the attached adapter is MapAdapter; any other holder type throws
 * ClassCastException here. Each recycled row is cleared before reuse.
 */
override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
(holder as LiteListDemoActivity.MapAdapter.ViewHolder).clearView()
}
}

// Builds the view model factory from a freshly created RoomApplication's repository.
object RoomViewModelFactoryProvider : () -> ViewModelProvider.Factory {
override fun invoke(): ViewModelProvider.Factory {
return WordViewModelFactory(RoomApplication().repository)
}
}
