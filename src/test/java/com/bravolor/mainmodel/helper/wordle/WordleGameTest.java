package com.bravolor.mainmodel.helper.wordle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The daily word game as the page drives it: WordleViewModel over WordleDataSource and the sample dictionary. */
@RunWith(RobolectricTestRunner.class)
public class WordleGameTest {
    private Activity activity;
    private WordleViewModel viewModel;
    private String answer;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Configuration.reset();
        DictionaryConfiguration.init(app, new AppUnit(""));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        viewModel = newViewModel();
        viewModel.init();
        answer = new WordleDataSource(activity, new TimeManager()).getGameModel().getText();
    }

    private WordleViewModel newViewModel() {
        return new WordleViewModel(new WordleDataSource(activity, new TimeManager()), new TimeManager());
    }

    /** Types a word on the keyboard (upper case, as its keys are) and submits it, waiting out the reveal. */
    private void guess(String word) {
        for (char c : word.toUpperCase(Locale.ROOT).toCharArray()) viewModel.sendKey(String.valueOf(c));
        viewModel.submit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** A five-letter word of the sample dictionary that is not today's answer. */
    private String wrongWord() {
        return answer.equals("horse") ? "bread" : "horse";
    }

    @Test
    public void compareCodesEachLetter() {
        assertEquals(Arrays.asList(3, 3, 3, 3, 3), new GameModel("1_0_5", "apple", 5).compare("apple"));
        assertEquals(Arrays.asList(2, 2, 3, 2, 1), new GameModel("1_0_5", "apple", 5).compare("paper"));
        // A repeated letter is present only as often as the word holds it beyond its matched places.
        assertEquals(Arrays.asList(1, 1, 1, 3, 3), new GameModel("1_0_5", "horse", 5).compare("geese"));
        assertEquals(Arrays.asList(2, 2, 1, 1, 3), new GameModel("1_0_5", "river", 5).compare("error"));
        assertNull(new GameModel("1_0_5", "river", 5).compare("rive"));
    }

    @Test
    public void shortOrUnknownWordsAreRefused() {
        assertEquals(new GameState.Running(5, 0), viewModel.getState().getValue());

        guess("hor");
        assertEquals(GameEffect.NotEnoughLetters.INSTANCE, viewModel.getEffect().getValue());

        viewModel.removeLastKey();
        viewModel.removeLastKey();
        viewModel.removeLastKey();
        guess("zzzzz");
        assertEquals(GameEffect.NotInWordList.INSTANCE, viewModel.getEffect().getValue());
        assertTrue(viewModel.getEnteredWords().getValue().isEmpty());
    }

    @Test
    public void runningOutOfGuessesLoses() {
        for (int i = 0; i < 5; i++) guess(wrongWord());
        assertFalse(viewModel.isFinished());
        assertEquals(GameState.Unlocked.INSTANCE, viewModel.getState().getValue());
        guess(wrongWord());
        assertEquals(new GameEffect.Finished(false), viewModel.getEffect().getValue());
        assertTrue(viewModel.getResult().contains(" X/6 "));
        assertEquals(new kotlin.Pair<>(1, 0), viewModel.getStats());
    }

    @Test
    public void savedGameResumes() {
        guess(wrongWord());
        viewModel.sendKey("A");
        viewModel.sendKey("B");
        viewModel.save();

        WordleViewModel resumed = newViewModel();
        resumed.init();
        List<com.bravolor.mainmodel.extension.Pair<String, List<Integer>>> words = resumed.getEnteredWords().getValue();
        assertEquals(1, words.size());
        assertEquals(wrongWord().toUpperCase(Locale.ROOT), words.get(0).getFirst());
        assertEquals(new GameModel("", answer, 5).compare(wrongWord()), words.get(0).getSecond());
        assertEquals(Arrays.asList("A", "B"), resumed.getEnteredCharacters().getValue());
        assertEquals(new GameState.Running(5, 0), resumed.getState().getValue());
    }
}
