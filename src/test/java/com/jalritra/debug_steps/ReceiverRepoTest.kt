/*
 * Drives ReceiverRepo and CompressWorker under Robolectric through shared state alone. Each test
 * writes the values that the Dart side or the worker reads into the FlutterSharedPreferences file,
 * then sends a broadcast or runs the worker. It then checks the stored values, the next scheduled
 * alarm, notifications 1234 (progress) and 12345 (finished), the log and the Fit history stub.
 */
package com.jalritra.debug_steps

import android.app.Activity.RESULT_OK
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper

import androidx.work.OneTimeWorkRequest
import androidx.work.impl.WorkManagerImpl

import com.google.android.gms.fitness.data.Field

import java.util.concurrent.TimeUnit

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The alarm's broadcast to ReceiverRepo, the notification's tap and the worker that the alarm runs. */
@RunWith(RobolectricTestRunner::class)
class ReceiverRepoTest {
    /**
     * JUnit makes a new instance for each test and Robolectric a fresh application, so these
     * fields start empty in every test.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * The Dart side's values are Longs under flutter.-prefixed keys. commit writes them at once,
     * so a broadcast that follows sees them.
     */
    private fun dartValues(switched: Boolean, available: Long, spent: Long) = prefs.edit()
        .putBoolean("flutter.switched", switched).putLong("flutter.avalaibleTime", available).putLong("flutter.timeSpent", spent).commit()

    /**
     * The worker's own values are Ints, a Float and Strings without the flutter. prefix, here
     * fixed at 4 km/h walking in en_US.
     */
    private fun workerValues(available: Int, spent: Int) = prefs.edit().putFloat("velocityLocal", 4f).putString("modeL", "Walking")
        .putString("idiom", "en_US").putInt("avalaibleTimeLocal", available).putInt("timeSpentLocal", spent).commit()

    private fun broadcast(action: String) {
        app.sendBroadcast(Intent(app, ReceiverRepo::class.java).setAction(action))
        // Robolectric delivers the broadcast on the main looper, so idle() runs ReceiverRepo
        // before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The WorkManagerImpl stub runs doWork at once on this thread, so the worker's effects are
     * visible when this returns; anything it throws is only logged.
     */
    private fun runWorker() = WorkManagerImpl.getInstance(app).enqueue(listOf(OneTimeWorkRequest.Builder(TestActivity.CompressWorker::class.java).build()))

    @Test
    fun `an alarm adds three minutes and runs the worker`() {
        // The switch is on, 9 min are available and none are spent, so one alarm should move both
        // counters from 0 to 3, set flutter.state and queue the next INTENT_ALARM.
        dartValues(true, 9, 0)
        broadcast("INTENT_ALARM")
        assertEquals(listOf(3L, 3, true), listOf(prefs.getLong("flutter.timeSpent", 0), prefs.getInt("timeSpentLocal", 0), prefs.getBoolean("flutter.state", false)))
        assertEquals("INTENT_ALARM", shadowOf(alarms.nextScheduledAlarm!!.operation).savedIntent.action)
    }

    @Test
    fun `with the switch off an alarm changes nothing, and with it on the step stops at the available time`() {
        // With the switch off nothing moves: timeSpent stays 8, no state key is written and no
        // alarm is set.
        dartValues(false, 10, 8)
        broadcast("INTENT_ALARM")
        assertEquals(listOf(8L, false), listOf(prefs.getLong("flutter.timeSpent", 0), prefs.contains("flutter.state")))
        assertNull(alarms.peekNextScheduledAlarm())
        // With the switch on, 8 + 3 would be 11, but the step is expected to stop at the 10
        // available.
        dartValues(true, 10, 8)
        broadcast("INTENT_ALARM")
        assertEquals(listOf<Any>(10L, 10), listOf(prefs.getLong("flutter.timeSpent", 0), prefs.getInt("timeSpentLocal", 0)))
    }

    @Test
    fun `once the time is used up any broadcast clears the state and the progress notification`() {
        // The progress notification is posted first so that its removal can be seen; 9 of 9 spent
        // leaves nothing.
        TestActivity.showNotification(app, 9, 9, "en_US")
        dartValues(true, 9, 9)
        prefs.edit().putBoolean("flutter.state", true).commit()
        // The action is not INTENT_ALARM, which shows that any broadcast clears the state once the
        // time is used up.
        broadcast("ANY")
        assertFalse(prefs.getBoolean("flutter.state", true))
        assertNull(notifications.getNotification(1234))
    }

    @Test
    fun `a tap on the notification opens the app`() {
        workerValues(9, 3)
        TestActivity.showNotification(app, 9, 3, "en_US")
        // The tap is the notification's contentIntent; idle lets the sent PendingIntent start the
        // activity.
        notifications.getNotification(1234).contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TestActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun `the worker inserts the steps of the last three minutes into the signed-in account's history`() {
        // Signing in through the activity gives the stub's account the scopes that the sign-in
        // asked for; without it the insert is refused, as the last test shows.
        Robolectric.buildActivity(TestActivity::class.java).setup().get().apply {
            callDart("checkFitnessSignIn")
            answerSignIn(RESULT_OK, "walker@example.com")
        }
        workerValues(9, 3)
        runWorker()
        // With 3 of 9 spent, one set with one point is expected: 298 steps over 180 s, which is
        // three minutes.
        val point = fitHistory(app).single().dataPoints.single()
        assertEquals(298, point.getValue(Field.FIELD_STEPS).asInt())
        assertEquals(180, point.getEndTime(TimeUnit.SECONDS) - point.getStartTime(TimeUnit.SECONDS))
    }

    @Test
    fun `with time left the worker sets the alarm three minutes on and refreshes the progress`() {
        workerValues(9, 3)
        val before = System.currentTimeMillis()
        runWorker()
        // 9 − 3 leaves 6 min, shown in the subtext. The alarm should fall 180 000 ms after the
        // run, bounded by the clock before and after it.
        assertTrue(alarms.nextScheduledAlarm!!.triggerAtMs in before + 180_000..System.currentTimeMillis() + 180_000)
        assertEquals("avalaible time : 6 min", texts(notifications.getNotification(1234))[2])
    }

    @Test
    fun `when the time is up the worker posts the finished notice, though nothing was shown before`() {
        // As in a process that the alarm started afresh: no showNotification has set the companion's manager.
        TestActivity::class.java.getDeclaredField("notificationManager").apply { isAccessible = true }.set(null, null)
        // 9 of 9 spent means the worker should clear the state, post notice 12345 and set no
        // further alarm.
        workerValues(9, 9)
        runWorker()
        assertFalse(prefs.getBoolean("flutter.state", true))
        assertEquals(listOf("The simulation has finished", "Enter to add more time", null), texts(notifications.getNotification(12345)))
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun `an insert refused for want of Fit permission is only logged`() {
        // Without a sign-in the GoogleSignIn stub gives an account with no scopes, so
        // HistoryClient refuses the insert with status 5000 and stores nothing.
        workerValues(9, 3)
        runWorker()
        assertEquals("There was a problem inserting the dataset.", ShadowLog.getLogsForTag("STEPS").last().msg)
        assertTrue(fitHistory(app).isEmpty())
    }
}
