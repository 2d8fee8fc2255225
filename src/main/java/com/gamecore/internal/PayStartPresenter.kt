package com.gamecore.internal

import com.account.presenter.ApiCallback
import com.account.presenter.ApiError
import com.account.presenter.BasePresenter
import com.account.presenter.post
import com.torrora.android.sdk.pay.PayManager
import org.json.JSONObject

/**
 * Loads the pay types of the pay method screen from /v1/pay/getPayTypes. The reply's data is the
 * list of {type, name, discount}; the first entry's type picks the route (PayManager.firstPayType:
 * "2" store billing, "4" the pay page, others the list) and every entry is offered as an item.
 */
class PayStartPresenter(view: PayStartView) : BasePresenter<PayStartPresenter.PayStartView>(view) {

    interface PayStartView {
        fun onPaymentMethodsLoaded(result: JSONObject)
        fun onPayCancelled()
        fun onPayFailed(error: String)
    }

    fun loadPaymentMethods() {
        post("/v1/pay/getPayTypes", null, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val list = result.optJSONArray("data")
                PayManager.getInstance().firstPayType = list?.optJSONObject(0)?.optString("type") ?: ""
                PayManager.getInstance().parsePayTypes(list?.toString())
                view?.onPaymentMethodsLoaded(result)
            }

            override fun onFailed(error: ApiError) {
                view?.onPayFailed(error.message)
            }
        })
    }
}
