/*
 * Abstract base whose companion accept ignores every value, null included.
 */
package com.account.presenter

abstract class SinkBase {
    companion object {
        fun accept(e: Any?) {
        }
    }
}
