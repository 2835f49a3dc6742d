/*
 * Supplies a ViewModelProvider.Factory built from the repository of a RoomApplication newly
 * constructed on each invocation.
 */
package us.lorlania.soapstoneorange

import androidx.lifecycle.ViewModelProvider

import us.lorlania.soapstoneorange.room.WordViewModelFactory

internal object MapsActivityRoomViewModelFactory : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return WordViewModelFactory(RoomApplication().repository)
    }
}
