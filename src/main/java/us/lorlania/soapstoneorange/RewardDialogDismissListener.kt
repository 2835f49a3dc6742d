package us.lorlania.soapstoneorange

import android.content.DialogInterface

/**
 * Dismisses the reward dialog when its button is clicked
 */
object RewardDialogDismissListener : DialogInterface.OnClickListener {

    /**
     * Every button dismisses the dialog; which is ignored.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
