/*
 * Shows the payment-method screen for the current order and routes the user to the next payment
 * activity. onCreate sets the layout and shows a loading state. It then wires the buttons while
 * the root stays hidden, and asks the presenter to load payment methods. The presenter answers
 * through onPaymentMethodsLoaded, onPayFailed or onPayCancelled. Routing depends on
 * PayManager.firstPayType: it either forwards straight to GetAppsPayActivity or HWPayActivity, or
 * fills the discount list from PayManager.payTypes and shows the root. Cancel and failure paths
 * report the order's productOrderId to an SDK pay listener before or after finishing.
 */
package com.torrora.android.sdk.pay.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.gamecore.internal.BackPressHandler
import com.gamecore.internal.PayStartPresenter
import com.torrelia.npqo.ToastHelper
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.activity.HWPayActivity
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.pay.PayManager
import com.safedk.android.utils.Logger
import org.json.JSONObject

class PayStartActivity : MvpBaseActivity<PayStartPresenter>(),
    PayStartPresenter.PayStartView,
    BackPressHandler.BackPressListener {

    /**
     * Kept INVISIBLE from initViews until onPaymentMethodsLoaded sees a type other than "2" or
     * "4", so the list is never shown half-built.
     */
    private var rootLayout: FrameLayout? = null
    private var discountLayout: LinearLayout? = null

    override fun createPresenter(): PayStartPresenter {
        return PayStartPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because findViewById reads from it; initViews
        // runs before loadPaymentMethods so both layout fields are set when the callback fills
        // them.
        setContentView(R.layout.hw_activity_paymentmethod)
        showLoading("")
        initViews()
        presenter.loadPaymentMethods()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Finishes first, then reports a cancel to defaultPayListener with an empty second argument.
     * Returning true marks the back press as consumed. The exit button and onPayCancelled reuse
     * this path.
     */
    override fun onBackPressedHandled(): Boolean {
        finish()
        val payCallback = SDKImpl.getInstance().defaultPayListener
        val productOrderId = PayManager.getInstance().orderInfo.productOrderId
           payCallback.onPayCancel(productOrderId, "", "user cancel")

        return true
    }

    private fun initViews() {
        rootLayout = findViewById(R.id.fl_root)
        val officialButton = findViewById<TextView>(R.id.tv_official_pay)
        val otherPayment = findViewById<TextView>(R.id.tv_otherPayment)
        rootLayout?.visibility = View.INVISIBLE
        discountLayout = findViewById(R.id.tv_discountPayment)
        discountLayout?.visibility = View.VISIBLE
        // Type "3" shows the official button and "4" hides it; any other value leaves the
        // visibility set in the layout.
        val type = PayManager.getInstance().firstPayType
        if (type == "3") {
            officialButton.visibility = View.VISIBLE
        } else if (type == "4") {
            officialButton.visibility = View.GONE
        }
        // Each button opens its screen and finishes this one, so back does not return here.
        officialButton.setOnClickListener { v ->
            GetAppsPayActivity.launch(this)
            finish()
        }
        otherPayment.setOnClickListener { v ->
            HWPayActivity.start(this,"")
            finish()
        }
        findViewById<View>(R.id.ib_exit).setOnClickListener { onBackPressedHandled() }
    }

    /**
     * The result object is not read; only firstPayType decides. For example, "2" opens
     * GetAppsPayActivity, "4" opens HWPayActivity with an empty pay type, and "3" or anything else
     * builds the discount list.
     */
    override fun onPaymentMethodsLoaded(result: JSONObject) {
        dismissLoading()
        val type = PayManager.getInstance().firstPayType
        if (type == "2") {
            GetAppsPayActivity.launch(this)
            finish()
        } else if (type == "4") {
            HWPayActivity.start(this,"")
            finish()
        } else {
            addDiscountPayments()
            rootLayout?.visibility = View.VISIBLE
        }
    }

    private fun addDiscountPayments() {
        // A null payTypes leaves the list empty. Each entry destructures into its display name,
        // then the pay type handed to HWPayActivity.
        val payTypes = PayManager.getInstance().payTypes
        payTypes?.forEach {
            val (showName, payType) = it
            addDiscountItem(showName, payType)
        }
    }

    private fun addDiscountItem(showName: String, payType: String) {
        val discountItem =
            layoutInflater.inflate(R.layout.hw_activity_paymentmethod_item_discount, null) as LinearLayout
        val discountItemTextView: TextView = discountItem.findViewById(R.id.tv_item_discount)
        discountItemTextView.text = showName
        // Passes this item's own payType, whereas the other-payment button passes an empty string.
        discountItemTextView.setOnClickListener { view ->
            Log.d(TAG, "payTpye=$payType")
            HWPayActivity.start(this,payType)
            finish()
        }
        discountLayout?.addView(discountItem)
    }

    override fun onPayCancelled() {
        onBackPressedHandled()
    }

    override fun onPayFailed(error: String) {
        // Shows the error as a toast and reports to payListener only when it is set; the activity
        // finishes either way.
        Log.w(TAG, "get payment error:$error")
        ToastHelper.show(this, error)
        val payCallback = SDKImpl.getInstance().payListener
        if (payCallback != null) {
            val productOrderId = PayManager.getInstance().orderInfo.productOrderId
            payCallback.onPayFailed(productOrderId, "", error)
        }
        finish()
    }

    companion object Launcher {
        private const val TAG = "GSPayStartActivity"

        fun launch(activity: Activity) {
            val intent = Intent(activity, PayStartActivity::class.java)
            safedkStartActivity(activity, intent)
        }

        // Logs the call through SafeDK before starting the activity
        fun safedkStartActivity(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            // A null intent returns without starting anything, after the log line has already been
            // written.
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
