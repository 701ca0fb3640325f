package com.bravolor.mainmodel.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.tts.SpeechEngine;
import com.bravolor.model.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The listen dialog over a selection of words of the sample dictionary. */
@RunWith(RobolectricTestRunner.class)
public class DialogTextToSpeechTest {

    @Before
    public void setUp() {
        Configuration.reset();
        Application app = RuntimeEnvironment.getApplication();
        DictionaryConfiguration.init(app, new AppUnit(""));
    }

    @After
    public void tearDown() {
        SpeechEngine.shutdownService();
    }

    /** Finishes the newest engine's init and its delayed language check, and what follows. */
    private static TextToSpeech initLastEngine() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return tts;
    }

    /** Shows the listen dialog over these words and returns its view. */
    private static View open(int... ids) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DialogTextToSpeech dialog = DialogTextToSpeech.newInstance(ids);
        dialog.show(activity.getSupportFragmentManager(), "tts_dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.requireView();
    }

    @Test
    public void walksTheWordsInOrderEachTitleThenItsTranslation() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ru", "RU"));
        View view = open(2, 1);

        view.findViewById(R.id.tts_play).performClick();
        TextToSpeech english = initLastEngine();   // "dog" in English, then the Russian engine starts
        TextToSpeech russian = initLastEngine();   // its translation, then "cat" and its translation

        assertEquals(Arrays.asList("dog", "cat"), shadowOf(english).getSpokenTextList());
        List<String> translations = shadowOf(russian).getSpokenTextList();
        assertEquals(2, translations.size());
        assertTrue(translations.get(0).contains("собака") && translations.get(1).contains("кошка"));
        assertEquals("2 / 2", ((TextView) view.findViewById(R.id.tts_progress)).getText().toString());
        assertEquals("Play", ((Button) view.findViewById(R.id.tts_play)).getText().toString());
    }

    @Test
    public void stopPressedBeforeTheEngineIsReadySpeaksNothing() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        View view = open(2);

        view.findViewById(R.id.tts_play).performClick();
        view.findViewById(R.id.tts_play).performClick();

        assertTrue(shadowOf(initLastEngine()).getSpokenTextList().isEmpty());
        assertEquals("Play", ((Button) view.findViewById(R.id.tts_play)).getText().toString());
    }
}
