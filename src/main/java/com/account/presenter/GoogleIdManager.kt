/*
 * Signs users in and out through Android Credential Manager with the Sign in with Google option
 * and reports the outcome to a LoginCallback. signIn builds a credential request from the client
 * id meta-data and passes it to getCredentialAsync. GetStateCallback then receives the result on
 * the shared executor and hands it to MainThreadRunner.post. From there handleCredential parses
 * the token, stores it in idToken and calls onSuccess, or a cancel or error is reported instead.
 * signOut clears the stored credential state, and ClearStateCallback reports success through
 * onLogout; every sign-in outcome passes the code "8".
 */
package com.account.presenter

import android.app.Activity
import android.os.CancellationSignal
import android.util.Log
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.torrora.android.sdk.SDKImpl
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object GoogleIdManager {

    private val TAG = "GSGoogleIDManager"
    /**
     * Every get and clear request shares this executor, and because it has a single thread it runs
     * their callbacks one at a time in the order they arrive.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()
    @JvmField
    var idToken: String = ""

    private fun requestSignIn(activity: Activity,
                              callback: LoginCallback?) {

        // The server client id is read from the "google-signin-client_id" meta-data. It sets
        // the audience the ID token is issued for.
        val serverClientId = SdkUtils.getStringData(activity, "google-signin-client_id")
        val googleIdOption: GetSignInWithGoogleOption = GetSignInWithGoogleOption
                .Builder(serverClientId)
                .build()

        val request: GetCredentialRequest = GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build()

        val cancellationSignal = CancellationSignal()
        cancellationSignal.setOnCancelListener{ logCancel() }

        val credentialManager = CredentialManager.create(activity)
        // Every request uses the one single-thread executor, and Credential Manager delivers the
        // callback on it. For that reason, results are reposted to the main thread before callback is
        // called.
        credentialManager.getCredentialAsync(
                activity,
                request,
                cancellationSignal,
                executor,
                GetStateCallback(callback)
        )
    }

    fun signIn(activity: Activity, callback: LoginCallback?) {
        requestSignIn(activity, callback)
    }

    /**
     * Uses the SDK context rather than activity, so activity plays no part in sign-out.
     */
    fun signOut(activity: Activity, callback: LoginCallback?) {
        val cancellationSignal = CancellationSignal()
        cancellationSignal.setOnCancelListener{ logCancelEvent() }

        val credentialManager = CredentialManager.create(SDKImpl.getInstance().context)
        val clearCredentialStateRequest = ClearCredentialStateRequest()
        credentialManager.clearCredentialStateAsync(
                clearCredentialStateRequest,
                cancellationSignal,
                executor,
                ClearStateCallback(callback)
        )
    }

    /**
     * signOut is started with a null callback, so its result reaches no one, and signIn is issued
     * at once without waiting for the clear to finish.
     */
    fun switchAccount(activity: Activity, callback: LoginCallback?) {
        signOut(activity, null)
        signIn(activity, callback)
    }

    private fun logCancel() {
        Log.d(TAG, "onCancel")
    }

    private fun logCancelEvent() {
        Log.d(TAG, "onCancel")
    }

    class GetStateCallback(private val callback: LoginCallback?):
            CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
        override fun onError(e: GetCredentialException) {
            Log.d(TAG, "GetCredentialException ${e.type} ${e.errorMessage}")
            MainThreadRunner.post { notifyGetError(e, callback) }
        }

        override fun onResult(result: GetCredentialResponse) {
            Log.d(TAG, "onResult")
            MainThreadRunner.post { notifyGetResult(result, callback) }
        }
        companion object {
            private fun notifyGetError(e: GetCredentialException,
                                       callback: LoginCallback?)
            {
                // A matching user cancel goes to onCancel. Every other failure goes to onError,
                // including a cancel type whose message does not match; a null errorMessage
                // reaches onError as the text "null".
                if (isUserCancelled(e)) {
                    callback?.onCancel("8")
                } else {
                    callback?.onError("8", e.errorMessage.toString())
                }
            }

            private fun notifyGetResult(response: GetCredentialResponse,
                                       callback: LoginCallback?)
            {
                handleCredential(response, callback)
            }
        }
    }

    class ClearStateCallback(private val callback: LoginCallback?):
            CredentialManagerCallback<Void?, ClearCredentialException> {
        /**
         * Only logs, so a caller waiting for onLogout hears nothing when clearing fails.
         */
        override fun onError(e: ClearCredentialException) {
            Log.d(TAG, "logout onError ${e.errorMessage}")
        }

        override fun onResult(result: Void?) {
            Log.d(TAG, "logout onSuccess")
            MainThreadRunner.post { notifyLogout(callback) }
        }
        companion object {
            private fun notifyLogout(callback: LoginCallback?) {
                callback?.onLogout()
            }
        }
    }

    /**
     * Both checks must pass: the type must be the user-cancel type, and the message must contain
     * "cancelled by user" in any letter case. For example, that type with the message "Cancelled
     * by user." returns true, while the same type with a null message becomes "" and returns
     * false.
     */
    private fun isUserCancelled(e: GetCredentialException): Boolean {
        if (e.type != "android.credentials.GetCredentialException.TYPE_USER_CANCELED") {
            return false
        }

        val msg = (e.errorMessage ?: "").toString()
        return msg.contains("cancelled by user", ignoreCase = true)
    }

    /**
     * A Google ID token credential is parsed and its token stored in idToken before onSuccess, so
     * the callback can already read the field. A token that fails to parse, or any other
     * credential type, goes to onError with the code "8".
     */
    private fun handleCredential(response: GetCredentialResponse, callback:LoginCallback?) {
        val credential = response.credential
        if (credential is CustomCredential) {
            Log.d(TAG, "CustomCredential")
            if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                try {
                    val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)

                    idToken = googleIdTokenCredential.idToken

                    val id = googleIdTokenCredential.id
                    val name = googleIdTokenCredential.displayName

                    Log.d(TAG, "id=$id name=$name")

                    // name can be null because displayName is nullable, and the fourth argument is
                    // always empty here.
                    callback?.onSuccess("CREDENTIAL",name, idToken,"","8")

                } catch (e: GoogleIdTokenParsingException) {
                    Log.d(TAG, "Received an invalid google id token response", e)
                    callback?.onError("8", e.message.toString())
                }
            } else {
                Log.d(TAG, "Unexpected type of credential")
                callback?.onError("8", "Unexpected type of credential")
            }
        } else {
            Log.d(TAG, "Unexpected type of credential")
            callback?.onError("8", "Unexpected type of credential")
        }
    }

}
