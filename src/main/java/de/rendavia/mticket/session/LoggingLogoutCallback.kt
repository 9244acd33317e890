/*
 * Writes a debug line when a logout completes and the stack trace when it fails, both under the
 * same tag; nothing else follows from either outcome.
 */
package de.rendavia.mticket.session

import de.rendavia.mticket.LogoutCallback
import de.rendavia.mticket.common.LogCat

/**
 * For logouts that nobody waits for (forced ones): the outcome is only logged.
 */
class LoggingLogoutCallback : LogoutCallback {
    override fun onLogoutComplete() {
        LogCat.d(TAG, "logout complete")
    }

    override fun onLogoutError(throwable: Throwable) {
        LogCat.stackTrace(TAG, throwable)
    }

    private companion object {
        const val TAG = "LoggingLogoutCallback"
    }
}
