/*
 * Adapts a Bundle callback to the activity's add-message submit handler and returns its Boolean
 * result unchanged.
 */
package us.lorlania.soapstoneorange

import android.os.Bundle

class ModalBottomSheetAddMessageCallback(
    private val activity: MapsActivity
) : (Bundle) -> Boolean {
    override fun invoke(bundle: Bundle): Boolean {
        return activity.onBottomSheetAddMessageSoapstoneSubmit(bundle)
    }
}
