/*
 * Receives callbacks from the speech engines, first about language support and then about each
 * utterance, which is identified by its utterance id.
 */
package com.bravolor.mainmodel.tts

/**
 * Progress of the speech engines: the language check after init, then the start, end or error of
 * each utterance.
 */
interface SpeechProcessListener {
    /** The engine's init or language check result for [lang]; -2 means the language is not supported. */
    fun onInit(status: Int, lang: String?)

    /** A locale already known to be unavailable was asked to speak. */
    fun onAvailable(isAvailable: Boolean, lang: String?)

    fun onStart(utteranceId: String?)

    fun onSpeakingStart(utteranceId: String?)

    fun onCompleted(utteranceId: String?)

    fun onError(utteranceId: String?)

    /**
     * Same as the one-argument onError, with the engine's error code added.
     */
    fun onError(utteranceId: String?, errorCode: Int)
}
