// Stand-in for the Flutter embedding and the Dart program (neither is part of this project).
// There is no Dart VM: this class is the Dart side. It keeps the handlers that plug-ins set on
// their channels, sends a method call on a named channel with its arguments and keeps the reply
// (success, error or not implemented), and listens on every event channel, keeping the events.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DartExecutor : BinaryMessenger {
    private val methodHandlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()
    private val streamHandlers = mutableMapOf<String, EventChannel.StreamHandler>()

    /** Every event received, in order, as (channel, event). */
    val events: MutableList<Pair<String, Any?>> = java.util.Collections.synchronizedList(mutableListOf())

    val binaryMessenger: BinaryMessenger
        get() = this

    override fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) methodHandlers.remove(channel) else methodHandlers[channel] = handler
    }

    override fun setStreamHandler(channel: String, handler: EventChannel.StreamHandler?) {
        streamHandlers.remove(channel)?.onCancel(null)
        if (handler != null) {
            streamHandlers[channel] = handler
            // The Dart side listens on every event channel as soon as it exists.
            handler.onListen(null, Sink(channel))
        }
    }

    /** Sends [method] on [channel]; the reply arrives in the returned [Reply], now or later. */
    fun invokeMethod(channel: String, method: String, arguments: Any?): Reply {
        val reply = Reply()
        val handler = methodHandlers[channel]
        if (handler == null) {
            reply.notImplemented()
        } else {
            handler.onMethodCall(MethodCall(method, arguments), reply)
        }
        return reply
    }

    class Reply : MethodChannel.Result {
        @Volatile var done = false
            private set
        @Volatile var value: Any? = null
            private set
        @Volatile var error: Triple<String, String?, Any?>? = null
            private set
        @Volatile var notImplemented = false
            private set

        override fun success(result: Any?) = answer { value = result }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            answer { error = Triple(errorCode, errorMessage, errorDetails) }

        override fun notImplemented() = answer { notImplemented = true }

        private fun answer(set: () -> Unit) {
            check(!done) { "reply already submitted" }
            set()
            done = true
        }

        override fun toString(): String = when {
            !done -> "no reply"
            notImplemented -> "not implemented"
            error != null -> "error ${error!!.first}: ${error!!.second}" + (error!!.third?.let { " (${it.toString().lineSequence().first()})" } ?: "")
            else -> "success $value"
        }
    }

    /**
     * Flutter's event sink drops events once its stream has ended or been cancelled, but this one
     * records every call, including those after endOfStream or after its handler was replaced, and
     * leaves out the error details.
     */
    private inner class Sink(private val channel: String) : EventChannel.EventSink {
        override fun success(event: Any?) {
            events.add(channel to event)
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            events.add(channel to "error $errorCode: $errorMessage")
        }

        override fun endOfStream() {
            events.add(channel to "end of stream")
        }
    }
}
