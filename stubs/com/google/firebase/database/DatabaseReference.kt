// Stand-in for Firebase Realtime Database's DatabaseReference: a path into FirebaseDatabase's
// in-process tree.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {
    val key: String? get() = path.lastOrNull()

    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + pathString.split('/').filter { it.isNotEmpty() })

    /** Keys sort in the order they were made: the time, then a counter within the same time. */
    fun push(): DatabaseReference {
        val now = System.currentTimeMillis()
        counter = if (now == lastPushTime) counter + 1 else 0
        lastPushTime = now
        return child("-%013d%05d".format(now, counter))
    }

    fun setValue(value: Any?): Task<Void> {
        database.write(path, value)
        return Tasks.forResult(null)
    }

    fun removeValue(): Task<Void> = setValue(null)

    fun addChildEventListener(listener: ChildEventListener): ChildEventListener {
        database.register(path, listener, false)
        return listener
    }

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.register(path, listener, false)
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        database.register(path, listener, true)
    }

    fun removeEventListener(listener: ChildEventListener) = database.unregister(path, listener)

    fun removeEventListener(listener: ValueEventListener) = database.unregister(path, listener)

    /** Runs doTransaction on the current value, writes what it returns and reports the result. */
    fun runTransaction(handler: Transaction.Handler) {
        database.post {
            val data = MutableData(database.valueAt(path))
            val result = handler.doTransaction(data)
            if (result.isSuccess) database.write(path, data.value)
            handler.onComplete(null, result.isSuccess, DataSnapshot(key, database.valueAt(path)))
        }
    }

    private companion object {
        var lastPushTime = 0L
        var counter = 0
    }
}
