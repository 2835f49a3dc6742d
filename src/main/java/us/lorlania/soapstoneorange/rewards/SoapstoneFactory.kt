/*
 * Keeps a soapstone count in shared preferences under SOAPSTONE_PREF_KEY, with add, remove and
 * read operations that each read the stored value first. Adding stops at MAX_SOAPSTONES and
 * removing stops at zero, so a stored 5 stays 5 on add, 0 stays 0 on remove, and in both cases
 * nothing is written.
 */
package us.lorlania.soapstoneorange.rewards

import us.lorlania.soapstoneorange.SharedPreference

const val MAX_SOAPSTONES = 5
const val SOAPSTONE_PREF_KEY = "soapstone_count"

class SoapstoneFactory {
    companion object{
        fun addSoapstoneToCount(sharedPreference: SharedPreference) {
            var soapstoneCount = sharedPreference.getValueSoapstoneCount(SOAPSTONE_PREF_KEY)
            if (soapstoneCount < MAX_SOAPSTONES) {
                soapstoneCount += 1
                sharedPreference.save(SOAPSTONE_PREF_KEY, soapstoneCount)
            }
        }

        fun removeSoapstoneFromCount(sharedPreference: SharedPreference) {
            val soapstoneCount = sharedPreference.getValueSoapstoneCount(SOAPSTONE_PREF_KEY)
            if (soapstoneCount >= 1) {
                sharedPreference.save(SOAPSTONE_PREF_KEY, soapstoneCount - 1)
            }
        }

        fun getCurrentSoapstoneCount(sharedPreference: SharedPreference): Int {
            return sharedPreference.getValueSoapstoneCount(SOAPSTONE_PREF_KEY)
        }
    }
}
