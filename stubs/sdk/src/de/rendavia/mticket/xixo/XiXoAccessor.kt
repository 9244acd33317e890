// Stand-in for the XiXo check-in/check-out SDK's accessor (the SDK is not part of this project).
// No XiXo account is set up here, so there is nothing to sign in to or out of: each step
// completes at once.
package de.rendavia.mticket.xixo

import de.rendavia.mticket.session.LoginCallback

object XiXoAccessor {
    @JvmStatic
    fun notifyAuthenticationChanged() = Unit

    @JvmStatic
    fun login(callback: LoginCallback) {
        callback.onLoginSuccess()
    }

    @JvmStatic
    fun prepareLogout(callback: XiXoCallback) {
        callback.onComplete()
    }
}
