/*
 * Builds one flow of loading, success and error states for a ticket by first collecting the
 * web-view ticket source and falling back to the nullable-ticket source only if that source
 * produced nothing. The local flags hasResult and exception carry state from the first phase into
 * the second.
 */
package de.rendavia.mobility.ticket.api

import de.rendavia.mobility.core.utils.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

interface GetTicketUseCase {

    fun ticketFlow(
        sourceKey: String,
        ticketId: String,
    ): Flow<Resource<DisplayTicket>> = flow {
        emit(Resource.loading())

        var hasResult = false
        // Keeps a failure from the first source that came before any success, so the fallback can
        // still answer.
        var exception: Exception? = null

        try {
            webViewTicketAsFlow(sourceKey, ticketId)
                .collect { webViewTicket ->
                    emit(
                        Resource.success(
                            DisplayTicket(
                                id = webViewTicket.id,
                                iconUrl = webViewTicket.iconUrl,
                                label = webViewTicket.label,
                                status = webViewTicket.status,
                                source = webViewTicket.source,
                                details = WebViewTicket(webViewTicket),
                            ),
                        ),
                    )
                    hasResult = true
                }
        } catch (e: Exception) {
            // With no success yet the error is held back; after a success it is emitted and the
            // fallback is skipped.
            if (!hasResult) {
                exception = e
            } else {
                emit(Resource.error(e))
            }
        }

        // fall back to the deprecated ticket source only if nothing was emitted yet
        if (hasResult) return@flow

        try {
            asFlow(sourceKey, ticketId)
                .collect { ticket ->
                    if (ticket != null) {
                        emit(Resource.success(DisplayTicket(ticketId, null, ticket.title, null, sourceKey, ticket)))
                    } else {
                        emit(
                            Resource.error(
                                exception ?: TicketException(TicketException.Reason.NotFound),
                            ),
                        )
                    }
                    // Clearing it means only the first null ticket reports the stored failure;
                    // later nulls report NotFound.
                    exception = null
                    hasResult = true
                }
        } catch (e: Exception) {
            emit(Resource.error(e))
        }
    }

    @Deprecated("Use generic ticket flow", ReplaceWith("ticketFlow"))
    fun webViewTicketAsFlow(sourceKey: String, ticketId: String): Flow<WebViewTicket> {
        // This default emits nothing, so ticketFlow goes straight to the fallback.
        return emptyFlow()
    }

    @Deprecated("Use generic ticket flow", ReplaceWith("ticketFlow"))
    suspend fun asFlow(sourceKey: String, ticketId: String): Flow<Ticket?> {
        // This default emits one null, so the default ticketFlow ends with loading, then a
        // NotFound error.
        return flowOf<Ticket?>(null)
    }
}
