package com.bravolor.mainmodel.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.pages.DialogTextToSpeech;
import com.bravolor.mainmodel.services.SpeechService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Speaking a word through the engines: language, text and speed, and a language the engine lacks. */
@RunWith(RobolectricTestRunner.class)
public class SpeechEngineTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Configuration.reset();
        activity = Robolectric.buildActivity(Activity.class).get();
    }

    @After
    public void tearDown() {
        SpeechEngine.shutdownService();
    }

    /** Finishes the newest engine's init and its delayed language check. */
    static TextToSpeech initLastEngine() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return tts;
    }

    @Test
    public void speakReachesTheEngineInTheLanguageAndSpeedSet() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        Configuration.saveTtsSpeed(activity, DialogTextToSpeech.Speed.FAST);
        SpeechEngine engine = SpeechEngine.getInstance("en-GB", "ru-RU", new Recorder());

        engine.speak(SpeechEngine.Lang.FIRST_LANG, "cat", activity);
        TextToSpeech tts = initLastEngine();

        assertEquals("cat", shadowOf(tts).getLastSpokenText());
        assertEquals("en", shadowOf(tts).getCurrentLanguage().getLanguage());
        assertEquals(150, ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt("rate"));
        assertTrue(engine.isFirstLangAvailable(activity));
        assertTrue(events.contains("init 0 en") && events.contains("completed"));

        engine.speak(SpeechEngine.Lang.FIRST_LANG, "dog", activity);
        assertEquals("dog", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void languageTheEngineLacksIsReportedAndNotSpoken() {
        SpeechEngine engine = SpeechEngine.getInstance("en-GB", "ru-RU", new Recorder());

        engine.speak(SpeechEngine.Lang.SECOND_LANG, "кошка", activity);
        TextToSpeech tts = initLastEngine();

        assertEquals("init -2 ru", events.get(0));
        assertFalse(engine.isSecondLangAvailable(activity));
        engine.speak(SpeechEngine.Lang.SECOND_LANG, "собака", activity);
        assertEquals("available false ru", events.get(1));
        assertNull(shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void widgetSpeakerServiceSpeaksInForegroundAndToastsAMissingLanguage() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        Intent intent = new Intent(activity, SpeechService.class)
                .putExtra(SpeechService.EXTRA_TEXT, "cat").putExtra(SpeechService.EXTRA_LOCALE, "en");
        SpeechService service = Robolectric.buildService(SpeechService.class, intent).create().startCommand(0, 1).get();

        assertEquals("cat", shadowOf(initLastEngine()).getLastSpokenText());
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());

        service.onStartCommand(intent.putExtra(SpeechService.EXTRA_LOCALE, "ru"), 0, 2);
        initLastEngine();
        assertEquals("Text to speech does not support Russian", ShadowToast.getTextOfLatestToast());
    }

    /** Records the engine's events. */
    private class Recorder implements SpeechProcessListener {
        @Override public void onInit(int status, String lang) { events.add("init " + status + " " + lang); }
        @Override public void onAvailable(boolean isAvailable, String lang) { events.add("available " + isAvailable + " " + lang); }
        @Override public void onStart(String id) { }
        @Override public void onSpeakingStart(String id) { }
        @Override public void onCompleted(String id) { events.add("completed"); }
        @Override public void onError(String id) { events.add("error"); }
        @Override public void onError(String id, int code) { events.add("error " + code); }
    }
}
