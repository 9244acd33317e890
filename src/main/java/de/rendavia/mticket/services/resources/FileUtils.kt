/*
 * Gives the app-storage file that holds the ticket template colours, and computes the hash of a
 * file as a lowercase hex string.
 */
package de.rendavia.mticket.services.resources

import android.content.Context
import java.io.File
import java.security.MessageDigest

object FileUtils {
    @JvmStatic
    fun getTicketTemplateColorFile(context: Context): File = File(context.filesDir, "ticket_template_colors.json")

    /**
     * The file's hex hash by the algorithm, or null without one or when the file can't be read.
     */
    @JvmStatic
    fun getHash(algorithm: String?, file: File): String? {
        algorithm ?: return null
        return runCatching {
            val digest = MessageDigest.getInstance(algorithm)
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    // Reads in 8192-byte chunks, so a large file is never held in memory whole;
                    // read returns -1 at the end of the file.
                    val read = input.read(buffer)
                    if (read < 0) break
                    digest.update(buffer, 0, read)
                }
            }
            // Each byte becomes two zero-padded lowercase hex digits, so a 32-byte SHA-256 digest
            // gives 64 characters.
            digest.digest().joinToString("") { "%02x".format(it) }
        }.getOrNull()
    }
}
