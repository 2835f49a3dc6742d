/*
 * Room access interface for two tables, soapstone_table with MarkerEntity rows and
 * new_rated_soapstone_table with NewRatedMarkerEntity rows. The Flow queries emit a fresh list
 * whenever their table changes, the inserts and deletes suspend, and getAll returns a list
 * directly, so its caller must not be on the main thread.
 */
package us.lorlania.soapstoneorange.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import us.lorlania.soapstoneorange.entities.MarkerEntity
import us.lorlania.soapstoneorange.entities.NewRatedMarkerEntity

@Dao
interface MyRoomDao {
    @Query("SELECT * FROM soapstone_table")
    fun getAllMarkerEntities() : Flow<List<MarkerEntity>>

    /**
     * On a key conflict the new row replaces the stored one, so changed counts are kept.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(markerEntity: MarkerEntity)

    @Query("DELETE FROM soapstone_table")
    suspend fun deleteAll()

    /**
     * Rows are matched by each passed entity's primary key, so only the key fields of the objects
     * in the array decide what is deleted.
     */
    @Delete
    suspend fun deleteSoapstone(markerEntity: Array<MarkerEntity>)

    @Query("DELETE FROM soapstone_table WHERE id=:documentId")
    suspend fun deleteSoapstoneById(documentId: Array<String>)

    @Query("SELECT * FROM soapstone_table")
    fun getAll(userID: String) : List<MarkerEntity>


    @Query("SELECT * FROM new_rated_soapstone_table")
    fun getAllNewlyRatedSoapstones() : Flow<List<NewRatedMarkerEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNewlyRatedSoapstone(newRatedMarkerEntity: NewRatedMarkerEntity)

    @Query("DELETE FROM new_rated_soapstone_table")
    suspend fun deleteAllNewlyRatedSoapstones()

}
