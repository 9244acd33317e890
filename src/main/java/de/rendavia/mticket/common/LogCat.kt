/*
 * Forwards each call unchanged to the android.util.Log method of the same level. Both stackTrace
 * overloads log at error level together with the throwable; the one-argument form uses the
 * throwable's own message as the text.
 */
package de.rendavia.mticket.common

import android.util.Log

/**
 * The ticket shop's log, written to the Android log.
 */
object LogCat {
    @JvmStatic
    fun v(tag: String, message: String) {
        Log.v(tag, message)
    }

    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    @JvmStatic
    fun stackTrace(tag: String, throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }

    @JvmStatic
    fun stackTrace(tag: String, message: String, throwable: Throwable) {
        Log.e(tag, message, throwable)
    }
}
