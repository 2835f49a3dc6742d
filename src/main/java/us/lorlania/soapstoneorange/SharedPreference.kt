package us.lorlania.soapstoneorange

import android.content.Context
import us.lorlania.soapstoneorange.rewards.MAX_SOAPSTONES

/**
 * The app's saved values: warp time, magic used, soapstone count and shown-once flags.
 */
class SharedPreference(context: Context) {
    private val prefs = context.getSharedPreferences("soapstone_preferences", Context.MODE_PRIVATE)

    fun save(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun save(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun save(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /** Null while nothing is saved under the key. */
    fun getValueLong(key: String): Long? = if (prefs.contains(key)) prefs.getLong(key, 0L) else null

    /** A counter that was never saved reads 0. */
    fun getValueInt(key: String): Int? = prefs.getInt(key, 0)

    fun getValueBoolien(key: String, defaultValue: Boolean): Boolean? = prefs.getBoolean(key, defaultValue)

    /** A new install starts with the full MAX_SOAPSTONES. */
    fun getValueSoapstoneCount(key: String): Int = prefs.getInt(key, MAX_SOAPSTONES)
}
