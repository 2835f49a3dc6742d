/*
 * Declares the Room database holding the marker and newly rated marker tables, with Converters for
 * non-primitive columns, and hands out one shared instance through getDatabase. The first call
 * builds it from the application context and later calls return the cached INSTANCE.
 */
package us.lorlania.soapstoneorange.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import us.lorlania.soapstoneorange.entities.MarkerEntity
import us.lorlania.soapstoneorange.entities.NewRatedMarkerEntity

/**
 * Because fallbackToDestructiveMigration is set below, opening a database stored under a different
 * version with no migration drops and recreates the tables, losing stored rows.
 */
@Database(entities = [MarkerEntity::class, NewRatedMarkerEntity::class], version = 5, exportSchema = false)
@TypeConverters(Converters::class)
abstract class MyRoomDatabase : RoomDatabase() {

    abstract fun roomDao() : MyRoomDao


    private class RoomDatabaseCallback(
        private val scope: CoroutineScope
    ) : RoomDatabase.Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
        }
    }


    companion object {
        /**
         * Volatile makes the instance written inside the synchronized block visible to threads
         * that read it outside the lock.
         */
        @Volatile
        private var INSTANCE: MyRoomDatabase? = null

        fun getDatabase(
            context: Context,
            scope: CoroutineScope
        ): MyRoomDatabase {
            // if the INSTANCE is not null, then return it,
            // if it is, then create the database
            return INSTANCE ?: synchronized(this) {
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    MyRoomDatabase::class.java,
                    "my_room_database"
                ).addCallback(RoomDatabaseCallback(scope))
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                // return instance
                instance
            }
        }
    }
}
