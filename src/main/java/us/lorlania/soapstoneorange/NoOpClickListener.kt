/*
 * Click listener that does nothing, so a Snackbar action using it only dismisses.
 */
package us.lorlania.soapstoneorange

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
