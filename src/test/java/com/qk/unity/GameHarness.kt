package com.qk.unity

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.account.presenter.ConfirmLoginDialog
import com.torrora.android.sdk.R
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.server.BackendServer
import com.unity3d.player.UnityPlayer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Plays the Unity game in tests and in the example: the backend stand-in on loopback, the game's
 * settings in the app's meta-data, the bridge activity started as the game starts it.
 */
class GameHarness(settings: Map<String, Any> = emptyMap()) : AutoCloseable {
    val server: BackendServer = BackendServer().start(0)
    val controller: ActivityController<QuickUnityPlayerProxyActivity>
    val bridge: QuickUnityPlayerProxyActivity

    init {
        UnityPlayer.messages.clear()
        val app = RuntimeEnvironment.getApplication()
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        val meta = info.applicationInfo.metaData ?: Bundle().also { info.applicationInfo.metaData = it }
        meta.putString("QKproductCode", "QK10086")
        meta.putString("SERVER_URL", server.url)
        settings.forEach { (k, v) -> if (v is Boolean) meta.putBoolean(k, v) else meta.putString(k, v.toString()) }
        controller = Robolectric.buildActivity(QuickUnityPlayerProxyActivity::class.java).setup()
        bridge = controller.get()
        bridge.setUnityGameObjectName("GameObject")
    }

    /** Runs the main looper until the game received [method] (the HTTP replies come from other threads). */
    fun await(method: String, timeoutMs: Long = 10000): String {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            UnityPlayer.messages.firstOrNull { it[1] == method }?.let { UnityPlayer.messages.remove(it); return it[2] }
            Thread.sleep(10)
        }
        throw AssertionError("the game got no $method; it got " + UnityPlayer.messages.map { it[1] })
    }

    /** Runs the main looper until [done] holds. */
    fun until(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Starts the activity the bridge asked for (the login screen after requestLogin). */
    fun <T : android.app.Activity> started(type: Class<T>): T = startedController(type).get()

    /** The same, with its controller (to rotate it). */
    fun <T : android.app.Activity> startedController(type: Class<T>): ActivityController<T> {
        var intent: android.content.Intent? = null
        until { shadowOf(bridge).nextStartedActivity?.takeIf { it.component?.className == type.name }?.also { intent = it } != null }
        return Robolectric.buildActivity(type, intent).setup().also { idle() }
    }

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun fragment(login: HWLoginActivity, tag: String): Fragment? = login.supportFragmentManager.findFragmentByTag(tag)

    /** A tab of the login page: "child_a" e-mail + code, "child_b" e-mail + password. */
    fun tab(login: HWLoginActivity, tag: String): View =
        fragment(login, "TAG_Login")!!.childFragmentManager.findFragmentByTag(tag)!!.requireView()

    fun type(view: View, id: Int, text: String?) = view.findViewById<EditText>(id).setText(text)

    fun click(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        idle()
    }

    /** Confirms the account in the dialog that ends a password, code, register or reset login. */
    fun confirm(login: HWLoginActivity) {
        until { login.supportFragmentManager.fragments.any { it is ConfirmLoginDialog } }
        val dialog = login.supportFragmentManager.fragments.first { it is ConfirmLoginDialog } as DialogFragment
        dialog.dialog!!.findViewById<View>(R.id.tv_confirm).performClick()
        idle()
    }

    /** The text of the latest toast (the SDK's toasts have their own view). */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    override fun close() {
        controller.pause().stop().destroy()
        server.stop()
    }
}
