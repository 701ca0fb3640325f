package com.bravolor.mainmodel.pages;

/**
 * The read-aloud dialog. Its speed setting is kept by Configuration.
 */
public class DialogTextToSpeech {

    public enum Speed {
        NORMAL
    }
}
