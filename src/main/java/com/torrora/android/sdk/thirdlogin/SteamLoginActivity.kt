package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.account.presenter.SdkUtils

/**
 * Steam sign-in page: Steam's OpenID 2.0 login in a WebView. When Steam sends the page back to the
 * return address (under SERVER_URL; never loaded, the page stops there), the screen finishes with
 * RESULT_OK and the returned OpenID query as the "token" extra (the backend verifies it). Back
 * finishes with RESULT_CANCELED; a page that fails to load finishes with RESULT_FIRST_USER and the
 * "error" extra.
 */
class SteamLoginActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val realm = SdkUtils.getStringData(this, "SERVER_URL")
        val returnUrl = "$realm/steam/return"
        val webView = WebView(this)
        setContentView(webView)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (!request.url.toString().startsWith(returnUrl)) {
                    return false
                }
                setResult(RESULT_OK, Intent().putExtra("token", request.url.encodedQuery))
                finish()
                return true
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) {
                    setResult(RESULT_FIRST_USER, Intent().putExtra("error", error.description.toString()))
                    finish()
                }
            }
        }
        val identity = "http://specs.openid.net/auth/2.0/identifier_select"
        webView.loadUrl(
            Uri.parse("https://steamcommunity.com/openid/login").buildUpon()
                .appendQueryParameter("openid.ns", "http://specs.openid.net/auth/2.0")
                .appendQueryParameter("openid.mode", "checkid_setup")
                .appendQueryParameter("openid.return_to", returnUrl)
                .appendQueryParameter("openid.realm", realm)
                .appendQueryParameter("openid.identity", identity)
                .appendQueryParameter("openid.claimed_id", identity)
                .build().toString()
        )
    }
}
