/*
 * Splits a list into consecutive parts using chunked, which throws for a size below one.
 */
package de.rendavia.mticket.common

object ListUtils {
    /**
     * The list in parts of size elements, the last part holding the rest.
     */
    @JvmStatic
    fun <T> chopList(list: List<T>, size: Int): List<List<T>> = list.chunked(size)
}
