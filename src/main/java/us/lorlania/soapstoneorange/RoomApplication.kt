package us.lorlania.soapstoneorange

import android.app.Application
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import us.lorlania.soapstoneorange.room.MyRoomDatabase
import us.lorlania.soapstoneorange.room.MyRoomRepository

/**
 * The application. Every instance, also one made with RoomApplication(), reaches the one database
 * through the context that the running application saved.
 */
class RoomApplication : Application() {
    private val applicationScope = CoroutineScope(SupervisorJob())

    val repository by lazy { MyRoomRepository(MyRoomDatabase.getDatabase(appContext, applicationScope).roomDao()) }

    override fun onCreate() {
        super.onCreate()
        appContext = this
    }

    companion object {
        private lateinit var appContext: Context
    }
}
