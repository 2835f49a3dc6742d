/*
 * Implements the soapstone DAO by hand over two tables, soapstone_table and
 * newly_rated_soapstones. Inserts bind entity fields to positional parameters, and reads map
 * cursor columns by name back to entities. Both tables share their first nine columns through
 * bindColumns and readSoapstone. Every suspending write goes through write, which runs it in one
 * transaction on Room's executor. The two Flow queries re-run whenever their table changes, and
 * getAll runs on the caller's thread.
 */
package us.lorlania.soapstoneorange.room

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow
import us.lorlania.soapstoneorange.entities.MarkerEntity
import us.lorlania.soapstoneorange.entities.NewRatedMarkerEntity

/**
 * MyRoomDao over the schema that MyRoomDatabase_Impl creates. LatLng and Timestamp columns hold
 * Converters' JSON text; a null Timestamp is stored as NULL.
 */
class MyRoomDao_Impl(private val db: RoomDatabase) : MyRoomDao {
    /**
     * One Converters instance serves every bind and read, so the text written by saveTimestamp and
     * saveLatLng is read back by the matching restore call.
     */
    private val converters = Converters()

    private val insertSoapstone = object : EntityInsertionAdapter<MarkerEntity>(db) {
        // The column list follows the order in which bindColumns binds, index 1 to 9, so a change
        // to either must be made to both. A row that conflicts with an existing key is replaced,
        // not rejected.
        override fun createQuery() = "INSERT OR REPLACE INTO `soapstone_table` (`document_id`,`creator_id`,`time_stamp_creation_time`,`lat_lng`,`message`,`votes_up_count`,`votes_down_count`,`user_vote_type`,`image_rotation`) VALUES (?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: MarkerEntity) = with(entity) {
            bindColumns(statement, documentId, creatorId, timeStampCreationTime, latLng, message, votesUpCount, votesDownCount, userVoteType, imageRotation)
        }
    }

    private val insertNewlyRated = object : EntityInsertionAdapter<NewRatedMarkerEntity>(db) {
        override fun createQuery() = "INSERT OR REPLACE INTO `newly_rated_soapstones` (`document_id`,`creator_id`,`time_stamp_creation_time`,`lat_lng`,`message`,`votes_up_count`,`votes_down_count`,`user_vote_type`,`image_rotation`,`new_votes_up`,`new_votes_down`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: NewRatedMarkerEntity) = with(entity) {
            bindColumns(statement, documentId, creatorId, timeStampCreationTime, latLng, message, votesUpCount, votesDownCount, userVoteType, imageRotation)
            // The two extra columns follow the shared nine, at positions 10 and 11.
            statement.bindLong(10, newVotesUp.toLong())
            statement.bindLong(11, newVotesDown.toLong())
        }
    }

    private val deleteSoapstoneAdapter = object : EntityDeletionOrUpdateAdapter<MarkerEntity>(db) {
        override fun createQuery() = "DELETE FROM `soapstone_table` WHERE `document_id` = ?"

        // Only documentId is bound, and handleMultiple runs the statement once per entity, so no
        // other field affects which row is deleted.
        override fun bind(statement: SupportSQLiteStatement, entity: MarkerEntity) = statement.bindString(1, entity.documentId)
    }

    private fun bindColumns(
        statement: SupportSQLiteStatement, documentId: String, creatorId: String, time: com.google.firebase.Timestamp?,
        latLng: com.google.android.gms.maps.model.LatLng, message: String, votesUp: Int, votesDown: Int, voteType: Int, rotation: Float
    ) {
        statement.bindString(1, documentId)
        statement.bindString(2, creatorId)
        // The !! turns a null from the converter into a NullPointerException, which fails the
        // insert and rolls back its transaction.
        if (time == null) statement.bindNull(3) else statement.bindString(3, converters.saveTimestamp(time)!!)
        statement.bindString(4, converters.saveLatLng(latLng)!!)
        statement.bindString(5, message)
        statement.bindLong(6, votesUp.toLong())
        statement.bindLong(7, votesDown.toLong())
        statement.bindLong(8, voteType.toLong())
        statement.bindDouble(9, rotation.toDouble())
    }

    /**
     * Columns are found by name, so the column order of SELECT * does not matter, but a missing
     * column throws IllegalArgumentException.
     */
    private fun readSoapstone(c: Cursor) = MarkerEntity(
        c.getString(c.getColumnIndexOrThrow("document_id")),
        c.getString(c.getColumnIndexOrThrow("creator_id")),
        c.getColumnIndexOrThrow("time_stamp_creation_time").let { if (c.isNull(it)) null else converters.restoreTimestamp(c.getString(it)) },
        converters.restoreLatLng(c.getString(c.getColumnIndexOrThrow("lat_lng"))),
        c.getString(c.getColumnIndexOrThrow("message")),
        c.getInt(c.getColumnIndexOrThrow("votes_up_count")),
        c.getInt(c.getColumnIndexOrThrow("votes_down_count")),
        c.getInt(c.getColumnIndexOrThrow("user_vote_type")),
        c.getFloat(c.getColumnIndexOrThrow("image_rotation"))
    )

    private fun readNewlyRated(c: Cursor) = readSoapstone(c).run {
        NewRatedMarkerEntity(
            documentId, creatorId, timeStampCreationTime, latLng, message, votesUpCount, votesDownCount, userVoteType, imageRotation,
            c.getInt(c.getColumnIndexOrThrow("new_votes_up")),
            c.getInt(c.getColumnIndexOrThrow("new_votes_down"))
        )
    }

    /**
     * Reads rows until moveToNext fails, so an empty table gives an empty list. use closes the
     * cursor even when read throws.
     */
    private fun <T> query(sql: String, read: (Cursor) -> T): List<T> = db.query(SimpleSQLiteQuery(sql)).use { c ->
        generateSequence { if (c.moveToNext()) read(c) else null }.toList()
    }

    private suspend fun write(block: () -> Unit) {
        CoroutinesRoom.execute(db, true, Callable {
            // runInTransaction commits when block returns and rolls back if it throws, so the
            // statements in one block land together or not at all.
            db.runInTransaction(block)
        })
    }

    /**
     * Emits the full table once, and again after each write that Room reports for soapstone_table.
     */
    override fun getAllMarkerEntities(): Flow<List<MarkerEntity>> =
        CoroutinesRoom.createFlow(db, false, arrayOf("soapstone_table"), Callable { query("SELECT * FROM soapstone_table", ::readSoapstone) })

    override suspend fun insert(markerEntity: MarkerEntity) = write { insertSoapstone.insert(markerEntity) }

    override suspend fun deleteAll() = write { db.compileStatement("DELETE FROM soapstone_table").executeUpdateDelete() }

    override suspend fun deleteSoapstone(markerEntity: Array<MarkerEntity>) = write { deleteSoapstoneAdapter.handleMultiple(markerEntity) }

    override suspend fun deleteSoapstoneById(documentId: Array<String>) = write {
        // Adds one placeholder per id: ["a", "b"] gives IN (?,?), and then a is bound at 1 and b
        // at 2.
        val statement = db.compileStatement("DELETE FROM soapstone_table WHERE document_id IN (" + documentId.joinToString(",") { "?" } + ")")
        documentId.forEachIndexed { i, id -> statement.bindString(i + 1, id) }
        statement.executeUpdateDelete()
    }

    /**
     * Returns a blocking snapshot of every row, read on the calling thread.
     */
    override fun getAll(userID: String): List<MarkerEntity> = query("SELECT * FROM soapstone_table", ::readSoapstone)

    override fun getAllNewlyRatedSoapstones(): Flow<List<NewRatedMarkerEntity>> =
        CoroutinesRoom.createFlow(db, false, arrayOf("newly_rated_soapstones"), Callable { query("SELECT * FROM newly_rated_soapstones", ::readNewlyRated) })

    override suspend fun insertNewlyRatedSoapstone(newRatedMarkerEntity: NewRatedMarkerEntity) = write { insertNewlyRated.insert(newRatedMarkerEntity) }

    override suspend fun deleteAllNewlyRatedSoapstones() = write { db.compileStatement("DELETE FROM newly_rated_soapstones").executeUpdateDelete() }
}
