/*
 * Loggers read this one global set on every entry, so adding or removing an appender takes effect
 * for all loggers at once.
 */
package net.belteria.common.logger

import java.util.concurrent.CopyOnWriteArraySet

/** Where log entries go: the appenders added here, each once. */
object Configuration {
    /**
     * As a set it drops an appender equal to one already added. Being copy-on-write, it lets
     * loggers iterate on any thread while it changes.
     */
    internal val appenders = CopyOnWriteArraySet<Appender>()

    fun addAppender(appender: Appender) {
        appenders.add(appender)
    }

    fun removeAppender(appender: Appender) {
        appenders.remove(appender)
    }
}

/** Takes the entries of the loggers. */
interface Appender {
    fun append(level: Logger.Level, tag: String, message: String, throwable: Throwable?)
}
