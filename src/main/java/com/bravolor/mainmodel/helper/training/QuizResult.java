/*
 * Scores a finished quiz from the QuestionItems passed in the arguments. onCreateView counts the
 * answered-correct and answered-wrong items and takes the unanswered ones as the rest. It then
 * fills the percentage and the summary text.
 */
package com.bravolor.mainmodel.helper.training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravolor.model.R;

import java.util.ArrayList;

/**
 * The end of a quiz: the share of correct answers among the questions and the counts of correct,
 * wrong and unanswered ones, counted from the items (the index where the quiz stopped adds
 * nothing to them). With animate set, the score fades in.
 */
public class QuizResult extends Fragment {

    public static Fragment newInstance(ArrayList<QuestionItem> questionItems, int currentIndex, boolean animate) {
        QuizResult result = new QuizResult();
        Bundle args = new Bundle();
        args.putParcelableArrayList("question_items", questionItems);
        args.putBoolean("animate", animate);
        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quiz_result, container, false);
        ArrayList<QuestionItem> items = requireArguments().getParcelableArrayList("question_items");
        int correct = 0;
        int wrong = 0;
        if (items != null) {
            for (QuestionItem item : items) {
                if (item.isAnswered()) {
                    if (item.isCorrectAnswered()) correct++;
                    else wrong++;
                }
            }
        }
        // A null list counts as zero questions, so all three counts come out 0.
        int total = items == null ? 0 : items.size();
        TextView score = view.findViewById(R.id.result_score);
        // Integer division truncates: 2 correct out of 3 gives 200 / 3 = 66%. With no questions
        // the score is 0% instead of a division by zero.
        score.setText((total == 0 ? 0 : correct * 100 / total) + "%");
        ((TextView) view.findViewById(R.id.result_summary)).setText(getString(R.string.quiz_result_summary, correct, wrong, total - correct - wrong));
        if (requireArguments().getBoolean("animate")) {
            // Alpha is set to 0 first so the fade starts from invisible; animate() runs without an
            // explicit start call.
            score.setAlpha(0f);
            score.animate().alpha(1f).setDuration(500);
        }
        return view;
    }
}
