/*
 * Declares two integer request codes as top-level compile-time constants.
 */
package us.lorlania.soapstoneorange.experimental

const val LOCATION_PERMISSION_REQUEST_CODE : Int = 1
const val RC_SIGN_IN : Int =1001
