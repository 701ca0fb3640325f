package com.bravolor.mainmodel.tts;

/**
 * The app's text-to-speech engine.
 */
public class SpeechEngine {

    /** Stops what is being spoken. */
    public static void stopService() {
    }

    /** Releases the engine. */
    public static void shutdownService() {
    }
}
