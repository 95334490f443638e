package com.jalritra.debug_steps

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.android.gms.auth.api.signin.GoogleSignInAccount

/**
 * Starts the simulation for an account that has just signed in: sets the same alarm as
 * scheduleAlarm, one second later, for ReceiverRepo.
 */
object StepsScheduler {
    fun schedule(account: GoogleSignInAccount, context: Context, availableTime: Int) {
        Log.i("STEPS", "Scheduling steps for " + account.email + " with " + availableTime + " min available.")
        val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(context, ReceiverRepo::class.java)
        alarmIntent.action = "INTENT_ALARM"
        // Request code 0 with FLAG_UPDATE_CURRENT: an equal intent later gets this same
        // PendingIntent, so setting it again replaces this alarm instead of adding one.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Wall-clock trigger, one second on.
        alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 1000, null), pendingIntent)
    }
}
