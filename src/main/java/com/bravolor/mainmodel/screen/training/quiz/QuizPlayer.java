/*
 * Runs a quiz over a list of question items, showing one question card at a time in a child
 * container and a result screen at the end. onCreate builds the list from the arguments, a
 * database query chosen by the set's type and source, or the saved state; onCreateView shows the
 * first card. Answers come back through onQuestionAnswered or goToNextQuestion, which advance
 * currentIndex and call openCard. openCard switches to the result fragment once the index runs
 * past the list or the quiz is finished, and sets the finished flags that updateButtonPanel reads.
 * currentIndex, finished and the item list are saved across recreation, and listen speaks text
 * through an optional speech engine.
 */
package com.bravolor.mainmodel.screen.training.quiz;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.mainmodel.helper.ComponentBox;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.mainmodel.helper.training.QuestionItem;
import com.bravolor.mainmodel.helper.training.Questioncard;
import com.bravolor.mainmodel.helper.training.QuizResult;
import com.bravolor.mainmodel.screen.training.Set;
import com.bravolor.mainmodel.tts.SpeechEngine;
import com.bravolor.mainmodel.tts.SpeechHelperButton;
import com.bravolor.mainmodel.tts.SpeechProcessListener;
import com.bravolor.model.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class QuizPlayer extends FragmentConnection implements View.OnClickListener, SpeechProcessListener {
    public final static String TAG = "quiz_player";

    Set set;
    ArrayList<QuestionItem> questionItems;

    /**
     * Index into questionItems of the card on screen; it may equal size() after the last answer,
     * which openCard treats as the end of the quiz.
     */
    private int currentIndex = 0;
    /**
     * Set by openCard when it shows the result, or by finishTraining when the user quits early;
     * once true, openCard only shows the result.
     */
    private boolean finished = false;
    /**
     * True only right after openCard has shown the result; updateButtonPanel uses it to start the
     * button countdown once and then clears it.
     */
    private boolean justFinished = false;

    /**
     * Read in onCreate from the set's variable bundle under "auto_next_question", defaulting to
     * false; it is assigned only when arguments are present.
     */
    Boolean autoNextQuestionEnabled;

    DatabaseHelper db;

    /**
     * openCard sets a custom transition for every value except NO_ANIMATION, which replaces the
     * card with no transition.
     */
    private enum ANIMATION_TYPE {FLIP_ANIMATION, SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT, SLIDE_ANIMATION_FROM_RIGHT_TO_UP, SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN, NO_ANIMATION}

    TextView setTitle;

    //panel
    View buttonPanel;
    View tryAgainButton, tryOthersButton;
    TextView progressCount;
    View progressLoadingBar;

    TextView positiveCountTextView;
    TextView negativeCountTextView;


    FrameLayout frameLayout;

    SpeechEngine speechEngine;

    //constructors

    public static QuizPlayer newInstance(Set set) {
        QuizPlayer fragment = new QuizPlayer();

        Bundle arg = new Bundle();
        arg.putParcelable("set", set);

        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Passes a ready list, which loadQuestionItems keeps because it is non-null; restart and
     * repeat-wrong-answers use this form.
     */
    public static QuizPlayer newInstance(Set set, ArrayList<QuestionItem> questionItems) {
        QuizPlayer fragment = new QuizPlayer();

        Bundle arg = new Bundle();
        arg.putParcelable("set", set);
        arg.putParcelableArrayList("question_items", questionItems);

        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            set = getArguments().getParcelable("set");
            questionItems = getArguments().getParcelableArrayList("question_items");
            autoNextQuestionEnabled = set.getVariableBundle().getBoolean("auto_next_question", false);
        }

        // After recreation, the saved position and finished flag replace the defaults.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("current_index", 0);
            finished = savedInstanceState.getBoolean("finished", false);
        }

        db = DatabaseHelper.newInstance(getContext(), null);

        // A fresh start builds the list; a recreation reads back the list that onSaveInstanceState
        // stored under "flashcard_items".
        if (savedInstanceState == null) {
            loadQuestionItems();
        } else {
            loadQuestionItemsFromBundle(savedInstanceState);
        }

        super.onCreate(savedInstanceState);

        // The engine is created only when TTS is supported; otherwise speechEngine stays null, and
        // every speech path checks for that.
        if (Configuration.isTtsSupport(getActivity())) {
            speechEngine = SpeechEngine.getInstance(Configuration.getFirstLanguageLocale(getActivity()), Configuration.getSecondLanguageLocale(getActivity()), this);
            SpeechHelperButton.status = SpeechHelperButton.STATUS.STOP;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // The layout follows the configured rotation; both layouts must contain all the ids looked
        // up below.
        if (Configuration.getRotation(getContext()) == Configuration.SCREEN_ORIENTATION_LANDSCAPE) {
            view = inflater.inflate(R.layout.quiz_card_player_land, null);
        } else {
            view = inflater.inflate(R.layout.quiz_card_player, null);
        }

        setTitle = view.findViewById(R.id.set_title);
        buttonPanel = view.findViewById(R.id.buttons_panel_3);
        tryAgainButton = view.findViewById(R.id.try_again_button);
        tryOthersButton = view.findViewById(R.id.try_others_button);
        progressCount = view.findViewById(R.id.progress_count);
        progressLoadingBar = view.findViewById(R.id.progress_loading_bar);
        positiveCountTextView = view.findViewById(R.id.positive_count);
        negativeCountTextView = view.findViewById(R.id.negative_count);


        tryAgainButton.setOnClickListener(this);
        tryOthersButton.setOnClickListener(this);
        view.findViewById(R.id.repeat_button).setOnClickListener(this);
        view.findViewById(R.id.close_button).setOnClickListener(this);

        frameLayout = view.findViewById(R.id.frame_layout);

        setTitle.setText(set.getTitle());

        // Only the first creation opens a card, because after recreation the child fragment
        // manager restores the card or result that was already shown.
        if (savedInstanceState == null) {
            openCard(currentIndex, ANIMATION_TYPE.NO_ANIMATION);
        }

        // These run on every creation so that a restored quiz shows its panel state, progress
        // count and counters straight away.
        updateButtonPanel();
        updateProgressBar();

        // Reattaches this fragment as the engine's process listener each time the view is built.
        if (speechEngine != null) {
            speechEngine.setProcessListener(this);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_index", currentIndex);
        outState.putBoolean("finished", finished);

        // The key "flashcard_items" must match the one read in loadQuestionItemsFromBundle.
        if (questionItems != null) {
            outState.putParcelableArrayList("flashcard_items", questionItems);
        }
    }

    @Override
    public boolean onBackPressed() {
        // dismissQuiz always returns false.
        return dismissQuiz();
    }

    private boolean dismissQuiz() {
//        will always false, don't throw back event
        if (Configuration.isRunningTest()) {
            dismiss();
            return false;
        }
        // An unfinished quiz asks for confirmation; "yes" calls finishTraining, which shows the
        // result screen instead of closing. A finished quiz closes at once.
        if (!finished) {
            new MaterialAlertDialogBuilder(getContext())
                    .setMessage(R.string.flashcard_quit_message)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finishTraining();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        } else {
            dismiss();
        }

        return false;
    }

    /**
     * Runs only when no list came in the arguments. Type 2 leaves the list null. For type 1, the
     * source picks the query: -1 favorites, -3 history, -2 bookmarks, and any other value a random
     * pick by categories. Any other type also leaves the list null.
     */
    private void loadQuestionItems() {
        if (questionItems == null) {

            List<Integer> itemsId = null;

            if (set.getType() == 2) {
                //nothing to do
            } else if (set.getType() == 1) {

                if (set.getSource() == -1) {
                    itemsId = db.getFavoriteItemsId(set.count, set.order, set.language);
                } else if (set.getSource() == -3) {
                    // The casts rely on each source value being paired with the matching Set
                    // subclass.
                    Set.HistorySet historySet = (Set.HistorySet) set;
                    itemsId = db.getHistoryItemsId(historySet.count, historySet.timeInterval, historySet.order, historySet.language);
                } else if (set.getSource() == -2) {
                    Set.BookmarkSet bookmarkSet = (Set.BookmarkSet) set;
                    itemsId = db.getBookmarkItemsId(bookmarkSet.bookmarks, bookmarkSet.count, bookmarkSet.order, bookmarkSet.language);
                } else {
                    Set.RandomSet randomSet = (Set.RandomSet) set;
                    itemsId = db.getItemsIdRandom(randomSet.count, randomSet.language, randomSet.categories);
                }
            }

            // Each returned id is wrapped in a new, unanswered QuestionItem in query order.
            if (itemsId != null) {
                questionItems = new ArrayList<>();

                for (Integer id : itemsId) {
                    questionItems.add(new QuestionItem(id));
                }
            }
        }
    }

    private void loadQuestionItemsFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        questionItems = savedInstanceState.getParcelableArrayList("flashcard_items");
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; the repeat and close buttons are matched against
        // their resource ids directly.
        if (v.getId() == tryAgainButton.getId()) {
            onTryAgainButtonClicked();
        } else if (v.getId() == tryOthersButton.getId()) {
            onTryOthersButtonClicked();
        } else if (v.getId() == R.id.repeat_button) {
            repeatUnfamiliarWords();
        } else if (v.getId() == R.id.close_button) {
            dismissQuiz();
        }
    }

    /**
     * Returns null instead of throwing when the list is null or currentIndex is out of range, for
     * example equal to size() after the last answer.
     */
    public QuestionItem getCurrentQuestionItem() {
        try {
            return questionItems.get(currentIndex);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records the answer on the current item. With auto-next on, currentIndex advances at once and
     * the next card opens after a one-second timer; any exception in that delayed step is ignored.
     */
    public void onQuestionAnswered(boolean correctAnswer) {
        QuestionItem questionItem = getCurrentQuestionItem();
        if (questionItem != null) {
            questionItem.setAnswered(true);
            questionItem.setCorrectAnswered(correctAnswer);
            if (isAutoNextQuestionEnabled()) {
                currentIndex++;
                new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        try {
                            openCard(currentIndex, ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT);
                            updateProgressBar();
                            updateButtonPanel();
                        } catch (Exception ex) {

                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Advancing past the last item makes openCard show the result instead of a card.
     */
    public void goToNextQuestion() {
        currentIndex++;
        openCard(currentIndex, ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT);
        updateProgressBar();
        updateButtonPanel();
    }

    public boolean isAutoNextQuestionEnabled() {
        return autoNextQuestionEnabled;
    }

    /**
     * Closes this quiz, resets every item and opens a new player over the same item objects, so
     * the same questions run again in the same order.
     */
    private void onTryAgainButtonClicked() {
        dismiss();

        ComponentBox activity = (ComponentBox) getActivity();
        if (activity == null) {
            return;
        }
        if (questionItems != null) {
            for (QuestionItem item : questionItems) {
                item.reset();
            }
        }

        activity.showFrameLayoutDialog(QuizPlayer.newInstance(set, questionItems), R.anim.flashcard_fragment_enter_from_right, R.anim.flashcard_fragment_exit_to_left);

        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.QUIZ, AnalyticHelper.ACTION.TRY_AGAIN, getContext());
    }

    /**
     * Builds a new quiz from the items that were answered wrongly; unanswered items are dropped.
     * Example: 5 items with 2 wrong and 1 unanswered give a 2-question quiz. With no wrong answers
     * the list is empty, so openCard shows the result at once.
     */
    private void repeatUnfamiliarWords() {
        dismiss();

        ComponentBox activity = (ComponentBox) getActivity();
        if (activity == null) {
            return;
        }

        ArrayList<QuestionItem> questionItems = new ArrayList<>();

        if (this.questionItems != null) {
            for (QuestionItem item : this.questionItems) {
                if (item.isAnswered() && !item.isCorrectAnswered()) {
                    item.reset();
                    questionItems.add(item);
                }
            }
        }

        activity.showFrameLayoutDialog(QuizPlayer.newInstance(set, questionItems), R.anim.flashcard_fragment_enter_from_right, R.anim.flashcard_fragment_exit_to_left);
    }

    private void onTryOthersButtonClicked() {
        dismiss();
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.QUIZ, AnalyticHelper.ACTION.TRY_OTHERS, getContext());
    }

    /**
     * Marks the quiz finished before openCard, so the result screen appears even when questions
     * remain; currentIndex is passed to QuizResult as it stands.
     */
    private void finishTraining() {
        if (speechEngine != null && speechEngine.isSpeaking()) {
            speechEngine.stop();
        }

        finished = true;

        openCard(currentIndex, ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT);
        updateButtonPanel();

        //GA
        if (questionItems != null) {
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.QUIZ, AnalyticHelper.ACTION.FINISH, getContext());
        }
    }

    private void dismiss() {
        // componentBox is inherited from FragmentConnection.
        componentBox.dismissFrameLayoutDialog(this);
    }

    private void updateProgressBar() {
        // The shown position is capped at the list size. Example: with 10 items and currentIndex
        // 10 after the last answer, it shows "10/10", not "11/10".
        int progress = Math.min((currentIndex + 1), questionItems.size());
        progressCount.setText(progress + "/" + questionItems.size());

        float originWeight = ((LinearLayout.LayoutParams) progressLoadingBar.getLayoutParams()).weight;
        float newWeight;

        int correctAnswers = 0;
        int wrongAnswers = 0;

        for (QuestionItem questionItem : questionItems) {
            if (questionItem.isAnswered()) {
                if (questionItem.isCorrectAnswered()) {
                    correctAnswers++;
                } else {
                    wrongAnswers++;
                }
            }
        }

        positiveCountTextView.setText(correctAnswers + "");
        negativeCountTextView.setText(wrongAnswers + "");

        int questionAnswered = correctAnswers + wrongAnswers;

        // The bar weight is the share of correct answers among answered items. Example: 3 correct
        // and 1 wrong give 0.75; with nothing answered it sits at 0.5.
        if (questionAnswered == 0) {
            newWeight = 0.5f;
        } else {
            newWeight = correctAnswers * 1f / questionAnswered;
        }

        // Animates from the current weight to the new one over 300 ms, with a layout request on
        // each frame so the LinearLayout redistributes space.
        ValueAnimator animator = ValueAnimator.ofFloat(originWeight, newWeight);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            ((LinearLayout.LayoutParams) progressLoadingBar.getLayoutParams()).weight = (Float) animation.getAnimatedValue();
            progressLoadingBar.requestLayout();
        });
        animator.start();
    }

    private void updateButtonPanel() {
        if (finished) {

            buttonPanel.setVisibility(View.VISIBLE);

            // Right after finishing, both buttons stay disabled for two seconds while the restart
            // label counts down. Example: 1999 ms left shows "(2)" and 999 ms left shows "(1)".
            if (justFinished) {
                tryAgainButton.setEnabled(false);
                tryOthersButton.setEnabled(false);

                new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        try {

                            if (tryAgainButton != null) {
                                ((Button) tryAgainButton).setText(getString(R.string.restart) + " (" + (millisUntilFinished / 1000 + 1) + ")");
                            }
                        } catch (Exception ex) {

                        }
                    }

                    @Override
                    public void onFinish() {
                        try {
                            if (tryAgainButton != null) {
                                ((Button) tryAgainButton).setText(R.string.restart);
                            }
                            if (tryAgainButton != null) {
                                tryAgainButton.setEnabled(true);
                            }
                            if (tryOthersButton != null) {
                                tryOthersButton.setEnabled(true);
                            }
                        } catch (Exception ex) {

                        }
                    }
                }.start();

                // Cleared so that later calls, such as a restored view, do not restart the
                // countdown.
                justFinished = false;
            }
        } else {
            getCurrentQuestionItem();
        }
    }

    /**
     * Shows the card for index while the quiz is unfinished and the index is within the list;
     * otherwise it shows the result, sets both finish flags and asks for an interstitial ad.
     * Returns true only when a card was committed; a failed transaction logs the exception and
     * returns false.
     */
    private boolean openCard(int index, ANIMATION_TYPE animation_type) {
        boolean inProgress = true;
        Fragment fragment;
        if (index < questionItems.size() && !finished) {
            fragment = Questioncard.newInstance(questionItems.get(index).getId());
            justFinished = false;
        } else {
            fragment = QuizResult.newInstance(questionItems, currentIndex, false);
            finished = true;
            justFinished = true;

            //show interstitial ad
            onFinished();
            inProgress = false;
        }

        try {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            if (animation_type == ANIMATION_TYPE.FLIP_ANIMATION) {
                ft.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out);
            } else if (animation_type == ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT) {
                ft.setCustomAnimations(R.anim.flashcard_fragment_enter_from_right, R.anim.flashcard_fragment_exit_to_left);
            } else if (animation_type == ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN) {
                ft.setCustomAnimations(R.anim.flashcard_fragment_enter_from_right, R.anim.flashcard_fragment_exit_to_down);
            } else if (animation_type == ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_UP) {
                ft.setCustomAnimations(R.anim.flashcard_fragment_enter_from_right, R.anim.flashcard_fragment_exit_to_up);
            }

            // Both cards and the result use the same tag and replace whatever fragment is in the
            // container.
            ft.replace(frameLayout.getId(), fragment, "questioncard_fragment").commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return inProgress;
    }

    //speech engine interface

    @Override
    public void onInit(int status, String language) {
        // LANG_NOT_SUPPORTED is the only status that shows the not-supported message.
        if (status == TextToSpeech.LANG_NOT_SUPPORTED) {
            // The language code is compared with the part of the second locale before "-" (for
            // example "en-US" gives "en"); any other code is reported under the first language's
            // title.
            String lang = language.equals(Configuration.getSecondLanguageLocale(getActivity()).split("-")[0]) ? Configuration.getSecondLanguageTitle(getContext()) : Configuration.getFirstLanguageTitle(getContext());
            String message = getActivity().getResources().getString(R.string.activity_tts_not_supported_for_language, lang);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAvailable(boolean success, String language) {

    }

    public void stopSpeakEngine() {
        if (speechEngine != null && speechEngine.isSpeaking()) {
            speechEngine.stop();
        }
    }
    public void listen(String text, int index) {
        // Index 0 selects the first language, and any other index selects the second.
        SpeechEngine.Lang language = (index == 0) ? SpeechEngine.Lang.FIRST_LANG : SpeechEngine.Lang.SECOND_LANG;

        // Nothing is spoken without an engine (TTS off), when TTS is off for that language or when
        // the engine reports it unavailable.
        if (speechEngine == null) return;
        if ((language == SpeechEngine.Lang.FIRST_LANG && !Configuration.isTtsSupportFirstLang(getActivity())) || (language == SpeechEngine.Lang.FIRST_LANG && !speechEngine.isFirstLangAvailable(getContext()))) {
            return;
        } else if ((language == SpeechEngine.Lang.SECOND_LANG && !Configuration.isTtsSupportSecondLang(getActivity())) || (language == SpeechEngine.Lang.SECOND_LANG && !speechEngine.isSecondLangAvailable(getContext()))) {
            return;
        }

        // A new request stops any speech in progress first, so text made only of whitespace just
        // silences the engine.
        if (speechEngine != null) {
            if (speechEngine.isSpeaking()) {
                speechEngine.stop();
            }

            if (!text.trim().isEmpty()) {
                speechEngine.speak(language, text, getActivity());
            }
        }
    }

    @Override
    public void onSpeakingStart(String message) {

    }

    @Override
    public void onError(String message) {
        // Errors go to the same handler as normal completion.
        onCompleted(message);
    }

    @Override
    public void onCompleted(String message) {

    }

    @Override
    public void onError(String utteranceId, int code) {

    }

    @Override
    public void onStart(String utteranceId) {

    }

    @Override
    public void onDestroy() {
        // Stops speech so it does not continue after the quiz is destroyed.
        if (speechEngine != null) {
            speechEngine.stop();
        }
        super.onDestroy();
    }

    //interstitial ads
    private void onFinished() {
        // The ad is requested only when the host activity is a ComponentBox.
        if (getActivity() != null && getActivity() instanceof ComponentBox) {
            ((ComponentBox) getActivity()).showInterstitialAdImmediately();
        }
    }

    @Override
    public int getFragmentId() {
        return 0;
    }
}
