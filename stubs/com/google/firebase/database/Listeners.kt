// Stand-in for Firebase Realtime Database's listener types, DatabaseError, Transaction and
// IgnoreExtraProperties.
package com.google.firebase.database

/**
 * Listener and transaction types for the in-process database, which never calls onChildMoved or
 * onCancelled.
 */
interface ChildEventListener {
    fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildRemoved(snapshot: DataSnapshot)
    fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?)
    fun onCancelled(error: DatabaseError)
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DatabaseError(val message: String)

object Transaction {
    class Result internal constructor(val isSuccess: Boolean)

    interface Handler {
        fun doTransaction(currentData: MutableData): Result
        fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?)
    }

    @JvmStatic
    fun success(resultData: MutableData): Result = Result(true)
}

@Target(AnnotationTarget.CLASS)
annotation class IgnoreExtraProperties
