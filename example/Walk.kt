package com.jalritra.debug_steps

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.Field

import io.flutter.plugin.common.MethodChannel

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: runs the app under Robolectric, which plays Android, with the stand-in Flutter engine,
 * doing the hosts' part and no more. The inputs are system properties: velocity (km/h), mode,
 * minutes (available) and idiom. The functions below it play the Dart side and the sign-in screen;
 * the tests use them too.
 */
@RunWith(RobolectricTestRunner::class)
class Walk {
    @Test
    fun walk() {
        // Minutes available, nine by default, which the alarms use up three at a time.
        val minutes = System.getProperty("minutes", "9").toInt()
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val app = RuntimeEnvironment.getApplication()
        // The Dart side's values, as its shared_preferences plugin stores them.
        val prefs = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        // Without flutter.switched true an alarm changes nothing; timeSpent starts at 0, so all
        // the minutes are left.
        prefs.edit().putBoolean("flutter.switched", true).putLong("flutter.avalaibleTime", minutes.toLong()).putLong("flutter.timeSpent", 0).commit()

        val email = "walker@example.com"
        // This call stays "unanswered" until the sign-in screen answers; with an account it
        // answers true and sets the first alarm.
        val signIn = activity.callDart("checkFitnessSignIn")
        activity.answerSignIn(Activity.RESULT_OK, email)
        println("checkFitnessSignIn answered: " + signIn.value)
        // Read as a Double, because the handler takes velocity as a Double and would fail on an
        // Int.
        val velocity = System.getProperty("velocity", "4.0").toDouble()
        // An idioma of es_ES gives the progress notification in Spanish; en_US gives English.
        val arguments = mapOf("velocity" to velocity, "mode" to System.getProperty("mode", "Walking"), "avalaibleTime" to minutes,
            "timeSpent" to 0, "idioma" to System.getProperty("idiom", "en_US"))
        println("scheduleAlarm answered: " + activity.callDart("scheduleAlarm", arguments).value)

        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        var fired = 0
        // Runs until no alarm is pending. While time is left, each alarm adds three minutes and
        // the worker sets the next one three minutes on.
        while (alarms.peekNextScheduledAlarm() != null) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm())
            // The receiver runs on the main looper; idling it lets the alarm's work and
            // notifications finish before they are printed.
            shadowOf(Looper.getMainLooper()).idle()
            println("\nAlarm " + ++fired + " fired.")
            notifications.allNotifications.forEach { println("  notification: " + texts(it).joinToString(" | ")) }
            println("  stored: flutter.timeSpent=" + prefs.getLong("flutter.timeSpent", 0) + " of flutter.avalaibleTime=" +
                prefs.getLong("flutter.avalaibleTime", 0) + ", timeSpentLocal=" + prefs.getInt("timeSpentLocal", 0) + " of avalaibleTimeLocal=" +
                prefs.getInt("avalaibleTimeLocal", 0) + ", flutter.state=" + prefs.getBoolean("flutter.state", false))
            // Stays empty unless the account signed in above holds Fit write access; a refused
            // insert is only logged.
            println("  steps in the Fit history of " + email + ": " +
                fitHistory(app).flatMap { it.dataPoints }.map { it.getValue(Field.FIELD_STEPS).asInt() })
        }
        // Sends the last listed notification's intent, as a tap would.
        notifications.allNotifications.last().contentIntent.send()
        // The activity's start is delivered only when the looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        println("\nTapped the notification; started: " + shadowOf(app).nextStartedActivity)
    }
}

/** The Dart side of a call on flutter.native/helper: holds the call's answer once it comes. */
class Answer : MethodChannel.Result {
    /**
     * Differs from null, so a call still waiting shows apart from one answered with null.
     */
    var value: Any? = "unanswered"
    override fun success(result: Any?) { value = result }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { value = "error: $errorMessage" }
    override fun notImplemented() { value = "notImplemented" }
}

/** The title, text and subtext that a notification shows. */
fun texts(notification: Notification) =
    listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT, Notification.EXTRA_SUB_TEXT).map { notification.extras.getCharSequence(it)?.toString() }

/** The data sets in the Fit history of the account signed in for [context]'s app. */
fun fitHistory(context: Context) =
    Fitness.getHistoryClient(context, GoogleSignIn.getAccountForExtension(context, FitnessOptions.builder().build())).dataSets

/** Calls [method] on flutter.native/helper, as the Dart side does. */
fun TestActivity.callDart(method: String, arguments: Any? = null): Answer =
    Answer().also { MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "flutter.native/helper").invokeMethod(method, arguments, it) }

/** Answers the sign-in screen that the activity started last, as Google's would: with the account of [email], or none. */
fun TestActivity.answerSignIn(resultCode: Int, email: String?) =
    shadowOf(this).receiveResult(shadowOf(this).nextStartedActivity, resultCode, Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, email))
