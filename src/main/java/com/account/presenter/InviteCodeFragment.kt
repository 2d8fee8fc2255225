/*
 * Shows an invite-code entry screen and hands the typed code to its host activity. onAttach keeps
 * the host as a weakly held InviteCodeListener; submit passes the code to it, and the exit button
 * or a back press asks it to leave login. A text watcher keeps the clear and submit buttons in
 * step with the field. While the fragment is started it listens on the default EventBus for the
 * activation result and shows it as a toast.
 */
package com.account.presenter

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrelia.npqo.ToastHelper
import java.lang.ref.WeakReference

class InviteCodeFragment : BaseFragment2() {
    private var clearButton: ImageView? = null
    private var listenerRef: WeakReference<InviteCodeListener?>? = null
    private var codeInput: EditText? = null

    public override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement InviteCodeListener leaves listenerRef null, so submit and
        // exit then do nothing.
        if (context is InviteCodeListener) {
            listenerRef = WeakReference(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.hw_fragment_invite_code, container, false)
        bindViews(view)
        return view
    }

    override fun onStart() {
        super.onStart()
        // The fragment is registered only between onStart and onStop, so activation events posted
        // while it is stopped are not shown.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InviteCodeEvent?) {
        if (event != null) {
            if ("action.active_invite_code" == event.action) {
                // A password-change event shows a fixed string resource; any other event shows the
                // message it carries, such as the server error for a refused code.
                if (event.isChangePwd) {
                    ToastHelper.show(
                        requireActivity(),
                        R.string.gs_user_toast_change_pwd_success
                    )
                } else {
                    ToastHelper.show(requireActivity(), event.message)
                }
            }
        }
    }

    private fun bindViews(view: View) {
        codeInput = view.findViewById<EditText?>(R.id.et_code)
        clearButton = view.findViewById<ImageView?>(R.id.iv_clear)
        val submitButton = view.findViewById<TextView?>(R.id.tv_submit)
        val exitButton = view.findViewById<View?>(R.id.ib_exit)

        if (exitButton != null) {
            exitButton.setOnClickListener { v: View? ->
                this.onExitClick(
                    v
                )
            }
        }
        if (submitButton != null) {
            submitButton.setOnClickListener { v: View? ->
                this.onSubmitClick(
                    v
                )
            }
        }

        if (codeInput != null) {
            // Filters run in array order, so LengthFilter caps the field at 100 characters after
            // CodeInputFilter has run.
            codeInput!!.setFilters(
                arrayOf(
                    CodeInputFilter.create(),
                    InputFilter.LengthFilter(100)
                )
            )
        }
        if (clearButton != null) {
            clearButton!!.setOnClickListener { v: View? ->
                this.onClearClick(
                    v
                )
            }
        }
        if (codeInput != null) {
            codeInput!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // The clear button shows only while the field has text.
                    if ("" != s.toString()) {
                        if (clearButton != null) {
                            clearButton!!.setVisibility(View.VISIBLE)
                        }
                    } else {
                        if (clearButton != null) {
                            clearButton!!.setVisibility(View.GONE)
                        }
                    }
                    if (submitButton != null) {
                        // Submit is enabled from four characters on: "abc" keeps it disabled and
                        // "abcd" enables it.
                        submitButton.isEnabled = (s != null && s.length >= 4)
                    }
                }
            })
        }
    }

    private fun onExitClick(view: View?) {
        onBackPressed()
    }

    private fun onSubmitClick(view: View?) {
        val code = codeInput?.getText().toString()
        // An empty field sends nothing to the listener.
        if (TextUtils.isEmpty(code)) {
            return
        }
        if (listenerRef != null) {
            val listener: InviteCodeListener? = listenerRef!!.get()
            if (listener != null) {
                listener.submitInviteCode(code)
            }
        }
    }

    private fun onClearClick(view: View?) {
        if (codeInput != null) {
            codeInput!!.setText("")
        }
    }

    override fun onBackPressed(): Boolean {
        if (listenerRef != null) {
            val listener: InviteCodeListener? = listenerRef!!.get()
            if (listener != null) {
                listener.exitLogin()
            }
        }
        // Always returns true, so the back press counts as handled even when no listener is left
        // to call exitLogin.
        return true
    }
}
