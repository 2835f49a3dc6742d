/*
 * Room type converters that turn string lists, Firebase Timestamps and map LatLng values into Gson
 * JSON text and back, so each fits one text column; every save method pairs with the restore
 * method for the same type.
 */
package us.lorlania.soapstoneorange.room

import androidx.room.TypeConverter
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.Timestamp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class Converters {
    @TypeConverter
    fun restoreList(listOfString: String?): ArrayList<String> {
        // The anonymous TypeToken subclass keeps the ArrayList<String> type argument at runtime,
        // which a plain class literal would lose to erasure.
        return Gson().fromJson(listOfString, object : TypeToken<ArrayList<String>>() {}.type)
    }

    @TypeConverter
    fun saveList(listOfString: ArrayList<String>?): String? {
        return Gson().toJson(listOfString)
    }

    @TypeConverter
    fun restoreTimestamp(timestamp: String?): Timestamp {
        return Gson().fromJson(timestamp, object : TypeToken<Timestamp>() {}.type)
    }

    @TypeConverter
    fun saveTimestamp(timestamp: Timestamp?): String? {
        return Gson().toJson(timestamp)
    }

    @TypeConverter
    fun restoreLatLng(location: String?): LatLng {
        return Gson().fromJson(location, object : TypeToken<LatLng>() {}.type)
    }

    @TypeConverter
    fun saveLatLng(location: LatLng?): String? {
        return Gson().toJson(location)
    }
}
