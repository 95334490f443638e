/*
 * Runs a timed step-count simulation on the Android side of a Flutter app. The activity registers
 * a method channel whose calls go to HelperMethodCallHandler, checks or requests Google Fit step
 * access, and sets alarm-clock broadcasts to ReceiverRepo. scheduleAlarm writes the simulation
 * inputs to the FlutterSharedPreferences file, and showNotification and CompressWorker read them
 * back from there. Each CompressWorker run inserts one three-minute step sample into the Fit
 * history. It then either ends the simulation with a final notification, or sets the next alarm
 * and refreshes the ongoing notification with id 1234.
 */
package com.jalritra.debug_steps

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

import java.text.DateFormat
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit

class TestActivity: FlutterActivity() {

    /**
     * The Dart side must use this same string to open its MethodChannel, or its calls never reach
     * the handler registered in configureFlutterEngine.
     */
    private val channelName = "flutter.native/helper"
    /**
     * Passed to startActivityForResult in checkFitnessSignIn and matched in onActivityResult to
     * recognise the sign-in reply.
     */
    private val signInRequestCode = 9001
    lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Holds the Flutter result from checkFitnessSignIn while the sign-in screen is open, so
     * onActivityResult can answer it with true or false.
     */
    var signInResult: MethodChannel.Result? = null
    companion object {
        lateinit var notificationManager: NotificationManager
        lateinit var notificationChannel: NotificationChannel
        lateinit var builder: Notification.Builder
        /**
         * scheduleAlarm overwrites this with the requested time minus 3, for example 30 becomes
         * 27. onActivityResult passes it to StepsScheduler.schedule, so the default of 5 applies
         * only if scheduleAlarm has not run.
         */
        var availableTime = 5
        var timeSpent = 2
        /**
         * Set both by showNotification, from the stored "modeL" value, and by scheduleAlarm, so it
         * holds whichever of the two ran last.
         */
        var mode = ""
        /**
         * The permission check, the sign-in extension and the worker's account lookup all use this
         * one object. Changing the data types here changes all three together.
         */
        private val fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                .build()

        @RequiresApi(Build.VERSION_CODES.KITKAT)
        @Suppress("DEPRECATION")
        fun  checkFitnessSignIn(activity: TestActivity, call: MethodCall, result: MethodChannel.Result) {
            // getAccountForExtension gives an account object even when nobody has signed in, so
            // hasPermissions is what decides whether the consent screen is needed.
            val account = GoogleSignIn.getAccountForExtension(activity.getContext(), fitnessOptions)
            // With the permissions already granted, the result is answered at once. Otherwise it is
            // kept until the sign-in screen returns, and onActivityResult answers it.
            if(!GoogleSignIn.hasPermissions(account, fitnessOptions)){
                // Adding fitnessOptions as an extension makes the sign-in screen ask for the step
                // read and write scopes along with the email and ID token.
                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_CLIENT_ID.apps.googleusercontent.com")
                    .requestEmail()
                    .addExtension(fitnessOptions)
                    .build()

                activity.googleSignInClient = GoogleSignIn.getClient(activity, gso)
                var signinIntent = activity.googleSignInClient.signInIntent
                activity.signInResult = result
                activity.startActivityForResult(signinIntent, activity.signInRequestCode)
            }else{
                result.success(true);
            }
        }

        /**
         * Posts the ongoing notification from the stored speed and mode plus the given minutes. An
         * idiom of exactly "en_US" selects the English texts, and any other value selects the
         * Spanish ones. The subtext shows available minus spent, so 30 and 6 give 24 min.
         */
        fun showNotification(contextLocal : Context, available : Int, spent : Int, idiom : String,) {

            var sharedPref: SharedPreferences = contextLocal.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            // Reads the speed that scheduleAlarm stored. If the key is missing the speed is 0, and
            // then the distance is 0 too.
            var velocityLocal =  sharedPref.getFloat("velocityLocal", 0f).toDouble()
            var distance : Double = 0.0
            // Rounds to two decimals and then to one. For example, 4.567 becomes 4.57, then 45.7
            // rounds to 46, which gives 4.6.
            var speed : Double = Math.round((Math.round(velocityLocal*100.0)/100.0)*10.0)/10.0
            var modeLocal : String = sharedPref.getString("modeL", "")!!
            mode = modeLocal
            var avalaibleTime : Int = available
            // Distance is minutes over 60 times speed, rounded the same two-step way. With 30
            // minutes at 4.6, 0.5 × 4.6 = 2.3 km.
            distance = Math.round((Math.round(avalaibleTime/60.0  * speed * 100.0)/100.0)*10.0)/10.0


            notificationManager = contextLocal.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val repoIntent = Intent(contextLocal, ReceiverRepo::class.java)
            repoIntent.action = "NOTIFICATION_TAPED"
            // A tap broadcasts NOTIFICATION_TAPED to ReceiverRepo. The alarm intents also use
            // request code 0 but have a different action, so the two are separate PendingIntents.
            val pendingIntent = PendingIntent.getBroadcast(contextLocal, 0, repoIntent, 0)

            // check if version is at least Android Oreo
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists is allowed on every call. The existing
                // channel keeps the importance it was first given.
                notificationChannel = NotificationChannel("com.example.demo.notificationexample", "Test notification", NotificationManager.IMPORTANCE_HIGH)

                builder = if(idiom == "en_US"){
                    notificationChannel.enableLights(true)
                    notificationChannel.enableVibration(false)
                    notificationManager.createNotificationChannel(notificationChannel)
                    Notification.Builder(contextLocal, "com.example.demo.notificationexample")
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle("Approximately : " + distance.toString()  + " km")
                        .setContentText( mode + " " + "- " + speed + " km/h " + "in " + available.toString() + " min")
                        .setSubText("avalaible time : " +  (avalaibleTime - spent).toString() + " min")
                        .setContentIntent(pendingIntent)
                }else{
                    notificationChannel.enableLights(true)
                    notificationChannel.enableVibration(false)
                    notificationManager.createNotificationChannel(notificationChannel)
                    Notification.Builder(contextLocal, "com.example.demo.notificationexample")
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle("Aproximadamente : " + distance.toString()  + " km")
                        .setContentText( mode + " " + "- " + speed + " km/h " + "in " + available.toString() + " min")
                        .setSubText("Tiempo disponible : " +  (avalaibleTime - spent).toString() + " min")
                        .setContentIntent(pendingIntent)
                }

            } else {

                // Before Android O there are no channels, so the builder is made from the context
                // alone.
                builder = if (idiom == "en_US") {
                    Notification.Builder(
                        contextLocal
                    )
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle("Approximately : " + distance.toString() + " km")
                        .setContentText(
                            mode + " " + "- " + speed + " km/h " + "in " + available.toString() + " min"
                        )
                        .setSubText(
                            "avalaible time : " + (avalaibleTime - spent).toString() + " min"
                        )
                        .setContentIntent(pendingIntent)
                } else {
                    Notification.Builder(
                        contextLocal
                    )
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle("Aproximadamente : " + distance.toString() + " km")
                        .setContentText(
                            mode + " " + "- " + speed + " km/h " + "in " + available.toString() + " min"
                        )
                        .setSubText(
                            "Tiempo disponible : " + (avalaibleTime - spent).toString() + " min"
                        )
                        .setContentIntent(pendingIntent)
                }

            }

            // The fixed id 1234 replaces the previous notification instead of adding one, and
            // CompressWorker cancels this id when the simulation ends.
            notificationManager.notify(1234, builder.build())


        }



    }



    /**
     * Plugins are registered first, then the channel handler is bound to this activity so it can
     * reach scheduleAlarm and checkFitnessSignIn.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName).setMethodCallHandler(HelperMethodCallHandler(this))
    }


    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result code is checked before the request code, so a cancelled sign-in is only
        // printed and answered false, and no scheduling happens.
        when(resultCode) {
            RESULT_OK -> {
                when(requestCode){
                    signInRequestCode -> {
                        // The Task returned from this call is always completed, no need to attach
                        // a listener
                        val task = GoogleSignIn.getSignedInAccountFromIntent(data)

                        try{
                            // getResult throws ApiException when sign-in failed. The catch below
                            // logs the status code and answers false to Flutter.
                            val account = task.getResult(ApiException::class.java)
                            // The account is passed on together with the current companion
                            // availableTime.
                            StepsScheduler.schedule(account!!, context, availableTime)
                            signInResult?.success(true)

                        }catch (e: ApiException){
                            Log.e("failed code=", e.statusCode.toString())
                            signInResult?.success(false)
                        }
                    }
                }
            }
            // A cancelled sign-in answers false, so the Dart side learns that access was not
            // granted.
            RESULT_CANCELED -> {
               print("Access Denied!")
               signInResult?.success(false)
            }
        }
    }




    /**
     * A WorkManager worker that records one step sample and then decides whether the simulation
     * continues. It reads the shared companion objects and calls showNotification, so it shares
     * the notification state with the activity.
     */
    class CompressWorker(contextLocal: Context, params: WorkerParameters) : Worker(contextLocal, params) {

        private var context: Context = contextLocal
        private val  dateFormat = DateFormat.getDateInstance()

        override fun doWork(): Result {
            //initialise values
            var sharedPrefs: SharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            val velocity = sharedPrefs.getFloat("velocityLocal", 0f)
            // These keys are written by scheduleAlarm. If neither was written, both default to 0,
            // which counts as equal and takes the finishing path.
            var available = sharedPrefs.getInt("avalaibleTimeLocal", 0)
            var timeSpent = sharedPrefs.getInt("timeSpentLocal", 0)
            var idiom = sharedPrefs.getString("idiom", "")!!
            val vel  = velocity.toDouble()
            Log.i("STEPS", "Creating a new data insert request 5000 in 120 seconds later.")
            //create new step samples
            val endTime = LocalDateTime.now().atZone(ZoneId.systemDefault())
            // The sample covers the three minutes that end at the moment the worker runs.
            val startTime = endTime.minusMinutes(3)
            val dataSource =
                    DataSource.Builder()
                            .setAppPackageName(context)
                            .setDataType(com.google.android.gms.fitness.data.DataType.TYPE_STEP_COUNT_DELTA)
                            .setStreamName("JO - step count")
                            .setType(DataSource.TYPE_RAW)
                            .build()

            val dataSet = DataSet.builder(dataSource)

            // Steps are speed × 0.05 × 1000 × 1.49, truncated by toInt. For example, 4.6 gives
            // 342.7, which is stored as 342.
            val firstStep = DataPoint.builder(dataSource).setField(Field.FIELD_STEPS, (vel*0.05*1000*1.49).toInt()).setTimeInterval(startTime.toEpochSecond(), endTime.toEpochSecond(), TimeUnit.SECONDS)
            dataSet.add(firstStep.build())

            val demoSet = dataSet.build()

            //insert the dataSet in the history api
            print("Inserting the dataset in the History API.")
            val account = GoogleSignIn.getAccountForExtension(context, fitnessOptions)
            // insertData runs asynchronously, so doWork returns success before it finishes and a
            // failure is only logged.
            Fitness.getHistoryClient(context, account!!).insertData(demoSet) //google api set data
                    .addOnSuccessListener{ item : Void? -> Log.i("STEPS", "Data insert was successful.!!") }
                    .addOnFailureListener{ e ->
                        Log.i("STEPS", "There was a problem inserting the dataset.", e)
                    }
            //set a new alarm if the simulation did not end
           if(available == timeSpent){
                   //simulation finished
                    val editor = sharedPrefs.edit()
                    // Runs when the stored available and spent minutes are equal. The "flutter."
                    // prefix is the form the Flutter shared_preferences plugin uses for its keys,
                    // so the Dart side can read this flag.
                    editor.putBoolean("flutter.state", false)
                    editor.apply()
                   val systemNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                   // Removes the ongoing notification. The final notice uses id 12345, so it is
                   // not overwritten by a later call to showNotification.
                   systemNotificationManager.cancel(1234)
                   val repoIntent = Intent(context, ReceiverRepo::class.java)
                   repoIntent.action = "NOTIFICATION_TAPED"
                   val pendingIntent = PendingIntent.getBroadcast(context, 0, repoIntent, 0)

                   // Below Android O the ongoing notification is only cancelled and no final
                   // notice is posted.
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                       notificationChannel = NotificationChannel("com.example.demo.notificationexample", "Test notification", NotificationManager.IMPORTANCE_HIGH)

                               notificationChannel.enableLights(true)
                               notificationChannel.enableVibration(false)
                               systemNotificationManager.createNotificationChannel(notificationChannel)
                        builder =
                               Notification.Builder(context, "com.example.demo.notificationexample")
                                       .setSmallIcon(R.drawable.app_icon)
                                       .setContentTitle("The simulation has finished")
                                       .setContentText("Enter to add more time")
                                       .setContentIntent(pendingIntent)
                        systemNotificationManager.notify(12345, builder.build())
                   }
           }else{

               // Runs while the simulation continues. It sets another alarm and refreshes the
               // ongoing notification.
               val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
               val alarmIntent = Intent(context, ReceiverRepo::class.java)
               alarmIntent.action = "INTENT_ALARM"
               // This has the same component, action and request code as the PendingIntent in
               // scheduleAlarm, so it resolves to the same PendingIntent. Setting the alarm again
               // replaces the pending one instead of adding a second.
               val pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)
               // 120 × 1000 × 1.5 = 180000 ms, so the next alarm fires three minutes from now.
               val alarmTime =  System.currentTimeMillis() +  (120 * 1000 * 1.5).toLong() // in millis

               alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(alarmTime, null), pendingIntent)
               // Uses the minutes read from preferences, so the notification matches what the
               // worker just saw.
               showNotification(context, available, timeSpent, idiom)
           }
            //return result success
            return Result.success()

        }
    }

    /**
     * Saves the simulation inputs, shows the first notification and fires the first alarm one
     * second later. For example, 30 available and 0 spent store 30 and 3, and availableTime
     * becomes 27.
     */
    fun scheduleAlarm(call: MethodCall, result: MethodChannel.Result, mVelocity: Double, mMode: String, avalaibleTime: Int, timeSpent: Int, idioma: String){
        //save values
        availableTime = avalaibleTime - 3
        TestActivity.timeSpent = timeSpent
        var sharedPref: SharedPreferences = this.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putFloat("velocityLocal", mVelocity.toFloat())
        editor.putInt("avalaibleTimeLocal", avalaibleTime)
        editor.putInt("timeSpentLocal", timeSpent + 3)
        editor.putString("modeL", mMode)
        editor.putString("idiom", idioma)
        // commit writes synchronously, so the values are on disk before the alarm, one second
        // later, can lead to them being read.
        editor.commit()
        //set values to  notification
        showNotification(this, avalaibleTime, timeSpent, idioma)
        //set new alarm
        val alarmManager: AlarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Replaces this activity's own intent with one aimed at ReceiverRepo. Later getIntent
        // calls in this activity return it.
        setIntent(Intent(this, ReceiverRepo::class.java))
        getIntent().putExtra("mode", mMode)
        mode = mMode
        getIntent().action = "INTENT_ALARM"

        // FLAG_UPDATE_CURRENT reuses the PendingIntent that CompressWorker also targets and
        // updates its extras with this intent's "mode" extra.
        val pendingIntent = PendingIntent.getBroadcast(this, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT)

        // An alarm clock one second ahead starts the cycle almost at once.
        alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 1000 , null), pendingIntent)
        // Flutter is answered true as soon as the alarm is set, before any broadcast arrives.
        result.success(true)
    }
}
