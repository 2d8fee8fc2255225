/*
 * Runs Sign in with Apple through Firebase Authentication and reports the outcome to a single
 * LoginCallback. signIn resumes a pending auth result if Firebase holds one; otherwise it starts
 * the provider web flow on the given activity. Both success paths feed handleSignInResult, which
 * reads the Apple subject claim and the display name, and failures become onCancel or onError. The
 * callback sits in one shared field, so a later signIn call replaces the listener that
 * still-running flows will report to.
 */
package com.account.presenter

import android.app.Activity
import android.text.TextUtils
import android.util.Log

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.OAuthProvider

object AppleLoginManager {
    private val TAG = "GSAppleLoginManager"
    private var listener: LoginCallback? = null

    @JvmStatic
    fun signIn(activity: Activity?, listener: LoginCallback) {
        // A null activity returns without ever calling the listener.
        if (activity == null) {
            return
        }
        this.listener = listener
        // Requests the email and name scopes from the apple.com provider, but only the new-flow
        // branch uses this builder.
        val provider: OAuthProvider.Builder = OAuthProvider.newBuilder("apple.com")
        val scopes: MutableList<String?> = ArrayList<String?>()
        scopes.add("email")
        scopes.add("name")
        provider.setScopes(scopes)
        val auth: FirebaseAuth = FirebaseAuth.getInstance()
        // A non-null pending result comes from a sign-in already under way, and it is completed
        // instead of launching a second flow.
        val pendingResultTask: Task<AuthResult?>? = auth.pendingAuthResult
        if (pendingResultTask != null) {
            // There's something already here! Finish the sign-in for your user.
            pendingResultTask
                .addOnSuccessListener(
                    OnSuccessListener({ authResult: AuthResult? ->
                        onPendingSuccess(
                            authResult!!
                        )
                    }))
                .addOnFailureListener(
                    OnFailureListener { e: Exception ->
                        onPendingFailure(
                            e
                        )
                    })
        } else {
            Log.d(TAG, "pending: null")
            // There's no pending result so you need to start the sign-in flow.
            auth
                .startActivityForSignInWithProvider( /* activity= */activity, provider.build())
                .addOnSuccessListener(
                    OnSuccessListener({ authResult: AuthResult? ->
                        onSignInSuccess(
                            authResult!!
                        )
                    }))
                .addOnFailureListener(
                    OnFailureListener { e: Exception ->
                        onSignInFailure(
                            e
                        )
                    })
        }
    }

    private fun onPendingSuccess(authResult: AuthResult) {
        Log.d(TAG, "checkPending:onSuccess:" + authResult)
        handleSignInResult(authResult)
    }

    private fun onPendingFailure(e: Exception) {
        Log.w(TAG, "checkPending:onFailure", e)
        if (listener != null) {
            listener!!.onError("16", e.message.toString())
        }
    }

    private fun onSignInSuccess(authResult: AuthResult) {
        Log.d(TAG, "activitySignIn:onSuccess")
        handleSignInResult(authResult)
    }

    private fun onSignInFailure(e: Exception) {
        Log.w(TAG, "activitySignIn:onFailure", e)
        // Only this exact message text counts as the user closing the web page. Any other failure,
        // including a null message, goes to onError.
        if ("The web operation was canceled by the user." == e.message) {
            //是点击了取消按钮
            if (listener != null) {
                listener!!.onCancel("16")
            }
        } else {
            if (listener != null) {
                listener!!.onError("16", e.message.toString())
            }
        }
    }

    private fun handleSignInResult(result: AuthResult) {
        // The sub entry of the provider profile serves as the user id, and a missing profile or
        // claim yields onError.
        val claim = result.getAdditionalUserInfo()?.getProfile()?.get("sub")
        if (claim == null) {
            if (listener != null) {
                listener!!.onError("16", "getIdToken fail")
            }
        } else {
            // The name starts empty and stays empty when there is no user or no display name, so
            // onSuccess never gets null here.
            var name: String? = ""
            val user = result.getUser()
            if (user != null) {
                name = user.getDisplayName()
                if (name == null) {
                    name = ""
                }
            }
            if (listener != null) {
                listener!!.onSuccess(
                    claim.toString(),
                    if (TextUtils.isEmpty(name)) "" else name,
                    "null",
                    "",
                    "16"
                )
            }
        }
    }
}
