package com.gamecore.internal

/** Why a switch login failed: a code and the server's or the screen's message. */
class LoginError(val code: Int, val message: String?) {
    companion object {
        /** The saved-token login was refused or could not be sent. */
        const val TOKEN_LOGIN_FAILED = -4
    }
}
