package com.jalritra.debug_steps

import io.flutter.plugin.common.MethodChannel

// The Dart side of the channel flutter.native/helper, for the start and the tests.

/** The Dart side of a call on flutter.native/helper: holds the call's answer once it comes. */
class Answer : MethodChannel.Result {
    var value: Any? = "unanswered"
    override fun success(result: Any?) { value = result }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { value = "error: $errorMessage" }
    override fun notImplemented() { value = "notImplemented" }
}

/** Calls [method] on flutter.native/helper, as the Dart side does. */
fun TestActivity.callDart(method: String, arguments: Any? = null): Answer =
    Answer().also { MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "flutter.native/helper").invokeMethod(method, arguments, it) }
