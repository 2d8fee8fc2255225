package com.account.presenter

/** Input rules of the e-mail forms. */
object EmailValidator {
    private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    fun isValidEmail(email: String?): Boolean = email != null && EMAIL.matches(email)

    /** 6 to 20 characters (the password field caps input at 20). */
    fun isValidPassword(password: String?): Boolean = password != null && password.length in 6..20

    /** 4 to 8 digits. */
    fun isValidCode(code: String?): Boolean = code != null && code.length in 4..8 && code.all { it.isDigit() }
}
