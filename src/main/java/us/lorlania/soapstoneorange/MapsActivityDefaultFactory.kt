/*
 * Supplies the activity's default ViewModel factory as a no-argument function, read on each call.
 */
package us.lorlania.soapstoneorange

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class MapsActivityDefaultFactory(private val activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    override operator fun invoke() = activity.defaultViewModelProviderFactory
}
