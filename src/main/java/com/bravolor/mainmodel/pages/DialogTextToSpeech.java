package com.bravolor.mainmodel.pages;

/**
 * The read-aloud dialog. Its speed setting is kept by Configuration.
 */
public class DialogTextToSpeech {

    /** Speech speed of the dialog; rate is TextToSpeech's speech rate. */
    public enum Speed {
        SLOW(0.6f), NORMAL(1f), FAST(1.5f);

        public final float rate;

        Speed(float rate) {
            this.rate = rate;
        }
    }
}
