/*
 * Holds the shared HTTP client, the lazily created logger and a logging-disable attribute key, and
 * turns HTTP calls into Result values that carry a TicketingError on failure.
 */
package net.belteria.ticketing.http

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.util.AttributeKey
import net.belteria.ticketing.error.TicketingError
import net.belteria.ticketing.error.error
import net.belteria.ticketing.error.fromThrowable

internal val belteriaLogger by lazy(belteriaLoggerInitializer)

internal val disableLoggingAttributeKey = AttributeKey<Boolean>("disableLogging")

val httpClient: HttpClient = HttpClient(httpClientConfig)

private suspend inline fun <reified T> handleResponse(block: () -> HttpResponse): Result<T> {
    return try {
        val response = block().call.body<T>()

        // A body that decoded successfully but implements IResponse with a non-null error still
        // becomes an error result, copying that error's message and messageID.
        if (response is IResponse) {
            val error = response.error

            if (error != null) {
                Result.error(TicketingError(message = error.message, messageID = error.messageID))
            } else {
                Result.success(response)
            }
        } else {
            Result.success(response)
        }
    } catch (e: Throwable) {
        belteriaLogger.error(e, handleResponseLogMessage)
        Result.error(TicketingError.fromThrowable(e))
    }
}
