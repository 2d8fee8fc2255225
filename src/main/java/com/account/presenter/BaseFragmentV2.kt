/*
 * Base fragment that builds its view from a subclass layout and shows or hides a loading dialog.
 * Android calls onCreateView, which inflates getLayoutId and runs bindViews, then onViewCreated,
 * which runs initViews, so initViews can use views already bound. Loading calls go through
 * runWhenAttached, which drops them when detached and runs them on the main thread.
 */
package com.account.presenter

import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseFragmentV2 : BaseFragment2(), LoadingHost {
    abstract fun getLayoutId(): Int

    abstract fun bindViews(view: View)

    abstract fun initViews()

    /** Whether the screen may be closed other than by its own buttons. */
    open fun isDismissible(): Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        val view = inflater.inflate(getLayoutId(), container, false)
        bindViews(view)
        return view
    }

    /**
     * 初始化控件
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun runWhenAttached(action: () -> Unit) {
         if (!isAdded || activity == null) return
        val activity = requireActivity()
        // On the main thread the action runs before this returns; from any other thread it is
        // queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            activity.runOnUiThread { action() }
        }
    }

    fun showLoading(message: String? = null) {
        // 防重复
        activity?.let { if (DialogHelper.isShowing(it)) return }

        runWhenAttached {
            try {
                DialogHelper.showLoading(requireActivity(), message)
            } catch (t: Throwable) {
                Log.e("BaseFragmentV2", "showLoading ${t.message}")
            }
        }
    }

    fun dismissLoading() {
        runWhenAttached {
            try {
                DialogHelper.dismissLoading(requireActivity())
            } catch (t: Throwable) {
                Log.e("BaseFragmentV2", "dismissLoading ${t.message}")
            }
        }
    }
}
