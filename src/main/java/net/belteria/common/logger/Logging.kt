/*
 * Returns a new Logger on each call; loggers with the same name behave alike.
 */
package net.belteria.common.logger

/** Hands out the named loggers of the belteria libraries. */
object Logging {
    fun logger(name: String): Logger = Logger(name)
}
