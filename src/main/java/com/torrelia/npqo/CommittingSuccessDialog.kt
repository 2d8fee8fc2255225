package com.torrelia.npqo

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.torrora.android.sdk.R

class CommittingSuccessDialog : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = CommittingSuccessDialog()

        private fun dismissDialog(dialog: CommittingSuccessDialog) {
            dialog.dismissAllowingStateLoss()
        }
    }

    /**
     * Main-looper handler, so the delayed dismiss runs on the UI thread regardless of the caller's
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    interface DismissListener {
        fun onDismissed()
    }

    private var dismissListener: DismissListener? = null
    private var message: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.hw_activityDialog)
        // A dialog restored after the screen was recreated did not pass through show(): it takes
        // its message back and schedules its own dismiss.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message")
            handler.postDelayed({ dismissDialog(this) }, 2000)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("message", message)
    }

    override fun onDestroy() {
        // A dismiss still pending would run on a fragment that is no longer attached.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.qg_view_modify_success, container, false)

        view.findViewById<TextView>(R.id.qg_txt_dialog_commit)?.let { txt ->
            message?.let {
                // Long messages are cut: a 25-character message shows its first 20 characters plus
                // "...", 23 in total.
                val maxLength = 20
                txt.text = if (it.length > maxLength) {
                    it.take(maxLength) + "..."
                } else it
            }
        }

        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Fires on every dismiss, whether automatic or by the user.
        dismissListener?.onDismissed()
    }

    override fun show(manager: FragmentManager, message: String?) {
        // The tag argument is used as the message text. The fragment tag itself is always
        // "CommittingSuccessFragment".
        this.message = message
        super.show(manager, "CommittingSuccessFragment")

        // Auto-dismiss after 2000 ms, unless the dialog is destroyed first. dismissAllowingStateLoss
        // avoids failing if state was already saved by then.
        handler.postDelayed({ dismissDialog(this) }, 2000)
    }

    fun showWithListener(manager: FragmentManager, message: String?, listener: DismissListener?) {
        // Set before show, so the automatic dismiss reaches this listener.
        dismissListener = listener
        show(manager, message)
    }
}
