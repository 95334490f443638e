/*
 * Handles broadcasts that drive a time budget kept in the "FlutterSharedPreferences" file under
 * keys with a "flutter." prefix. Each broadcast first checks whether timeSpent has reached
 * avalaibleTime and, if so, clears the state flag and cancels notification 1234. An action
 * containing NOTIFICATION_TAPED relaunches the app. An action containing INTENT_ALARM, when
 * switched is set and time remains, advances timeSpent by up to 3 and enqueues a
 * TestActivity.CompressWorker request. If enqueueing throws, the receiver builds notification 1234
 * itself through static fields on TestActivity, which it overwrites.
 */
package com.jalritra.debug_steps

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.OneTimeWorkRequest
import androidx.work.impl.WorkManagerImpl
import java.util.Collections

class ReceiverRepo: BroadcastReceiver() {
    override fun onReceive(contextLocal: Context, intent: Intent) {
        // Missing keys read as 0 or false, so with nothing stored availableTime equals timeSpent
        // and the cut-off below runs.
        val sharedPreferences = contextLocal.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        // The key is spelled "avalaibleTime", and the write further down uses the same spelling,
        // so both must match whatever else stores it.
        val availableTime = sharedPreferences.getLong("flutter."+ "avalaibleTime", 0)
        val timeSpent = sharedPreferences.getLong("flutter."+ "timeSpent", 0)
        val switched = sharedPreferences.getBoolean("flutter."+ "switched", false)

        // Runs before any action check, so it applies to every broadcast; equal values count as
        // used up, e.g. available 10 and spent 10 stops it.
        if (availableTime <= timeSpent){
            val sharedPreferenceEditor = sharedPreferences.edit()
            sharedPreferenceEditor.putBoolean("flutter."+ "state", false)
            sharedPreferenceEditor.apply()

            val notificationManager = contextLocal.getSystemService(Context.NOTIFICATION_SERVICE)
                    as NotificationManager
            notificationManager.cancel(1234)
        }
        // Uses contains rather than equality, so any action text that includes this word matches;
        // the two action checks are separate ifs.
        if (intent.action?.contains("NOTIFICATION_TAPED") == true){
            val intent = contextLocal.packageManager.getLaunchIntentForPackage("com.jalritra.debug_steps")
            // The !! throws if the package manager returns no launch intent for this package.
            contextLocal.startActivity(intent!!)
        }
        if (intent.action?.contains("INTENT_ALARM") == true) {
            if (switched) {
                if (availableTime > timeSpent) {
                    val sharedPreferenceEditor = sharedPreferences.edit()
                    // Time advances in steps of 3 but is clamped to availableTime: available 20
                    // with spent 18 leaves a gap of 2, so spent becomes 20; spent 4 gives 7.
                    if (availableTime - timeSpent < 3){
                        sharedPreferenceEditor.putLong("flutter." + "timeSpent", availableTime)
                        // Stores availableTime as an Int, so timeSpentLocal equals the cap, e.g.
                        // available 10, spent 8 gives 10.
                        sharedPreferenceEditor.putInt("timeSpentLocal", availableTime.toInt())
                    }
                    else{
                        sharedPreferenceEditor.putLong("flutter." + "timeSpent", 3 + timeSpent)
                        // timeSpentLocal has no "flutter." prefix and mirrors the same new value
                        // as an Int.
                        sharedPreferenceEditor.putInt("timeSpentLocal", timeSpent.toInt()+3)
                    }

                    // Rewrites availableTime unchanged, in the same edit that sets state to true.
                    sharedPreferenceEditor.putLong("flutter." + "avalaibleTime", availableTime)
                    sharedPreferenceEditor.putBoolean("flutter." + "state", true)
                    // apply() updates the in-memory preferences at once, so the reads in the catch
                    // block below see the new timeSpent.
                    sharedPreferenceEditor.apply()
                    try {
                        // Any exception from building or enqueueing the request falls through to
                        // the catch block, which shows the fallback notification.
                        val workRequest = OneTimeWorkRequest.Builder(TestActivity.CompressWorker::class.java).build()
                        WorkManagerImpl.getInstance(contextLocal).enqueue(
                            Collections.singletonList(workRequest)
                        )
                    } catch (e: Exception) {
                        // The work could not be scheduled: show an error notification instead

                        val velocity = sharedPreferences.getFloat("velocityLocal", 0f)
                        TestActivity.notificationManager = contextLocal.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                        // The Stop action sends NOTIFICATION_TAPED back to this receiver, which
                        // takes the relaunch branch.
                        val intentRepository = Intent(contextLocal, ReceiverRepo::class.java)
                        intentRepository.action = "NOTIFICATION_TAPED"

                        // Request code 0 is used for this broadcast PendingIntent.
                        val pendingIntent = PendingIntent.getBroadcast(contextLocal, 0, intentRepository, 0)
                        val action = Notification.Action.Builder(R.drawable.app_icon,"Stop", pendingIntent).build()
                        // availableTime and timeSpent are cached in TestActivity for the
                        // notification text, refreshed here for both branches below.
                        TestActivity.availableTime = sharedPreferences.getLong("flutter."+ "avalaibleTime", 0).toInt()
                        // With available 10 and spent raised from 4 to 7, the remaining time shown
                        // is 3.
                        TestActivity.timeSpent = sharedPreferences.getLong("flutter."+ "timeSpent", 0).toInt()
                        // On O and above the notification is posted through a channel that is
                        // created here before building; the let body runs only when
                        // TestActivity.notificationManager is non-null.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            TestActivity.notificationManager?.let {

                                TestActivity.notificationChannel = NotificationChannel("com.example.sample.notificationexample","Test notification",NotificationManager.IMPORTANCE_HIGH)
                                TestActivity.notificationChannel.enableLights(true)
                                TestActivity.notificationChannel.enableVibration(false)

                                TestActivity.notificationManager.createNotificationChannel(TestActivity.notificationChannel)


                                TestActivity.builder = Notification.Builder(contextLocal,"com.example.sample.notificationexample")
                                        .setSmallIcon(R.drawable.app_icon)
                                        .setContentTitle("ERRORRRRRRRRRRRRRRRR")
                                        .setContentText(
                                                TestActivity.mode+" "+"- " + velocity.toString()+
                                                        " km/h "+"in "+TestActivity.availableTime.toString()+" min"+", avalaible time : "+
                                                        (TestActivity.availableTime-TestActivity.timeSpent).toString()
                                        )
                            }
                        }else {

                            // The title estimates distance as remaining minutes / 60 × velocity,
                            // e.g. 3 minutes left at 40 km/h gives 2.0 km.
                            TestActivity.builder = Notification.Builder(contextLocal)
                                    .setSmallIcon(R.drawable.app_icon)
                                    .setContentTitle("Approximately : ${((TestActivity.availableTime - TestActivity.timeSpent) / 60.0 * velocity).toString()} km")
                                .setContentText(
                                    TestActivity.mode+" "+"- " + velocity.toString()+
                                            " km/h "+"in "+TestActivity.availableTime.toString()+" min"+", avalaible time : "+
                                            (TestActivity.availableTime-TestActivity.timeSpent).toString())
                        }
                        // Posts under id 1234, the same id the used-up check cancels, so the next
                        // broadcast after the budget runs out removes it.
                        TestActivity.notificationManager.notify(1234, TestActivity.builder.addAction(action).build())

                    }
                }
            }
        }
    }
}
