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

    fun onStart(paramString: String?)

    fun onSpeakingStart(paramString: String?)

    fun onCompleted(paramString: String?)

    fun onError(paramString: String?)

    fun onError(utteranceId: String?, errorCode: Int)
}
