package com.account.presenter

/**
 * Result of a backend call, delivered on the main thread. onSuccess gets the whole reply envelope
 * (see HttpClient.kt).
 */
interface ApiCallback<T> {
    fun onSuccess(result: T)
    fun onFailed(error: ApiError)
}
