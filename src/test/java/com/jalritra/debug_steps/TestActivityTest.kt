/*
 * Checks each call that the Dart side makes on flutter.native/helper by invoking it through
 * callDart and reading the Answer. It then checks what the call left behind: started activities,
 * the scheduled alarm, the log and notification 1234. A checkFitnessSignIn call leaves the Answer
 * waiting while the sign-in screen is open; answerSignIn then plays that screen's result, and only
 * then does the GoogleSignIn stub sign the account in.
 */
package com.jalritra.debug_steps

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The calls that the Dart side makes on flutter.native/helper. */
@RunWith(RobolectricTestRunner::class)
class TestActivityTest {
    /**
     * The GoogleSignIn stub keys sign-ins by application context, which Robolectric makes anew for
     * each test, so every test starts signed out with no alarms.
     */
    private val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * 20 min available, 5 spent and 4.567 km/h: the expected progress texts below come from these
     * numbers.
     */
    private fun scheduleAlarm(idiom: String) = activity.callDart("scheduleAlarm",
        mapOf("velocity" to 4.567, "mode" to "Walking", "avalaibleTime" to 20, "timeSpent" to 5, "idioma" to idiom))

    @Test
    fun `a method that the handler does not know is answered notImplemented`() {
        assertEquals("notImplemented", activity.callDart("unknownMethod").value)
    }

    @Test
    fun `without Fit access the sign-in screen starts and the call waits for it`() {
        val answer = activity.callDart("checkFitnessSignIn")
        // The sign-in screen is expected to be started for a result with request code 9001, with
        // nothing answered yet.
        assertEquals(9001, shadowOf(activity).peekNextStartedActivityForResult().requestCode)
        assertEquals("unanswered", answer.value)
    }

    @Test
    fun `with Fit access already granted the call is answered true at once`() {
        activity.callDart("checkFitnessSignIn")
        activity.answerSignIn(RESULT_OK, "walker@example.com")
        // The second call finds an account already holding the asked-for scopes, so it answers at
        // once and starts no screen.
        assertEquals(true, activity.callDart("checkFitnessSignIn").value)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun `a sign-in with an account schedules the steps and answers true`() {
        val answer = activity.callDart("checkFitnessSignIn")
        activity.answerSignIn(RESULT_OK, "walker@example.com")
        assertEquals(true, answer.value)
        assertEquals("INTENT_ALARM", shadowOf(alarms.nextScheduledAlarm!!.operation).savedIntent.action)
    }

    @Test
    fun `a sign-in without an account, or cancelled, answers false and schedules nothing`() {
        val failed = activity.callDart("checkFitnessSignIn")
        // An OK result with no email makes the stub fail with status 12500, which is expected in
        // the log under the tag "failed code=".
        activity.answerSignIn(RESULT_OK, null)
        assertEquals(false, failed.value)
        assertEquals("12500", ShadowLog.getLogsForTag("failed code=").single().msg)
        val cancelled = activity.callDart("checkFitnessSignIn")
        activity.answerSignIn(RESULT_CANCELED, null)
        assertEquals(false, cancelled.value)
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun `scheduleAlarm stores the values, shows the rounded progress and sets the alarm a second later`() {
        val before = System.currentTimeMillis()
        assertEquals(true, scheduleAlarm("en_US").value)
        val prefs = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        // timeSpentLocal is expected to be 8, the 5 passed plus one three-minute step; the
        // velocity is stored as a Float.
        assertEquals(listOf(4.567f, 20, 8, "Walking", "en_US"), listOf(prefs.getFloat("velocityLocal", 0f),
            prefs.getInt("avalaibleTimeLocal", 0), prefs.getInt("timeSpentLocal", 0), prefs.getString("modeL", ""), prefs.getString("idiom", "")))
        // 4.567 km/h shows as 4.6, 20 − 5 leaves 15 min, and 4.567 × 20 / 60 ≈ 1.52 km shows as
        // 1.5.
        assertEquals(listOf("Approximately : 1.5 km", "Walking - 4.6 km/h in 20 min", "avalaible time : 15 min"), texts(notifications.getNotification(1234)))
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(ReceiverRepo::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        // The alarm should fall one second after the call, bounded by the clock before and after
        // it.
        assertTrue(alarm.triggerAtMs in before + 1000..System.currentTimeMillis() + 1000)
    }

    @Test
    fun `in another idiom the progress is in Spanish`() {
        scheduleAlarm("es_ES")
        // Only the distance and the time-left lines follow the idiom; the mode line stays in
        // English.
        assertEquals(listOf("Aproximadamente : 1.5 km", "Walking - 4.6 km/h in 20 min", "Tiempo disponible : 15 min"), texts(notifications.getNotification(1234)))
    }
}
