/*
 * Requests one runtime permission at a time, checks the result arrays that come back, and offers a
 * dialog that reports a denial. Callers match the answer to their request by requestId.
 */
package us.lorlania.soapstoneorange

import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment

/**
 * Runtime permission requests and the dialog shown when one is denied.
 */
object PermissionUtils {
    fun requestPermission(activity: AppCompatActivity, requestId: Int, permission: String, finishActivity: Boolean) {
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestId)
    }

    /**
     * Scans the parallel arrays for the permission at a granted index. For example, [FINE, COARSE]
     * with [DENIED, GRANTED] gives false for FINE, and empty arrays give false.
     */
    fun isPermissionGranted(grantPermissions: Array<String>, grantResults: IntArray, permission: String): Boolean =
        grantPermissions.indices.any { grantPermissions[it] == permission && grantResults[it] == PackageManager.PERMISSION_GRANTED }

    /**
     * Tells the user the permission is missing; with finishActivity the calling activity ends when
     * the dialog is dismissed.
     */
    class PermissionDeniedDialog : DialogFragment() {
        /**
         * The OK button has no listener, so it only dismisses the dialog.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(requireActivity())
                .setMessage("Location permission was denied. Soapstones needs your location to show and place messages near you.")
                .setPositiveButton(android.R.string.ok, null)
                .create()

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            // The flag comes from the arguments bundle, so it survives recreation. A dialog built
            // without newInstance has no arguments, and requireArguments then throws.
            if (requireArguments().getBoolean(ARGUMENT_FINISH_ACTIVITY)) activity?.finish()
        }

        companion object {
            private const val ARGUMENT_FINISH_ACTIVITY = "finish"

            fun newInstance(finishActivity: Boolean) = PermissionDeniedDialog().apply {
                arguments = Bundle().apply { putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity) }
            }
        }
    }
}
