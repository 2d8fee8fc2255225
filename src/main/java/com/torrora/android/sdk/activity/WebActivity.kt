/*
 * Shows a web page full screen: open() puts the title and URL into the intent extras, onCreate
 * reads them back to set the screen title and load the page in a new WebView, and onDestroy
 * destroys that WebView before the activity goes.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torrora.android.sdk.base.BaseActivity

/** A web page in a WebView, titled with the given title. */
class WebActivity : BaseActivity() {
    /**
     * Held only so onDestroy can reach the view; it stays null until onCreate has run.
     */
    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE)
        val view = WebView(this)
        view.settings.javaScriptEnabled = true
        // With a WebViewClient set, links clicked in the page load inside this WebView.
        view.webViewClient = WebViewClient()
        setContentView(view)
        webView = view
        view.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    override fun onDestroy() {
        // The view is destroyed before super.onDestroy runs.
        webView?.destroy()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_URL = "url"

        @JvmStatic
        fun open(activity: Activity, title: String?, url: String?) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_URL, url)
            activity.startActivity(intent)
        }
    }
}
