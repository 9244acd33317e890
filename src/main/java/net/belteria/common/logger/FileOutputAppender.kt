/*
 * Opens, appends to and closes the file for each entry, prefixed with the current instant, level
 * and tag.
 */
package net.belteria.common.logger

import java.io.File
import java.time.Instant

/** Appends log entries, one a line (stack traces after it), to [file]; equal for the same file. */
data class FileOutputAppender(val file: File) : Appender {
    override fun append(level: Logger.Level, tag: String, message: String, throwable: Throwable?) {
        // The lock is the class, not the file, so all instances write one at a time.
        synchronized(FileOutputAppender::class.java) {
            // Creates the directory before each write, so a missing log directory is not an error.
            file.parentFile?.mkdirs()
            file.appendText("${Instant.now()} $level $tag: $message\n" + (throwable?.stackTraceToString() ?: ""))
        }
    }
}
