// Stand-in for the Flutter embedding (not part of this project): the messenger between the
// platform side and the Dart side. Instead of encoded byte buffers it hands the channel handlers
// to the Dart-side stand-in (DartExecutor) by channel name.
package io.flutter.plugin.common

interface BinaryMessenger {
    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?)

    fun setStreamHandler(channel: String, handler: EventChannel.StreamHandler?)
}
