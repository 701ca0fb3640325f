/*
 * Builds a four-choice question for one word and reports the pick to the QuizPlayer that hosts
 * this card as a child fragment. onCreate loads the word, collects its meaning and up to three
 * wrong ones, and shuffles them. onCreateView binds the choices to the answer buttons, and answer
 * and showAnswered colour them, lock them and hand the result to the player. The player's current
 * QuestionItem is the shared state that lets a recreated view show an answered question again.
 */
package com.bravolor.mainmodel.helper.training;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.screen.training.quiz.QuizPlayer;
import com.bravolor.model.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A quiz question inside QuizPlayer: a word and the meanings of it and of up to three words that
 * look like it, in random order. The pick goes to the player.
 */
public class Questioncard extends Fragment {
    private static final int[] ANSWER_IDS = {R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4};

    /** A meaning offered as an answer, and whether it is the asked word's own. */
    public static class QuestionVariant {
        public final String text;
        public final boolean correct;

        public QuestionVariant(String text, boolean correct) {
            this.text = text;
            this.correct = correct;
        }
    }

    private DictItem item;
    private final List<QuestionVariant> variants = new ArrayList<>();
    private final List<TextView> buttons = new ArrayList<>();
    private View nextButton;

    public static Fragment newInstance(int itemId) {
        Questioncard card = new Questioncard();
        Bundle args = new Bundle();
        args.putInt("item_id", itemId);
        card.setArguments(args);
        return card;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseHelper db = DatabaseHelper.newInstance(getContext(), null);
        int id = requireArguments().getInt("item_id");
        item = db.getItem(id, false, false);
        // With no such word, variants stays empty, and onCreateView then shows only the next
        // button.
        if (item == null) return;
        variants.add(new QuestionVariant(meaning(item), true));
        for (DictItem similar : db.findSimilarItems(id)) {
            // The check comes before the add, so with the right meaning already counted at most
            // three similar words join and any further ones are ignored.
            if (variants.size() == ANSWER_IDS.length) break;
            variants.add(new QuestionVariant(meaning(similar), false));
        }
        // The choices are shuffled once per fragment instance, so their order stays fixed while
        // this fragment lives.
        Collections.shuffle(variants);
    }

    /** The first line of the entry as plain text. */
    private String meaning(DictItem dictItem) {
        // For example, a body of <p>to move</p><p>a race</p> becomes to move, a blank line, then a
        // race, and the first non-blank line, to move, is returned. A body with no text gives an
        // empty string.
        for (String line : Html.fromHtml(dictItem.getBody(getContext())).toString().split("\n")) {
            if (!line.trim().isEmpty()) return line.trim();
        }
        return "";
    }

    private QuizPlayer quiz() {
        // The cast holds only when this card is a child fragment of QuizPlayer; any other parent
        // throws ClassCastException.
        return (QuizPlayer) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.question_card, container, false);
        nextButton = view.findViewById(R.id.question_next);
        nextButton.setOnClickListener(v -> quiz().goToNextQuestion());
        if (item == null) return view;

        ((TextView) view.findViewById(R.id.question_title)).setText(item.title);
        view.findViewById(R.id.question_listen).setOnClickListener(v -> quiz().listen(item.title, item.lang));
        for (int i = 0; i < ANSWER_IDS.length; i++) {
            TextView button = view.findViewById(ANSWER_IDS[i]);
            buttons.add(button);
            // Buttons past the number of variants are hidden; for example, with only one similar
            // word, just two of the four buttons show.
            if (i < variants.size()) {
                button.setText(variants.get(i).text);
                // i is copied because the lambda needs a value that does not change.
                int index = i;
                button.setOnClickListener(v -> answer(index));
            } else {
                button.setVisibility(View.GONE);
            }
        }

        // A question answered before a restore stays answered.
        QuestionItem current = quiz().getCurrentQuestionItem();
        if (current != null && current.isAnswered()) {
            showAnswered();
        }
        return view;
    }

    private void answer(int index) {
        quiz().stopSpeakEngine();
        // Only a wrong pick is coloured here; showAnswered then colours the right one, so both
        // stay visible.
        if (!variants.get(index).correct) {
            buttons.get(index).setBackgroundColor(Color.parseColor("#EF9A9A"));
        }
        showAnswered();
        // The player is told only after the buttons are disabled, so a second tap cannot answer
        // again.
        quiz().onQuestionAnswered(variants.get(index).correct);
    }

    /** Marks the right meaning, locks the answers and offers the next question. */
    private void showAnswered() {
        // The loop covers only the variants, so hidden buttons are left alone. After a restore
        // only the right meaning is marked, because which wrong choice was picked is not kept.
        for (int i = 0; i < variants.size(); i++) {
            buttons.get(i).setEnabled(false);
            if (variants.get(i).correct) {
                buttons.get(i).setBackgroundColor(Color.parseColor("#A5D6A7"));
            }
        }
        // With auto-next on, the next button stays hidden and moving on is left to the player.
        if (!quiz().isAutoNextQuestionEnabled()) {
            nextButton.setVisibility(View.VISIBLE);
        }
    }
}
