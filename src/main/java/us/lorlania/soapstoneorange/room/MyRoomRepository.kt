/*
 * Wraps MyRoomDao for callers: both Flow properties come from the DAO once at construction and
 * pass on its table updates, and the suspend methods forward single writes, wrapping a lone entity
 * or id in a one-element array where the DAO takes arrays. getAll runs the blocking DAO query on
 * an AsyncTask worker and waits for its result.
 */
package us.lorlania.soapstoneorange.room

import android.os.AsyncTask
import kotlinx.coroutines.flow.Flow
import us.lorlania.soapstoneorange.entities.MarkerEntity
import us.lorlania.soapstoneorange.entities.NewRatedMarkerEntity

class MyRoomRepository(private val myRoomDao: MyRoomDao) {

    val allSoapstones : Flow<List<MarkerEntity>> = myRoomDao.getAllMarkerEntities()
    val allNewlyRatedSoapstones : Flow<List<NewRatedMarkerEntity>> = myRoomDao.getAllNewlyRatedSoapstones()

    suspend fun insert(markerEntity: MarkerEntity) {myRoomDao.insert(markerEntity)}

    suspend fun insertNewlyRatedSoapstone(newRatedMarkerEntity: NewRatedMarkerEntity) {myRoomDao.insertNewlyRatedSoapstone(newRatedMarkerEntity)}

    suspend fun deleteSoapstone(markerEntity: MarkerEntity) {myRoomDao.deleteSoapstone(arrayOf(markerEntity))}

    suspend fun deleteSoapstoneById(documentID: String) {myRoomDao.deleteSoapstoneById(arrayOf(documentID))}

    suspend fun deleteAll() {myRoomDao.deleteAll()}

    suspend fun deleteAllNewlyRatedSoapstones() {myRoomDao.deleteAllNewlyRatedSoapstones()}


    // Loads the markers on a background thread
    // and blocks until the result is ready
    fun getAll(userId: String) : List<MarkerEntity>
    {
        // get() blocks until doInBackground returns and rethrows any failure there wrapped in an
        // ExecutionException.
        val markerEntityItems = GetUsersAsyncTask(myRoomDao, userId).execute().get()

        return markerEntityItems
    }

    // Async task that loads the markers in the background
    private class GetUsersAsyncTask(
        private val roomDao: MyRoomDao,
        private val userId: String
    )
        : AsyncTask<Void,Void,List<MarkerEntity>>()
    {
        override fun doInBackground(vararg params: Void?): List<MarkerEntity> {
            return roomDao.getAll(userId)
        }
    }
}
