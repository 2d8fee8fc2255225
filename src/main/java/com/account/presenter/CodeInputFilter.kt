package com.account.presenter

import android.text.InputFilter

/** Input filter of the code, e-mail and password boxes: drops white space. */
object CodeInputFilter {
    fun create(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val kept = source.subSequence(start, end).filterNot { it.isWhitespace() }
        if (kept.length == end - start) null else kept
    }
}
