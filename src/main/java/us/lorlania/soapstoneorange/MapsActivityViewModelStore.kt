/*
 * Supplies the activity's ViewModelStore as a no-argument function, read on each call.
 */
package us.lorlania.soapstoneorange

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class MapsActivityViewModelStore(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override operator fun invoke() = activity.viewModelStore
}
