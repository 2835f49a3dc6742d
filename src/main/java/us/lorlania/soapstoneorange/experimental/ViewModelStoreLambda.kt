/*
 * Zero-argument function returning the wrapped activity's view model store, looked up on every
 * call rather than cached.
 */
package us.lorlania.soapstoneorange.experimental

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreLambda(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
