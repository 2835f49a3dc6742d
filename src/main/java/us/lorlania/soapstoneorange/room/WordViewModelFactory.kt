/*
 * Builds MyRoomViewModel instances for a ViewModelProvider and hands each one the repository this
 * factory holds.
 */
package us.lorlania.soapstoneorange.room

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class WordViewModelFactory(private val repository: MyRoomRepository) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This passes for MyRoomViewModel or any supertype, so the cast below is valid; any other
        // class throws.
        if (modelClass.isAssignableFrom(MyRoomViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MyRoomViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
