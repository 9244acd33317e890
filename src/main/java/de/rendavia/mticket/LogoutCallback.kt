/*
 * Callback told once a logout ends, either completed or with its failure.
 */
package de.rendavia.mticket

interface LogoutCallback {
    fun onLogoutComplete()

    fun onLogoutError(throwable: Throwable)
}
