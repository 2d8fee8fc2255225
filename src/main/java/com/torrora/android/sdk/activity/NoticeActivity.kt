/*
 * Lists the notices held by UserSession as checkable title tabs and shows the selected notice's
 * HTML in a WebView. onCreate adds one tab per notice, marks the first as checked and loads notice
 * 0 directly. Afterwards, checking a tab reads its index back from the tag and loads that notice.
 * Tapping the flBlack view closes the screen. onDestroy blanks the WebView before destroying it.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.account.presenter.UserSession
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

class NoticeActivity : BaseActivity() {
    private var webView: WebView? = null
    private val logTag = "GSNoticeAct"
    private fun configureWebView() {
        // Always fetches fresh content, and JavaScript is allowed in notice HTML.
        webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        webView?.settings?.javaScriptEnabled = true
    }

    private fun loadNotice(index: Int) {
        // Out-of-range indexes are ignored. With an empty list, the call loadNotice(0) in onCreate
        // does nothing and the WebView stays blank.
        if (index >= UserSession.getNoticeList().size) {
            return
        }
        webView?.loadDataWithBaseURL("", UserSession.getNoticeList()[index].content, "text/html", "utf-8", null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_notice)
        webView = findViewById(R.id.noticeWebview)
        findViewById<View>(R.id.flBlack)?.setOnClickListener { view ->
            finish()
        }
        configureWebView()
        // The count is read once. Tabs match the list as it was at creation.
        val count = UserSession.getNoticeList().size
        for (i in 0 until count) {
            addTitleTab(findViewById(R.id.ll_type), i, UserSession.getNoticeList()[i].title)
        }
        loadNotice(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Loads an empty page before clearing history and destroying the view.
        webView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView?.clearHistory()
        webView?.destroy()
    }

    private fun addTitleTab(parent: LinearLayout, index: Int, title: String) {
        val button =
            View.inflate(this, R.layout.qg_view_notice_title, null) as RadioButton

        // This runs before the listener is attached, so it triggers no load. That is why onCreate
        // calls loadNotice(0) itself.
        if (index == 0) button.isChecked = true
        button.text = title.trim()
        button.id = index
        // onTabChecked reads this back as the notice index. For example, the third tab carries 2.
        button.tag = index
        button.setOnCheckedChangeListener { buttonView, isChecked ->
            onTabChecked(buttonView, isChecked)
        }

        val params = RadioGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        params.setMargins(0, 0, 0, 0)
        parent.addView(button, params)
    }

    private fun onTabChecked(compoundButton: CompoundButton, isChecked: Boolean) {
        // Unchecking a tab is ignored. Only the newly checked tab causes a load.
        if (isChecked) {
            val index = compoundButton.tag as Int
            loadNotice(index)
        }
    }

    companion object NoticeLauncher {
        fun start(activity: Activity) {
            val intent = Intent(activity, NoticeActivity::class.java)
            // Adds the new-task flag, so the activity is started in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }
}
