/*
 * Task success listener that only writes a fixed debug log entry and ignores the empty Void
 * result.
 */
package us.lorlania.soapstoneorange.experimental

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener

internal object VoteDownSuccessListener : OnSuccessListener<Void>{
    override fun onSuccess(result: Void?) {
        Log.d("XYZ", "Transaction success!")
    }
}
