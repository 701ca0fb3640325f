/*
 * Keeps one SpeechEngine1 per exact locale string and routes each speak to it, stopping every
 * engine first. The listener and speech rate set here are passed on to the engines.
 * shutdownService releases and forgets all engines, so the next speak builds new ones. The
 * companion lazily holds a shared instance, and its own stop and shutdown calls act only on that
 * instance.
 */
package com.bravolor.mainmodel.tts

import android.content.Context
import android.util.Log

class SpeechEngineModule {
    var speechProcessListener: SpeechProcessListener? = null
        set(speechProcessListener) {
            engineList.forEach { item ->
                item.processListener = speechProcessListener
            }
            field = speechProcessListener
        }
    private val engineList = mutableListOf<SpeechEngine1>()
    /** Speech rate given to every engine on speak; 1 is normal. */
    var speechRate: Float = 1f

    fun stopService() {
        engineList.forEach { it.stop() }
    }

    fun stop() = stopService()

    fun shutdown() = shutdownService()

    fun shutdownService() {
        engineList.forEach { it.shutdown() }
        engineList.clear()
    }

    fun isLocaleAvailable(locale: String): Boolean {
        // An unknown state counts as available: no engine yet, or a null isAvailable, gives true.
        return engineList.find { it.locale == locale }?.isAvailable ?: true
    }

    fun isSpeaking(): Boolean {
        return engineList.any { it.isSpeaking() }
    }

    fun speak(context: Context, text: String, locale: String) {
        Log.v("speechenginetts:", "speechenginetts: speak: locale: ${locale}. text: $text")
        stopService() // stop any speech still running on the engines

        // Matches the exact string, so "en-US" and "en-us" get separate engines.
        var engine = engineList.find { it.locale == locale }
        if (engine == null) {
            engine = SpeechEngine1(locale, context = context)
            engine.processListener = speechProcessListener
            engineList.add(engine)
        }
        engine.speechRate = speechRate
        engine.speak(text, speechProcessListener)
    }



    companion object {
        private var instance: SpeechEngineModule? = null
        const val TAG = "speechenginetts:"

        fun stopService() {
            instance?.stopService()
        }

        fun shutdownService() {
            instance?.shutdownService()
        }

        fun newInstance(): SpeechEngineModule {
            if (instance == null) instance = SpeechEngineModule()
            return instance!!
        }
    }
}
