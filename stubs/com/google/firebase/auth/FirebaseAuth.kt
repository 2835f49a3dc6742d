// Stand-in for Firebase Authentication (com.google.firebase.auth): an in-process sign-in service.
// An e-mail account gets a uid the first time it signs in and keeps it; no server is reached.
package com.google.firebase.auth

import java.util.UUID

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set
    private val listeners = mutableListOf<AuthStateListener>()
    private val accounts = mutableMapOf<String, FirebaseUser>()

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    /** The listener hears the current state at once, and every change after it. */
    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    /** Used by the sign-in screen that stands in for FirebaseUI. */
    fun signInWithEmail(email: String): FirebaseUser {
        val user = accounts.getOrPut(email.trim().lowercase()) {
            FirebaseUser(UUID.randomUUID().toString().replace("-", "").take(28))
        }
        currentUser = user
        listeners.toList().forEach { it.onAuthStateChanged(this) }
        return user
    }

    fun signOut() {
        currentUser = null
        listeners.toList().forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser internal constructor(val uid: String)
