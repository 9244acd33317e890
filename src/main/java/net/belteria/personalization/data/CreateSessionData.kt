/*
 * Pairs the request that opens an id-verification session, which names only a document type, with
 * the server's reply.
 */
package net.belteria.personalization.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateSessionData(
    val documentType: Int,
)

/** The new id-verification session and the query parameters that open it at the verifier. */
@Serializable
data class CreateSessionResult(
    val sessionId: Long,
    val accountIdQueryParams: String,
)
