/*
 * Wraps an activity as a zero-argument function returning its default view model factory, read on
 * each invocation rather than captured once.
 */
package us.lorlania.soapstoneorange.experimental

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactoryLambda(private val activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
