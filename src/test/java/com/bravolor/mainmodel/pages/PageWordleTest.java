/*
 * Plays the word game tab through its on-screen keyboard in a built MainActivity, then reads the
 * grid's tiles back as letters and background colours. The helpers are layered. press finds a key
 * by its label and clicks it only if it lies wholly on screen. guess types a word and the enter
 * key, then lets 4 seconds of main-looper time pass. tile, letter and colour read the grid by row
 * and column. The answer is read from a new WordleDataSource each time, and expected colours are
 * derived from GameModel.compare rather than written out. Two tests stop and rebuild the activity
 * to check what a game keeps.
 */
package com.bravolor.mainmodel.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.wordle.GameModel;
import com.bravolor.mainmodel.helper.wordle.TimeManager;
import com.bravolor.mainmodel.helper.wordle.WordleDataSource;
import com.bravolor.model.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The word game tab from the app's start: keys on screen, coloured tiles, the end panel and a guessed
 * row's description; stats across "Play again"; the second language from the game menu; refused
 * words and a half-typed game kept to the next start; how a guess's letters are scored.
 */
@RunWith(RobolectricTestRunner.class)
public class PageWordleTest {
    /** A tile's colour for each code of GameModel.compare. */
    private static final int[] COLOURS = {0, R.color.wordle_absent, R.color.wordle_present, R.color.wordle_correct};
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The fragment's root view, not the fragment; all lookups go through it.
     */
    private View page;

