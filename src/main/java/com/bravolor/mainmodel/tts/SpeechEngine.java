/*
 * Wraps a SpeechEngineModule for a pair of languages. getInstance builds the engine, cuts both
 * locales down to their language codes and hands the listener to the module. speak picks one of
 * the two codes, reads the current speech rate and passes both to the module. stop, isSpeaking and
 * the availability checks go straight to the module, and the static service calls act on the
 * module's companion.
 */
package com.bravolor.mainmodel.tts;

import android.app.Activity;
import android.content.Context;

import com.bravolor.mainmodel.helper.Configuration;

/**
 * Speaks in the dictionary's two languages through the shared SpeechEngineModule, at the speed
 * the listen dialog keeps in Configuration. A language goes to the engines as its code ("en" of
 * "en-GB"), the form they check and report back.
 */
public class SpeechEngine {

    public enum Lang {
        FIRST_LANG, SECOND_LANG
    }

    private final SpeechEngineModule module = SpeechEngineModule.Companion.newInstance();
    private final String firstLang;
    private final String secondLang;

    private SpeechEngine(String firstLocale, String secondLocale) {
        // Everything from the first dash or underscore on is dropped: "pt_BR" gives "pt", and a
        // bare "de" stays "de".
        firstLang = firstLocale.split("[-_]")[0];
        secondLang = secondLocale.split("[-_]")[0];
    }

    public static SpeechEngine getInstance(String firstLocale, String secondLocale, SpeechProcessListener listener) {
        SpeechEngine engine = new SpeechEngine(firstLocale, secondLocale);
        engine.setProcessListener(listener);
        return engine;
    }

    /** The module is shared, so the last listener set gets every engine's events. */
    public void setProcessListener(SpeechProcessListener listener) {
        module.setSpeechProcessListener(listener);
    }

    public boolean isSpeaking() {
        return module.isSpeaking();
    }

    public void stop() {
        module.stop();
    }

    /** False only once the engine has found the language missing; unknown counts as available. */
    public boolean isFirstLangAvailable(Context context) {
        return module.isLocaleAvailable(firstLang);
    }

    public boolean isSecondLangAvailable(Context context) {
        return module.isLocaleAvailable(secondLang);
    }

    /** Stops any speech, then speaks the text in the given language. */
    public void speak(Lang lang, String text, Activity activity) {
        // The rate is read on every call, so a speed changed in the listen dialog applies from the
        // next utterance.
        module.setSpeechRate(Configuration.getTtsSpeed(activity).rate);
        module.speak(activity.getApplicationContext(), text, lang == Lang.FIRST_LANG ? firstLang : secondLang);
    }

    public static void stopService() {
        SpeechEngineModule.Companion.stopService();
    }

    /** Releases the engines; the next speak makes new ones. */
    public static void shutdownService() {
        SpeechEngineModule.Companion.shutdownService();
    }
}
