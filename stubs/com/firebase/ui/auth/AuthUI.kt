// Stand-in for FirebaseUI Auth (com.firebase.ui.auth): the sign-in intent opens SignInActivity,
// a plain e-mail form that signs in through the FirebaseAuth stand-in and returns RESULT_OK.
package com.firebase.ui.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth

class AuthUI private constructor() {
    /** E-mail is the one provider the form offers. */
    class IdpConfig private constructor() {
        class EmailBuilder {
            fun build() = IdpConfig()
        }
    }

    class SignInIntentBuilder internal constructor() {
        /**
         * Ignored here; in FirebaseUI the providers pick the sign-in methods offered.
         */
        fun setAvailableProviders(providers: List<IdpConfig>) = this

        /**
         * Ignored here; FirebaseUI links these pages from its sign-in screen.
         */
        fun setTosAndPrivacyPolicyUrls(tosUrl: String, privacyPolicyUrl: String) = this

        fun build() = Intent(SignInActivity.ACTION)
    }

    fun createSignInIntentBuilder() = SignInIntentBuilder()

    fun signOut(context: Context): Task<Void> {
        FirebaseAuth.getInstance().signOut()
        // Completes at once; FirebaseUI's sign-out task completes asynchronously.
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = AuthUI()

        @JvmStatic
        fun getInstance(): AuthUI = instance
    }
}

class SignInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val email = EditText(this).apply { hint = "Email"; id = android.R.id.input }
        val button = Button(this).apply {
            text = "Sign in with email"
            id = android.R.id.button1
            setOnClickListener {
                if (email.text.isNotBlank()) {
                    FirebaseAuth.getInstance().signInWithEmail(email.text.toString())
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(email)
            addView(button)
        })
    }

    companion object {
        const val ACTION = "com.firebase.ui.auth.SIGN_IN"
    }
}
