/*
 * Firebase Realtime Database model holding a single token string per user.
 */
package us.lorlania.soapstoneorange

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class User(var token:String)
