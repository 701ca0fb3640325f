/*
 * Drives the listen dialog that the favourites page's action mode opens, using Robolectric's
 * text-to-speech shadow. The test seeds two favourites, selects both rows and opens the dialog
 * from the action bar. It then completes each engine's init by calling the init listener through
 * initLastEngine. It checks that play taps made before init speak nothing. It also checks that a
 * later play speaks each word on an English engine and its translation on a second, Russian
 * engine. The engine service is shut down after every test.
 */
package com.bravolor.mainmodel.pages;

import static com.bravolor.mainmodel.pages.PageHost.action;
import static com.bravolor.mainmodel.pages.PageHost.idle;
import static com.bravolor.mainmodel.pages.PageHost.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.screen.favorite.PageFavorite;
import com.bravolor.mainmodel.tts.SpeechEngine;
import com.bravolor.model.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The listen dialog over favourites chosen on their page: stop before the engine is ready, then the words in order. */
@RunWith(RobolectricTestRunner.class)
public class DialogTextToSpeechTest {

    @After
    public void tearDown() {
        // Shuts the shared engine service down so the next test starts without an engine left over
        // from this one.
        SpeechEngine.shutdownService();
    }

    /** Finishes the newest engine's init and its delayed language check, and what follows. */
    private static TextToSpeech initLastEngine() {
        // Takes the most recently created engine, so this must be called right after the step that
        // creates the engine meant.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Advances the paused main looper by 100 ms so delayed work posted after init also runs; a
        // plain idle would leave it pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return tts;
    }

    @Test
    public void stopBeforeTheEngineIsReadySpeaksNothingThenPlayWalksEachTitleThenItsTranslation() throws InterruptedException {
        // Registers both locales with the shadow so the language checks after init find them
        // available.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ru", "RU"));
        // Seeds favourites for items 2 and 1, which show as dog and cat in the sample dictionary.
        MainActivity main = PageHost.start("INSERT INTO favorites (item_id, date) VALUES (2, 200), (1, 100)");
        // Long-presses rows 0 and 1 so both favourites are in the selection.
        select(PageHost.open(main, Configuration.FAVORITE_PAGE_ID, PageFavorite.class), 0, 1);
        action(main, R.id.action_mode_tts);
        View view = main.getSupportFragmentManager().findFragmentByTag("tts_dialog").requireView();
        Button play = view.findViewById(R.id.tts_play);

        // Two taps before init: the checks below show neither one queues speech, and the button
        // still reads Play afterwards.
        play.performClick();
        play.performClick();
        // Only now does the English engine report success, after the taps.
        TextToSpeech english = initLastEngine();
        assertTrue(shadowOf(english).getSpokenTextList().isEmpty());
        assertEquals("Play", play.getText().toString());

        // The page hands the chosen words over in the order of their ids.
        play.performClick();   // "cat" in English, then the Russian engine starts
        // Runs the main-looper work the first utterance triggered, so the Russian engine exists
        // before initLastEngine picks the newest one.
        idle();
        TextToSpeech russian = initLastEngine();   // its translation, then "dog" and its translation

        assertEquals(Arrays.asList("cat", "dog"), shadowOf(english).getSpokenTextList());
        List<String> translations = shadowOf(russian).getSpokenTextList();
        // One utterance per word on the Russian engine, in the same order as the English ones;
        // contains() allows text around the bare translation.
        assertEquals(2, translations.size());
        assertTrue(translations.get(0).contains("кошка") && translations.get(1).contains("собака"));
        // Progress reads as finished items over total, here both of two.
        assertEquals("2 / 2", ((TextView) view.findViewById(R.id.tts_progress)).getText().toString());
        assertEquals("Play", play.getText().toString());
    }
}
