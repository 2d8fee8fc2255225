/*
 * Shows a fixed confirmation screen for deleting the account and hands the yes and no button taps
 * to the owner's ClickListener.
 */
package com.account.presenter

import android.view.View
import android.widget.Button

import com.torrora.android.sdk.R

class DestroyAccountView(// 处理按钮点击事件
    private val listener: ClickListener
) : BaseFragmentV2() {
    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_trash_account
    }

    override fun initViews() {
    }

    /**
     * A button missing from the layout is skipped, which leaves that choice without a handler.
     */
    override fun bindViews(root: View) {
        val btnYes = root.findViewById<Button>(R.id.hw_btn_destroy_account_yes)
        if (btnYes != null) {
            btnYes.setOnClickListener { listener.onConfirm() }
        }

        val btnNo = root.findViewById<Button>(R.id.hw_btn_destroy_account_no)
        if (btnNo != null) {
            btnNo.setOnClickListener { listener.onCancel() }
        }
    }

    override fun isDismissible(): Boolean {
        return false
    }

    interface ClickListener {
        fun onConfirm()
        fun onCancel()
    }
}
