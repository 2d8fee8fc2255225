package com.account.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R

/**
 * A page whose layout is a LoginFormController form (e-mail, password, code, send code, submit)
 * with a back button; a sent code starts the send button's countdown, a failed send resets it.
 */
abstract class EmailFormFragment(private val layoutId: Int) : BaseFragment2() {
    private var form: LoginFormController? = null

    protected abstract fun bindForm(form: LoginFormController)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(layoutId, container, false)
        root.findViewById<View>(R.id.ib_back).setOnClickListener { flowCallback?.goBack() }
        form = LoginFormController(activity, root).also { bindForm(it) }
        return root
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InviteCodeEvent) {
        when (event.action) {
            "send_code.success" -> form?.startCountdown(60)
            "send_code.failed" -> form?.resetSendCode()
        }
    }
}
