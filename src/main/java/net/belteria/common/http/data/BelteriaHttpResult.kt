/*
 * Failure extends the Nothing case, and out T lets that one Failure stand for a result of any
 * type.
 */
package net.belteria.common.http.data

import net.belteria.common.error.BelteriaError

/** A request's outcome: the decoded answer, or the error of the server or of the exchange. */
sealed class BelteriaHttpResult<out T> {
    class Success<T>(val value: T) : BelteriaHttpResult<T>()
    class Failure(val error: BelteriaError) : BelteriaHttpResult<Nothing>()
}
