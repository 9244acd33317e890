// Stand-in for the XiXo check-in/check-out SDK's callback (the SDK is not part of this project).
package de.rendavia.mticket.xixo

interface XiXoCallback {
    fun onComplete()

    fun onError(error: Throwable)
}
