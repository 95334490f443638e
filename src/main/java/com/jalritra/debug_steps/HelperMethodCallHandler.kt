package com.jalritra.debug_steps

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Handles the calls on the channel "flutter.native/helper" by sending them to the activity that
 * registered it.
 */
class HelperMethodCallHandler(private val activity: TestActivity) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Each scheduleAlarm argument must be present and of the type read: velocity a Double, the
        // two times Int. A missing one throws at !!.
        when (call.method) {
            "checkFitnessSignIn" -> TestActivity.checkFitnessSignIn(activity, call, result)
            "scheduleAlarm" -> activity.scheduleAlarm(call, result, call.argument<Double>("velocity")!!, call.argument<String>("mode")!!,
                call.argument<Int>("avalaibleTime")!!, call.argument<Int>("timeSpent")!!, call.argument<String>("idioma")!!)
            else -> result.notImplemented()
        }
    }
}
