/*
 * Exposes the repository's two marker streams to the UI as LiveData and forwards writes to the
 * repository. Each insert and delete launches a coroutine in viewModelScope and returns its Job,
 * so callers can wait on it or cancel it, and the work is cancelled once the view model is
 * cleared. getAll works differently: it calls the repository on the caller's thread and returns
 * the list directly.
 */
package us.lorlania.soapstoneorange.room

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import us.lorlania.soapstoneorange.entities.MarkerEntity
import us.lorlania.soapstoneorange.entities.NewRatedMarkerEntity

class MyRoomViewModel(private val repository: MyRoomRepository) : ViewModel() {

    /**
     * Both LiveData objects are built once, at construction, and each collects its flow only while
     * it has active observers.
     */
    val allSoapstones: LiveData<List<MarkerEntity>> = repository.allSoapstones.asLiveData()
    val allNewlyRatedSoapstones: LiveData<List<NewRatedMarkerEntity>> = repository.allNewlyRatedSoapstones.asLiveData()

    /**
     * Launching a new coroutine to insert the data in a non-blocking way
     */
    fun insert(markerEntity: MarkerEntity): Job = viewModelScope.launch {
        repository.insert(markerEntity)
    }

    fun insertNewlyRatedSoapstone(newRatedMarkerEntity: NewRatedMarkerEntity): Job = viewModelScope.launch {
        repository.insertNewlyRatedSoapstone(newRatedMarkerEntity)
    }

    fun getAll(userId: String): List<MarkerEntity> {
       return repository.getAll(userId)
    }

    fun delete(markerEntity: MarkerEntity): Job = viewModelScope.launch {
        repository.deleteSoapstone(markerEntity)
    }

    fun deleteSoapstoneById(documentId: String): Job = viewModelScope.launch {
        repository.deleteSoapstoneById(documentId)
    }

    fun deleteAll(): Job = viewModelScope.launch {
        repository.deleteAll()
    }

    fun deleteAllNewlyRatedSoapstones(): Job = viewModelScope.launch {
        repository.deleteAllNewlyRatedSoapstones()
    }

}
