/*
 * Shows a tips screen with continue, register and register-tomato choices plus a do-not-remind
 * checkbox. Clicks go to an optional TipsListener. The checkbox state is saved on every stop under
 * guestTipsShow in the private information preferences. That flag defaults to true when never
 * saved. hideIgnoreBox is read only while the view is built, so it must be set before onCreateView
 * runs.
 */
package com.account.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.torrora.android.sdk.R

class TipsFragment : BaseFragment2() {

    companion object {
        fun newInstance(): TipsFragment {
            return TipsFragment()
        }

        /**
         * Returns true when nothing has been saved yet, so the tips count as shown until the box
         * is checked once.
         */
        fun isGuestTipsShown(activity: Activity): Boolean {
            val sp = activity.getSharedPreferences("information", Context.MODE_PRIVATE)
            return sp.getBoolean("guestTipsShow", true)
        }

        fun saveGuestTipsShown(context: Context, guestTipsShown: Boolean) {
            val sp = context.getSharedPreferences("information", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putBoolean("guestTipsShow", guestTipsShown)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so it does not block the caller.
            editor.apply()
        }
    }

    interface TipsListener {
        fun onContinue()
        fun onRegister()
        fun onRegisterTomato()
    }

    /**
     * Exposed to Java as a plain field; changing it after the view exists has no effect until the
     * view is rebuilt.
     */
    @JvmField
    var hideIgnoreBox: Boolean = false

    private var continueText: TextView? = null
    private var registerText: TextView? = null
    private var registerTomatoText: TextView? = null
    private var ignoreCheckBox: CheckBox? = null

    private var listener: TipsListener? = null

    fun setListener(listener: TipsListener?) {
        this.listener = listener
    }

    private var placeholder = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.hw_fragment_gametips, container, false)
        bindViews(view)
        return view
    }

    override fun onPause() {
        super.onPause()
        // The root view is hidden while paused and made visible again in onResume.
        view?.visibility = View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        view?.visibility = View.VISIBLE
    }

    /**
     * Every stop overwrites the flag, so leaving the box unchecked resets it to true even if an
     * earlier stop saved false.
     */
    override fun onStop() {
        super.onStop()
        // 是否选择了不再提醒
        if (ignoreCheckBox?.isChecked == true) {
            saveGuestTipsShown(requireContext(), false)
        } else {
            saveGuestTipsShown(requireContext(), true)
        }
    }

    private fun bindViews(root: View) {
        continueText = root.findViewById(R.id.tv_continue)
        registerText = root.findViewById(R.id.tv_register)
        registerTomatoText = root.findViewById(R.id.tv_register_tomato)
        ignoreCheckBox = root.findViewById(R.id.cb_ignore)
        if (hideIgnoreBox) {
            // INVISIBLE keeps the box's space in the layout, unlike GONE.
            ignoreCheckBox?.visibility = View.INVISIBLE
        }

        // The function references take the single View parameter that View.OnClickListener
        // expects; a click with no listener set does nothing.
        continueText?.setOnClickListener(::onContinueClick)
        registerText?.setOnClickListener(::onRegisterClick)
        registerTomatoText?.setOnClickListener(::onRegisterTomatoClick)
    }

    override fun onBackPressed(): Boolean {
        return false
    }


    private fun onContinueClick(view: View) {
        listener?.onContinue()
    }

    private fun onRegisterClick(view: View) {
        listener?.onRegister()
    }

    private fun onRegisterTomatoClick(view: View) {
        listener?.onRegisterTomato()
    }

}
