/*
 * Opens a word's description and taps its listen item, then completes the newest Robolectric
 * TextToSpeech engine by hand. That means reporting SUCCESS to its init listener and advancing the
 * clock so the queued language check runs. Language availability is registered on
 * ShadowTextToSpeech before the activity starts. The checks cover the text spoken, the engine's
 * language and the rate kept in the engine's parameters. The Russian case needs two taps: the
 * first creates and completes an engine, and the second shows a toast instead of speaking.
 */
package com.bravolor.mainmodel.tts;

import static com.bravolor.mainmodel.pages.PageHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DescriptionToolbarHelper;
import com.bravolor.mainmodel.pages.DialogTextToSpeech;
import com.bravolor.mainmodel.pages.PageHost;
import com.bravolor.model.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

/** A word's listen item: the word spoken in its language at the speed set, or a language the engine lacks said so. */
@RunWith(RobolectricTestRunner.class)
public class SpeechEngineTest {

    @After
    public void tearDown() {
        // Releases the engine between tests so the next one starts with none.
        SpeechEngine.shutdownService();
    }

    /** Finishes the newest engine's init and its delayed language check. */
    private static TextToSpeech initLastEngine() {
        // Takes the engine created by the latest tap, so it must be called after the tap that
        // creates it.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // 100 ms on the clock lets the language check posted after init run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return tts;
    }

    @Test
    public void listenItemSpeaksInTheWordsLanguageAtTheSpeedSetOrSaysTheLanguageIsMissing() {
        // Only British English is registered, yet the engine must settle on language "en" for the
        // English word.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        MainActivity main = PageHost.start();
        Configuration.saveTtsSpeed(main, DialogTextToSpeech.Speed.FAST);
        main.showDescription(1);
        tap(main, DescriptionToolbarHelper.ID_TTS_TITLE);
        TextToSpeech tts = initLastEngine();
        assertEquals("cat", shadowOf(tts).getLastSpokenText());
        assertEquals("en", shadowOf(tts).getCurrentLanguage().getLanguage());
        // Android stores setSpeechRate multiplied by 100 in the private mParams Bundle, read here
        // by reflection. So 150 means the FAST setting gave a rate of 1.5.
        assertEquals(150, ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt("rate"));

        // There is no Russian: the first try finds that out, the next says so.
        main.showDescription(21);
        tap(main, DescriptionToolbarHelper.ID_TTS_TITLE);
        // The first tap on the Russian word only creates this engine, which is then completed.
        TextToSpeech russian = initLastEngine();
        tap(main, DescriptionToolbarHelper.ID_TTS_TITLE);
        // The Russian engine never speaks. The second tap shows the unavailable message instead.
        assertNull(shadowOf(russian).getLastSpokenText());
        assertEquals(main.getString(R.string.description_tts_unavailable), ShadowToast.getTextOfLatestToast());
    }

    /** An engine that has English exactly as asked reports it at variant level, which counts as available. */
    @Test
    public void listenItemSpeaksWhenTheEngineHasTheLanguageExactly() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        MainActivity main = PageHost.start();
        // No speed is saved here; only the language match is under test.
        main.showDescription(1);
        tap(main, DescriptionToolbarHelper.ID_TTS_TITLE);
        assertEquals("cat", shadowOf(initLastEngine()).getLastSpokenText());
    }
}
