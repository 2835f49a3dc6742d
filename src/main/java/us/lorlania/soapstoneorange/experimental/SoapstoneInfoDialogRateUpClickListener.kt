/*
 * Singleton dialog click listener whose onClick has an empty body and ignores both arguments.
 */
package us.lorlania.soapstoneorange.experimental

import android.content.DialogInterface

internal object SoapstoneInfoDialogRateUpClickListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
