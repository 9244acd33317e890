// Stand-in for the Flutter embedding (not part of this project): a named channel on which the
// platform side sends a stream of events to a listening Dart side.
package io.flutter.plugin.common

class EventChannel(private val messenger: BinaryMessenger, val name: String) {

    fun setStreamHandler(handler: StreamHandler?) {
        messenger.setStreamHandler(name, handler)
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink)

        fun onCancel(arguments: Any?)
    }

    interface EventSink {
        fun success(event: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun endOfStream()
    }
}
