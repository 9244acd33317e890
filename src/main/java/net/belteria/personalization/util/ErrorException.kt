package net.belteria.personalization.util

import net.belteria.common.error.BelteriaError

/** Carries a BelteriaError through a failed Result. */
class ErrorException(val error: BelteriaError?) : Exception(error?.message)

/** A failed Result that carries [error]. */
fun <T> Result.Companion.error(error: BelteriaError): Result<T> = failure(ErrorException(error))
