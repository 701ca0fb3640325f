/*
 * Builds MainActivity with ids 1 to 3 marked as favourites and walks the UI to a training player.
 * sheet() pages the ViewPager2 to the training tab and taps an entry. manager() picks the
 * favourites row in the bottom sheet and returns the set manager dialog. open() then chooses an
 * order and presses Start, returning the player fragment shown under the activity's dialog frame
 * tag. Each test drives flashcards, the quiz or listening through the card fragments each player
 * keeps in its child fragment manager, idling after every step that posts work. Settings and the
 * database are initialised in setUp before the activity is built, and the speech service is shut
 * down after each test.
 */
package com.bravolor.mainmodel.screen.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.components.ModalBottomSheet;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.screen.training.listening.ListeningPlayer;
import com.bravolor.mainmodel.screen.training.quiz.QuizPlayer;
import com.bravolor.mainmodel.tts.SpeechEngine;
import com.bravolor.model.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Quiz and listening over the favourites cat, dog and horse, opened from the training tab. */
@RunWith(RobolectricTestRunner.class)
public class TrainingPlayersTest {
    /**
     * Kept so a test can recreate the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Settings are reset before each test so they all start alike; the auto-next test relies
        // on this, expecting the box clear on first open.
        Configuration.reset();
        Application app = RuntimeEnvironment.getApplication();
        DictionaryConfiguration.init(app, new AppUnit(""));
        DatabaseHelper.init(app);
        DatabaseHelper db = DatabaseHelper.newInstance(app, null);
        // Marks the first three entries as favourites before the activity exists, so the
        // favourites set already holds them when the UI is built.
        for (int id = 1; id <= 3; id++) db.updateFavorite(id, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Shuts down the speech service the players may have started, so no engine is left for the
        // next test.
        SpeechEngine.shutdownService();
    }

    private static void idle() {
        // Moves the clock on by 500 ms as well as running due tasks, so work delayed by up to half
        // a second has also run; a plain idle would leave it queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * From the training tab: the player's entry, the favourites in the set sheet, then Start in
     * the set manager with the order A to Z. Returns the player shown.
     */
    private Fragment open(int entry) {
        AlertDialog dialog = manager(entry);
        ((Spinner) dialog.findViewById(R.id.set_order)).setSelection(3);
        // Start is the dialog's positive button. After idling, the player sits in the activity's
        // dialog frame, looked up by the tag the activity reports.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getDialogFrameLayoutTag());
    }

    /** From the training tab: the player's entry, then the favourites in the set sheet. Returns the set manager. */
    private AlertDialog manager(int entry) {
        FragmentManager fm = sheet(entry);
        // Row 1 of the sheet's list is the favourites set, and it must be laid out, which the idle
        // inside sheet() ensures.
        RecyclerView sets = ((ModalBottomSheet) fm.findFragmentByTag("ModalBottomSheet")).requireView().findViewById(R.id.recycler_view);
        sets.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // The set manager is a ManagerV2 added under "set_manager". Its dialog is cast to
        // AlertDialog so the tests can reach the spinner, checkbox and buttons.
        return (AlertDialog) ((ManagerV2) fm.findFragmentByTag("set_manager")).getDialog();
    }

    /** Taps the player's entry on the training tab, which shows the set sheet. */
    private FragmentManager sheet(int entry) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        Fragment hub = null;
        // Steps through the pages one at a time until the page fragment is a PageTrainingKt.
        // ViewPager2's FragmentStateAdapter tags its fragments "f" plus the item id, which by
        // default is the position. The loop stops only when such a page is found.
        for (int i = 0; !(hub instanceof PageTrainingKt); i++) {
            // Switches without smooth scrolling so the page changes at once. The idle that follows
            // lets the adapter attach its fragment before the tag lookup.
            pager.setCurrentItem(i, false);
            idle();
            hub = fm.findFragmentByTag("f" + i);
        }
        // entry is a view id on the training page; the tests pass flashcard_view, quiz_view and
        // listening_view.
        hub.requireView().findViewById(entry).performClick();
        idle();
        return fm;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The answer button of the current question whose text does (or does not) hold the word. */
    private static TextView answer(View card, String word, boolean holding) {
        // Checks the four answer buttons in order, skipping hidden ones. It returns the first
        // whose text contains the word (or does not, when holding is false), so with false it
        // gives the first visible wrong answer. If none fits it throws, so the test fails with a
        // message instead of a null.
        for (int id : new int[]{R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4}) {
            TextView button = card.findViewById(id);
            if (button.getVisibility() == View.VISIBLE && button.getText().toString().contains(word) == holding) return button;
        }
        throw new AssertionError("no answer for " + word);
    }

