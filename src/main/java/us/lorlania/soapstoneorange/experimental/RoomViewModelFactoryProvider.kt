/*
 * Supplies a view model factory on demand: each invocation builds a new WordViewModelFactory from
 * the repository of a newly constructed RoomApplication instance.
 */
package us.lorlania.soapstoneorange.experimental

import androidx.lifecycle.ViewModelProvider
import us.lorlania.soapstoneorange.RoomApplication
import us.lorlania.soapstoneorange.room.WordViewModelFactory

internal object RoomViewModelFactoryProvider : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return WordViewModelFactory(RoomApplication().repository)
    }
}
