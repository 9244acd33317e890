// Stand-in for the Flutter embedding (not part of this project): a named channel on which the
// Dart side calls platform methods and gets one reply per call. As on the engine, a handler that
// throws answers its call with an error (code "error", the message, the stack trace as details).
package io.flutter.plugin.common

import android.util.Log

class MethodChannel(private val messenger: BinaryMessenger, val name: String) {

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMethodCallHandler(name, handler?.let {
            MethodCallHandler { call, result ->
                try {
                    it.onMethodCall(call, result)
                } catch (e: RuntimeException) {
                    // Flutter logs it and sends the stack trace separately, with null details;
                    // here it becomes the details.
                    result.error("error", e.message, Log.getStackTraceString(e))
                }
            }
        })
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }
}
