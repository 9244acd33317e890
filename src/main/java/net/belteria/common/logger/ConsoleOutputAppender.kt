/*
 * Maps the two levels to logcat priorities and writes the tag and message, adding the stack trace
 * on a new line.
 */
package net.belteria.common.logger

import android.util.Log

/** Writes log entries to the device console (logcat). */
object ConsoleOutputAppender : Appender {
    override fun append(level: Logger.Level, tag: String, message: String, throwable: Throwable?) {
        // Trace entries go out as VERBOSE, errors as ERROR.
        val priority = if (level == Logger.Level.ERROR) Log.ERROR else Log.VERBOSE
        Log.println(priority, tag, if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable))
    }
}
