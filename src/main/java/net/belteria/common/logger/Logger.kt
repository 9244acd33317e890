/*
 * Each call builds the tag from the logger's name plus the caller's tag and passes the entry to
 * every appender. There is no level filter, so appenders decide what to keep.
 */
package net.belteria.common.logger

/**
 * A named logger. Entries go to the appenders set in [Configuration]; the message is built only
 * when one is set.
 */
class Logger(val name: String) {

    fun trace(tag: String, message: () -> Any?) = log(Level.TRACE, tag, null, message)

    fun error(tag: String, message: () -> Any?) = log(Level.ERROR, tag, null, message)

    fun error(throwable: Throwable, message: () -> Any?) = log(Level.ERROR, name, throwable, message)

    fun error(message: () -> Any?) = log(Level.ERROR, name, null, message)

    private fun log(level: Level, tag: String, throwable: Throwable?, message: () -> Any?) {
        val appenders = Configuration.appenders
        // Checked before message is called, so with no appender the lambda never runs.
        if (appenders.isEmpty()) return
        val text = message().toString()
        // Logger "BelteriaHttp" with tag "Get" writes under "BelteriaHttp/Get". The overloads
        // without a tag use the name, giving "BelteriaHttp/BelteriaHttp".
        appenders.forEach { it.append(level, "$name/$tag", text, throwable) }
    }

    enum class Level { TRACE, ERROR }
}