    @Test
    public void flashcardsTurnOverAndStepThroughTheSet() {
        Fragment flashcards = open(R.id.flashcard_view);
        View view = flashcards.requireView();
        // The current card is a child fragment of the player under this tag; clicking its view
        // turns it to the back.
        View card = flashcards.getChildFragmentManager().findFragmentByTag("flashcard_fragment").requireView();
        assertEquals("cat", text(card, R.id.card_title));
        card.performClick();
        idle();
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_back).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.card_front).getVisibility());

        // Next replaces the card fragment, so the card view is fetched again before reading it.
        view.findViewById(R.id.next_button).performClick();
        idle();
        card = flashcards.getChildFragmentManager().findFragmentByTag("flashcard_fragment").requireView();
        assertEquals("dog", text(card, R.id.card_title));
        assertEquals("2/3", text(view, R.id.progress_count));
        // Going back from the second card lands on the first, where the previous button must be
        // disabled.
        view.findViewById(R.id.previous_button).performClick();
        idle();
        assertTrue(!view.findViewById(R.id.previous_button).isEnabled());
    }

    @Test
    public void quizScoresAnswersAndRepeatsTheWrongOnes() {
        QuizPlayer quiz = (QuizPlayer) open(R.id.quiz_view);
        View view = quiz.requireView();
        assertEquals("Favourites", text(view, R.id.set_title));
        assertEquals("1/3", text(view, R.id.progress_count));

        View card = quiz.getChildFragmentManager().findFragmentByTag("questioncard_fragment").requireView();
        assertEquals("cat", text(card, R.id.question_title));
        // Picks the answer holding the translation of cat, which is the right one.
        answer(card, "кошка", true).performClick();
        card.findViewById(R.id.question_next).performClick();
        idle();
        assertEquals("1", text(view, R.id.positive_count));   // the counts follow on "next"

        // Each question is a new fragment under the same tag, so its view must be fetched again
        // after every next.
        card = quiz.getChildFragmentManager().findFragmentByTag("questioncard_fragment").requireView();
        assertEquals("dog", text(card, R.id.question_title));
        TextView wrong = answer(card, "собака", false);
        wrong.performClick();
        // The wrong pick gets this exact background colour, and the right answer is disabled so no
        // second pick is possible. Progress already shows 2/3 before next, while the counts wait
        // for next.
        assertEquals(0xFFEF9A9A, ((ColorDrawable) wrong.getBackground()).getColor());
        assertTrue(!answer(card, "собака", true).isEnabled());
        assertEquals("2/3", text(view, R.id.progress_count));
        card.findViewById(R.id.question_next).performClick();
        idle();
        assertEquals("1", text(view, R.id.negative_count));

        card = quiz.getChildFragmentManager().findFragmentByTag("questioncard_fragment").requireView();
        answer(card, "лошадь", true).performClick();
        card.findViewById(R.id.question_next).performClick();
        idle();

        View result = quiz.getChildFragmentManager().findFragmentByTag("questioncard_fragment").requireView();
        // Two right out of three gives 66%. 2 × 100 / 3 = 66.67 is cut down to 66, not rounded to
        // 67.
        assertEquals("66%", text(result, R.id.result_score));
        assertEquals("2 correct, 1 wrong, 0 not answered", text(result, R.id.result_summary));
        // The results card replaces the questions under the same tag, and buttons_panel_3 shows
        // the repeat button.
        assertEquals(View.VISIBLE, view.findViewById(R.id.buttons_panel_3).getVisibility());

        // Repeat puts a new QuizPlayer into the same frame holding only the wrongly answered word.
        // So it shows 1/1, counts back at 0, and the question dog.
        view.findViewById(R.id.repeat_button).performClick();
        idle();
        QuizPlayer repeat = (QuizPlayer) activity.getSupportFragmentManager().findFragmentByTag(activity.getDialogFrameLayoutTag());
        assertEquals("1/1", text(repeat.requireView(), R.id.progress_count));
        assertEquals("0", text(repeat.requireView(), R.id.negative_count));
        card = repeat.getChildFragmentManager().findFragmentByTag("questioncard_fragment").requireView();
        assertEquals("dog", text(card, R.id.question_title));
    }

    /** Its items and listener aren't kept, so a set sheet the system re-creates closes; the entry opens it anew. */
    @Test
    public void setSheetClosesWhenTheScreenIsRecreatedAndOpensAgain() {
        sheet(R.id.quiz_view);
        // recreate destroys and rebuilds the activity, so the field must point at the new one;
        // sheet() and manager() read it.
        activity = controller.recreate().get();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet"));
        // Going through the entry again on the new activity must show a working set manager.
        assertTrue(manager(R.id.quiz_view).isShowing());
    }

    @Test
    public void autoNextChoiceIsTickedAgainWhenTheSetManagerNextOpens() {
        // The box starts clear. It is ticked and Start is pressed, and the next time the set
        // manager opens it must show the box ticked.
        AlertDialog dialog = manager(R.id.quiz_view);
        CheckBox autoNext = dialog.findViewById(R.id.set_auto_next);
        assertFalse(autoNext.isChecked());
        autoNext.setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(((CheckBox) manager(R.id.quiz_view).findViewById(R.id.set_auto_next)).isChecked());
    }

    @Test
    public void listeningMarksThePickedSpelling() {
        // Listening cards live under "listening_card". Unlike the quiz, the counts change as soon
        // as a spelling is picked.
        ListeningPlayer listening = (ListeningPlayer) open(R.id.listening_view);
        View view = listening.requireView();
        assertEquals("1/3", text(view, R.id.progress_count));

        int green = activity.getColor(android.R.color.holo_green_light);
        View card = listening.getChildFragmentManager().findFragmentByTag("listening_card").requireView();
        TextView right = spelling(card, "cat", true);
        right.performClick();
        // The right pick turns holo_green_light at once, with no idle between click and check.
        assertEquals(green, ((ColorDrawable) right.getBackground()).getColor());
        assertEquals("1", text(view, R.id.positive_count));
        // Next is on the player's own view, not on the card.
        view.findViewById(R.id.next_button).performClick();
        idle();

        card = listening.getChildFragmentManager().findFragmentByTag("listening_card").requireView();
        // After a wrong pick, that button turns holo_red_light and the right spelling turns green
        // and is disabled. The negative count and progress update at once.
        TextView wrong = spelling(card, "dog", false);
        wrong.performClick();
        assertEquals(activity.getColor(android.R.color.holo_red_light), ((ColorDrawable) wrong.getBackground()).getColor());
        assertEquals(green, ((ColorDrawable) spelling(card, "dog", true).getBackground()).getColor());
        assertTrue(!spelling(card, "dog", true).isEnabled());
        assertEquals("1", text(view, R.id.negative_count));
        assertEquals("2/3", text(view, R.id.progress_count));
    }

    /** The spelling button that is (or is not) the word. */
    private static TextView spelling(View card, String word, boolean same) {
        // Checks the five variant buttons in order, skipping hidden ones. It compares the whole
        // text, unlike answer(), which only looks for the word inside it.
        for (int id : new int[]{R.id.variant1, R.id.variant2, R.id.variant3, R.id.variant4, R.id.variant5}) {
            TextView button = card.findViewById(id);
            if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(word) == same) return button;
        }
        throw new AssertionError("no spelling for " + word);
    }
}
