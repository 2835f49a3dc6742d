/*
 * Database vote record; all-default fields give Firebase a no-argument constructor.
 */
package us.lorlania.soapstoneorange

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class Votes(
    var userId:String? = "",
    var userVote:Int? = 0
)
