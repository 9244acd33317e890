/*
 * Two shared Json instances that both skip unknown keys; only the server one also accepts lenient
 * input.
 */
package net.belteria.common.util

import kotlinx.serialization.json.Json

/** Json settings for the errors and data the common code writes. */
val jsonCommonParser = Json {
    ignoreUnknownKeys = true
}

/** Json settings for bodies exchanged with servers: unknown keys skipped, lenient input. */
val jsonNonstrict = Json {
    ignoreUnknownKeys = true
    isLenient = true
}
