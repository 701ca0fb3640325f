/*
 * Runs text-to-speech as a started foreground service. Each start intent carries a text and a
 * language tag, which go to one SpeechEngineModule created in onCreate, and the service itself
 * receives that module's callbacks. Every start resets lastRequestTime and posts a delayed check
 * on the main-thread handler. The service stops itself only when such a check finds that no newer
 * start came in within the delay. Language failures reported back by the engines are shown as a
 * short toast naming the language.
 */
package com.bravolor.mainmodel.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.bravolor.mainmodel.helper.LanguageManager
import com.bravolor.mainmodel.tts.SpeechEngineModule
import com.bravolor.mainmodel.tts.SpeechProcessListener
import com.bravolor.model.R
import java.util.Locale

class SpeechService : Service(), SpeechProcessListener {
    private var speechEngineModule: SpeechEngineModule? = null
    private var handler: Handler? = null
    /**
     * Time of the latest start command; the delayed stop checks read it to tell whether a newer
     * request has arrived since they were posted.
     */
    var lastRequestTime = System.currentTimeMillis()

    companion object {
        const val EXTRA_TEXT = "EXTRA_TEXT"
        const val EXTRA_LOCALE = "EXTRA_LOCALE"
        // Idle time before the service stops itself: 120000 ms.
        const val DESTROY_SERVICE_DELAY = 2 * 60 * 1000L
    }

    override fun onCreate() {
        super.onCreate()

        // The service builds its own instance rather than calling
        // SpeechEngineModule.newInstance(), so the companion's stopService and shutdownService do
        // not reach it.
        speechEngineModule = SpeechEngineModule().apply {
            speechProcessListener = this@SpeechService
        }

        handler = Handler(Looper.getMainLooper())

    }

    override fun onDestroy() {
        // Drops the pending idle checks, so none of them calls stopSelf after the service is gone.
        handler?.removeCallbacksAndMessages(null)
        speechEngineModule?.apply {
            stopService()
            shutdownService()
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        lastRequestTime = System.currentTimeMillis()

        // A null intent or missing extras give an empty text and an empty locale.
        val extraText = intent?.getStringExtra(EXTRA_TEXT) ?: ""
        val extraLocale = intent?.getStringExtra(EXTRA_LOCALE) ?: ""
        speechEngineModule?.speak(applicationContext, extraText, extraLocale)

        // Each start posts its own check 122000 ms later. Example: with starts at 0 s and 60 s,
        // the first check at 122 s sees 62 s since the last request and does nothing. The second
        // check, at 182 s, sees 122 s, which is over 120, and stops the service.
        handler?.postDelayed(
            {
                // stop the service once no request came in for the whole delay
                if (System.currentTimeMillis() - lastRequestTime > DESTROY_SERVICE_DELAY) {
                    stopSelf()
                }
            },
            DESTROY_SERVICE_DELAY + 2000
        )
        startForeground()

        // If the process is killed, the system does not restart the service with a null intent.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onInit(status: Int, lang: String?) {
        // SUCCESS and LANG_AVAILABLE are both 0, so a toast follows an init failure, missing data
        // (-1) or an unsupported language (-2).
        if (status != TextToSpeech.SUCCESS) {
            // Only the language part before the first dash is named, in the app's current locale;
            // for example "en-US" is shown as the display name of "en".
            val locale = Locale(lang?.split("-")?.get(0)).getDisplayLanguage(LanguageManager.getCurrentLocale(applicationContext)) ?: lang
            val info = applicationContext.resources.getString(R.string.activity_tts_not_supported_for_language, locale)
            Toast.makeText(applicationContext, info, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAvailable(isAvailable: Boolean, lang: String?) {
        // Called each time speak finds the locale already marked unavailable, so the toast repeats
        // on every such request.
        if (!isAvailable) {
            val locale = Locale(lang?.split("-")?.get(0)).getDisplayLanguage(LanguageManager.getCurrentLocale(applicationContext)) ?: lang
            val info = applicationContext.resources.getString(R.string.activity_tts_not_supported_for_language, locale)
            Toast.makeText(applicationContext, info, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onStart(utteranceId: String?) {}

    override fun onSpeakingStart(utteranceId: String?) {}

    override fun onCompleted(utteranceId: String?) {}

    override fun onError(utteranceId: String?) {}

    override fun onError(utteranceId: String?, errorCode: Int) {}

    private fun startForeground() {
        val channelId =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel("tts_service", getString(R.string.create_set_dialog_tts))
            else ""

        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setContentTitle(getString(R.string.create_set_dialog_tts))
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()

        // The fixed id 101 keeps a single notification across starts; from Android 14 on, the
        // media playback service type is passed with it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) startForeground(101, notification)
        else startForeground(101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }

    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val chan = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_NONE
        )
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val notifyManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notifyManager.createNotificationChannel(chan)
        return channelId
    }
}
