package com.account.presenter

/**
 * EventBus message between the login host, its pages and the pay check: action names what
 * happened ("send_code.success", "send_code.failed", "action.login_failed",
 * "action.active_invite_code", "action.check_pay_success", ...), message is the server's text.
 */
class InviteCodeEvent @JvmOverloads constructor(
    val action: String,
    val message: String? = null,
    val orderId: String = "",
    val isChangePwd: Boolean = false
) {
    override fun toString(): String = "InviteCodeEvent($action, $message, $orderId)"
}
