/*
 * Reports how a login ended: success, or the error that stopped it.
 */
package de.rendavia.mticket.session

interface LoginCallback {
    fun onLoginError(error: Throwable)

    fun onLoginSuccess()
}
