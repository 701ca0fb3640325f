/*
 * Keeps one static, mutable status that the speech buttons share; it starts as STOP.
 */
package com.bravolor.mainmodel.tts;

/**
 * Playing state shared by the speech buttons of the training screens.
 */
public class SpeechHelperButton {

    public enum STATUS {
        STOP
    }

    public static STATUS status = STATUS.STOP;
}
