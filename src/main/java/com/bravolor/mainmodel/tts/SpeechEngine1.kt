/*
 * Wraps one TextToSpeech engine for one language tag and speaks texts on it. The engine is created
 * lazily on the first speak. Its init callback, 50 ms later on the main thread, checks and sets
 * the language, records the outcome in status and isAvailable, and installs the utterance
 * listener. It then speaks that first text unless stop() came in between. Later speaks go straight
 * to speak1, which flushes any queued speech. Progress and init results go to processListener,
 * while a speak on a language known to be unavailable reports through the listener passed to that
 * call.
 */
package com.bravolor.mainmodel.tts

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import timber.log.Timber
import java.util.Locale
import java.util.UUID

/**
 * status first holds the init result and is then replaced by the language check result;
 * isAvailable stays null until a check gives a clear yes or no.
 */
class SpeechEngine1 (
    val locale: String,
    val title: String = "",
    var status: Int = TextToSpeech.ERROR,
    var isAvailable: Boolean? = null,
    val context: Context,
    val listener: InitListener? = null,
    var processListener: SpeechProcessListener? = null,
) {
    var textToSpeech: TextToSpeech? = null
    var lastText: String = ""
    /**
     * Set by stop() and cleared by every speak; only the pending first speak in the init callback
     * reads it.
     */
    var stopped: Boolean = false
    var speechRate: Float = 1f

    interface InitListener {
        fun onInitFinished(result: Int)
    }

    fun isSpeaking(): Boolean {
        return textToSpeech?.isSpeaking ?: false
    }

    /**
     * Returns null when no engine has been created yet.
     */
    fun shutdown(): Unit? {
        return textToSpeech?.shutdown()
    }

    /** Stops the speech, and drops the first text while the engine is still starting. */
    fun stop(): Int? {
        stopped = true
        return textToSpeech?.stop()
    }

    /**
     * Only the unavailable branch uses the speechProcessListener argument; all other reporting
     * goes to processListener.
     */
    fun speak(text: String, speechProcessListener: SpeechProcessListener?) {
        Timber.v("tts: speak.0")
        lastText = text
        stopped = false
        // Both null (unknown) and true fall through, so after a missing-data result later calls
        // still reach speak1 on the existing engine.
        if (isAvailable == false) {
            speechProcessListener?.onAvailable(false, locale)
            return
        }
        // Reuses the engine created by an earlier call, whose language was set in its init
        // callback.
        if (textToSpeech != null) {
            Timber.v("tts: speak1: from Speak()")
            speak1(text)
            return
        }

        // The first text is spoken from this callback, only when the language check gives
        // LANG_AVAILABLE and stop() has not been called since.
        textToSpeech = TextToSpeech(context) { status ->
            this@SpeechEngine1.status = status
            if (status == TextToSpeech.SUCCESS) {
                // The language check runs 50 ms later on the main thread rather than inside the
                // init callback itself.
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        // The locale is a language tag ("en" or "en-US"). Availability at
                        // country or variant level counts as LANG_AVAILABLE and leads to
                        // setLanguage, whose result, read the same way, then replaces the check;
                        // a null engine skips the block and onInit is not called.
                        var langIsAvailable: Int? = textToSpeech?.isLanguageAvailable(Locale.forLanguageTag(locale))
                            ?.coerceAtMost(TextToSpeech.LANG_AVAILABLE)
                        if (langIsAvailable == TextToSpeech.LANG_AVAILABLE) {
                            langIsAvailable = textToSpeech?.setLanguage(Locale.forLanguageTag(locale))
                                ?.coerceAtMost(TextToSpeech.LANG_AVAILABLE)
                        }

                        // Installed on every successful init, before the first speak1 below, so
                        // the first utterance's progress is reported too.
                        addUtteranceProgressListener()

                        // Example: LANG_COUNTRY_AVAILABLE (1) is clamped to LANG_AVAILABLE (0), so
                        // the engine is marked available and speaks. LANG_NOT_SUPPORTED (-2) marks
                        // it unavailable, so later speak calls return early through
                        // onAvailable(false).
                        langIsAvailable?.let { result ->
                            this@SpeechEngine1.status = result

                            // missing language data leaves the availability unknown
                            when (result) {
                                TextToSpeech.LANG_MISSING_DATA -> {}
                                TextToSpeech.LANG_AVAILABLE -> {
                                    this@SpeechEngine1.isAvailable = true
                                    Timber.v("tts: speak1: from LANG_AVAILABLE")
                                    if (!stopped) speak1(text)
                                }
                                else -> {
                                    this@SpeechEngine1.isAvailable = false
                                }
                            }
                            // Called with every language result, 0 included; SpeechService treats
                            // any non-zero value as a failure.
                            processListener?.onInit(result, this@SpeechEngine1.locale)
                        }
                    },
                    50
                )


            } else {
                // An init failure marks this object unavailable, so each later speak on it only
                // reports onAvailable(false).
                this@SpeechEngine1.isAvailable = false
                processListener?.onInit(status, this@SpeechEngine1.locale)
            }
        }
    }

    private fun speak1(text: String) {
        Timber.v("speechenginetts:: speak1: ${text}")
        // Reports the start with an empty id, before the random utterance id exists;
        // onSpeakingStart later carries the real id.
        processListener?.onStart("")
        val utteranceId = UUID.randomUUID().toString()
        // The rate is applied on each call, so a change to speechRate takes effect on the next
        // text.
        textToSpeech?.setSpeechRate(speechRate)
        textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
    }

    private fun addUtteranceProgressListener() {
        Timber.v("tts: addUtteranceProgressListener")
        textToSpeech?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) {
                Log.v("speechenginetts:", "speechenginetts:onStart: " + utteranceId + " " + (processListener == null) + " text:" + lastText)
                processListener?.onSpeakingStart(utteranceId)
            }

            override fun onDone(utteranceId: String?) {
                Log.v("speechenginetts:", "speechenginetts:onDone: " + utteranceId + " " + (processListener == null) + " text:" + lastText)

                processListener?.onCompleted(utteranceId)
            }

            override fun onError(utteranceId: String?) {
                Log.v("speechenginetts:", "speechenginetts:onError: " + utteranceId + " " + (processListener == null) + ". text:" + lastText)
                processListener?.onError(utteranceId)
            }

            override fun onError(utteranceId: String?, errorCode: Int) {
                Log.v("speechenginetts:", "speechenginetts:onError: " + utteranceId + " : " + errorCode + " " + (processListener == null) + ". text:" + lastText)

                processListener?.onError(utteranceId, errorCode)
            }
        })
    }


    /**
     * Two engines are equal when their locale strings match, whatever their state; hashCode agrees
     * by hashing only the locale.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SpeechEngine1

        if (locale != other.locale) return false

        return true
    }

    override fun hashCode(): Int {
        return locale.hashCode()
    }
}