    /**
     * idleFor also advances the looper's clock, so delayed posts run, not only those already due.
     */
    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Searches every keyboard row for the key whose keyboard_text equals the label exactly, so
     * letters must be passed upper case.
     */
    private void press(String label) {
        ViewGroup keyboard = page.findViewById(R.id.wordle_keyboard);
        for (int r = 0; r < keyboard.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) keyboard.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                View key = row.getChildAt(k);
                if (label.equals(((TextView) key.findViewById(R.id.keyboard_text)).getText().toString())) {
                    Rect shown = new Rect();
                    // getGlobalVisibleRect is false for a key that is off screen, and a visible
                    // height below the key's own height means the key is clipped. Either case
                    // fails the test, which the small-screen test relies on.
                    assertTrue(label + " on screen", key.getGlobalVisibleRect(shown) && shown.height() == key.getHeight());
                    key.performClick();
                    return;
                }
            }
        }
        // Reached only when no key carries the label.
        throw new AssertionError("no key " + label);
    }

    private void guess(String word) {
        // Locale.ROOT keeps the upper-casing independent of the device locale; the same path
        // handles the Cyrillic answers.
        for (char c : word.toUpperCase(Locale.ROOT).toCharArray()) press(String.valueOf(c));
        press("⏎");
        // Gives the delayed work after a submitted guess 4 seconds to finish before the next guess
        // or any check.
        idle(4);
    }

    private View tile(int row, int column) {
        // The grid's children are rows and each row's children are tiles, so tile(1, 0) is the
        // first letter of the second guess.
        return ((ViewGroup) ((ViewGroup) page.findViewById(R.id.wordle_grid)).getChildAt(row)).getChildAt(column);
    }

    private String letter(int row, int column) {
        return ((TextView) ((ViewGroup) tile(row, column)).getChildAt(0)).getText().toString();
    }

    private int colour(int row, int column) {
        // The tile's fill comes from its GradientDrawable; getColor gives a ColorStateList, and
        // its default colour is the one compared.
        return ((GradientDrawable) tile(row, column).getBackground()).getColor().getDefaultColor();
    }

    /** Starts the app and opens the word game tab. */
    private void openGame() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Matches the tab by its shown title, so the test does not depend on where the tab
            // sits.
            if (activity.getString(R.string.nav_wordle_title).equals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        // Two seconds for the selected page to be created before it is looked up.
        idle(2);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PageWordle) page = fragment.requireView();
        }
    }

    private String answer() {
        // A new data source on each call, so after the language item is used it yields the answer
        // in that language.
        return new WordleDataSource(activity, new TimeManager()).getGameModel().getText();
    }

    /** The game menu's item, from the main toolbar. */
    private void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // One second for whatever the menu item starts.
        idle(1);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** On the small phone screen, where every key pressed must lie wholly on screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void gameTabPlaysTheDailyWord() {
        openGame();
        String answer = answer();
        // Any accepted five-letter word other than the answer will do; "bread" is used only when
        // the answer is "horse".
        String wrong = answer.equals("horse") ? "bread" : "horse";

        guess(wrong);
        guess(answer);

        // The first constructor argument is left empty because only compare is used. The result
        // holds one code per letter of the wrong guess.
        List<Integer> codes = new GameModel("", answer, 5).compare(wrong);
        for (int i = 0; i < 5; i++) {
            // COLOURS maps codes 1, 2 and 3 to the absent, present and correct colour resources;
            // index 0 holds no resource.
            assertEquals(ContextCompat.getColor(activity, COLOURS[codes.get(i)]), colour(0, i));
            // The row holding the answer must be all correct.
            assertEquals(ContextCompat.getColor(activity, R.color.wordle_correct), colour(1, i));
        }
        assertEquals(View.VISIBLE, page.findViewById(R.id.wordle_result).getVisibility());
        assertEquals(activity.getString(R.string.wordle_won), text(R.id.wordle_result_title));

        // Tapping a tile of a guessed row opens that word in the activity's description panel.
        tile(0, 0).performClick();
        idle(1);
        assertFalse(activity.isDescriptionViewHidden());
    }

    @Test
    public void playAgainKeepsTheFinishedGameCounted() {
        openGame();
        String answer = answer();
        guess(answer);

        // The play-again item asks first; the positive button of the latest dialog confirms it.
        menu(R.id.wordle_play_again);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        // Six wrong guesses use up every row, so the second game is lost.
        for (int i = 0; i < 6; i++) guess(answer.equals("horse") ? "bread" : "horse");

        assertEquals(activity.getString(R.string.wordle_lost), text(R.id.wordle_result_title));
        // The stats text is formatted with 2 and 1, matching two finished games of which one was
        // won.
        assertEquals(activity.getString(R.string.wordle_stats, 2, 1), text(R.id.wordle_stats));
    }

    @Test
    public void languageItemPlaysTheGameInTheSecondLanguage() {
        openGame();
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.wordle_language).isVisible());

        menu(R.id.wordle_language_second);
        String answer = answer();
        // The second-language answer must be all lower-case Cyrillic; guess upper-cases it to
        // match the keys.
        assertTrue(answer.matches("[а-яё]+"));
        guess(answer);

        assertEquals(activity.getString(R.string.wordle_won), text(R.id.wordle_result_title));
    }

    @Test
    public void compareCodesEachLetter() {
        // Codes: 3 means right place, 2 means in the word elsewhere, 1 means absent. For "paper"
        // against "apple", p and a are elsewhere, the second p sits at index 2, e is elsewhere and
        // r is absent, which gives 2, 2, 3, 2, 1.
        assertEquals(Arrays.asList(3, 3, 3, 3, 3), new GameModel("1_0_5", "apple", 5).compare("apple"));
        assertEquals(Arrays.asList(2, 2, 3, 2, 1), new GameModel("1_0_5", "apple", 5).compare("paper"));
        // A repeated letter is present only as often as the word holds it beyond its matched places.
        assertEquals(Arrays.asList(1, 1, 1, 3, 3), new GameModel("1_0_5", "horse", 5).compare("geese"));
        // Letters are used up from left to right. The final r of "error" matches, leaving one r of
        // "river". The r at index 1 takes it and scores 2, so the r at index 2 scores 1.
        assertEquals(Arrays.asList(2, 2, 1, 1, 3), new GameModel("1_0_5", "river", 5).compare("error"));
        // A guess of the wrong length gives null, not a list.
        assertNull(new GameModel("1_0_5", "river", 5).compare("rive"));
    }

    @Test
    public void shortOrUnknownWordsAreRefusedAndAHalfTypedGameComesBackOnTheNextStart() {
        openGame();
        String wrong = answer().equals("horse") ? "bread" : "horse";
        // Three letters and enter: refused with the not-enough-letters toast.
        guess("hor");
        assertEquals(activity.getString(R.string.wordle_not_enough_letters), ShadowToast.getTextOfLatestToast());
        // Three backspaces empty the row again, so the next word starts in column 0.
        for (int i = 0; i < 3; i++) press("⌫");
        // Five letters, but not in the word list.
        guess("zzzzz");
        assertEquals(activity.getString(R.string.wordle_not_in_word_list), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 5; i++) press("⌫");
        // One accepted guess, then two letters left typed in the second row.
        guess(wrong);
        press("A");
        press("B");

        // Paused and stopped, then a new activity is built by openGame. The grid shown afterwards
        // must therefore come from what the game kept.
        controller.pause().stop();
        openGame();
        List<Integer> codes = new GameModel("", answer(), 5).compare(wrong);
        for (int i = 0; i < 5; i++) {
            assertEquals(wrong.substring(i, i + 1).toUpperCase(Locale.ROOT), letter(0, i));
            assertEquals(ContextCompat.getColor(activity, COLOURS[codes.get(i)]), colour(0, i));
        }
        // The third tile is read as well, so only the two typed letters may come back.
        assertEquals("AB", letter(1, 0) + letter(1, 1) + letter(1, 2));
    }
}
