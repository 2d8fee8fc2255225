/*
 * Hosts one tips fragment in the main content container and turns its three callbacks into
 * navigation. onCreate builds the fragment once through getTipsFragment and shows it. "Continue"
 * closes the screen. Either register action opens the user center and closes, unless email login
 * is enabled, in which case the email-binding screen opens and this one stays open. It closes
 * later only when onActivityResult sees request code 507 with RESULT_OK.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.fragment.app.FragmentTransaction
import com.account.presenter.BaseFragment2
import com.account.presenter.TipsFragment
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.user.BindEmailActivity

class GuestTipsAfterPayActivity : BaseActivity() {

    companion object PayTipsLauncher {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, GuestTipsAfterPayActivity::class.java))
        }
    }

    /**
     * Cached so that repeated calls to getTipsFragment return the same instance with its listener
     * already attached.
     */
    private var tipsFragment: TipsFragment? = null
    private  fun showFragment(fragment: BaseFragment2) {
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.qg_main_content, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Adds a back-stack entry, so popping the stack removes the fragment and leaves the
        // container empty.
        ft.addToBackStack(null)
        try {
            // This commit can still run after the state has been saved. Any exception is only
            // logged, and the screen then shows no fragment.
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            Log.e("Exception", e.toString())
        }
    }

    /**
     * 获取引导页
     */
    fun getTipsFragment(): BaseFragment2 {
        // Lazy creation: the listener is attached only on the first call.
        if (tipsFragment == null) {
            val tips = TipsFragment.newInstance()
            tips.setListener(object : TipsFragment.TipsListener {
                override fun onContinue() {
                    finish()
                }

                override fun onRegister() {
                    if (InitData.showEmailLogin) {
                        // This branch does not call finish. The screen waits for a later result to
                        // close.
                        BindEmailActivity.start(this@GuestTipsAfterPayActivity)
                    } else {
                        QuickGameManager.getInstance().enterUserCenter(this@GuestTipsAfterPayActivity)
                        finish()
                    }

                }

                override fun onRegisterTomato() {
                    QuickGameManager.getInstance().enterUserCenter(this@GuestTipsAfterPayActivity)
                    finish()
                }
            })
            tipsFragment = tips
        }
        return tipsFragment!!
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returns false without calling the superclass, so the base key handling is skipped for
        // every key.
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 507 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        showFragment(getTipsFragment())
    }

    override fun onStop() {
        // Clears any loading indicator before the activity leaves the foreground.
        dismissLoading()
        super.onStop()
    }
}
