// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): this device's
// registration token, made once per run; no server is reached.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val deviceToken = UUID.randomUUID().toString()

    val token: Task<String> get() = Tasks.forResult(deviceToken)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
