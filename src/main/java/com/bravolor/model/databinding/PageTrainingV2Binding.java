/*
 * Binds page_training_v2, a LinearLayout root with three LinearLayout children: flashcard_view,
 * listening_view and quiz_view. bind fetches them in that order and builds the instance only when
 * all three exist. Otherwise it throws NullPointerException naming the first absent id.
 */
package com.bravolor.model.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravolor.model.R;

/**
 * Binds page_training_v2: the flashcard, listening and quiz entries of the training page.
 */
public final class PageTrainingV2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The three entries are typed only as LinearLayout, and any content or click handling is left to
   * the caller.
   */
  @NonNull
  public final LinearLayout flashcardView;

  @NonNull
  public final LinearLayout listeningView;

  @NonNull
  public final LinearLayout quizView;

  /**
   * Private, so every instance comes from bind with all three children found.
   */
  private PageTrainingV2Binding(@NonNull LinearLayout rootView, @NonNull LinearLayout flashcardView, @NonNull LinearLayout listeningView, @NonNull LinearLayout quizView) {
    this.rootView = rootView;
    this.flashcardView = flashcardView;
    this.listeningView = listeningView;
    this.quizView = quizView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageTrainingV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageTrainingV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind receives this layout's root. The parent, if any, only
    // supplies LayoutParams.
    View root = inflater.inflate(R.layout.page_training_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageTrainingV2Binding bind(@NonNull View rootView) {
    // id keeps the last id tried, which the code after the block reports.
    int id;
    missingId: {
      id = R.id.flashcard_view;
      LinearLayout flashcardView = ViewBindings.findChildViewById(rootView, id);
      if (flashcardView == null) {
        break missingId;
      }

      id = R.id.listening_view;
      LinearLayout listeningView = ViewBindings.findChildViewById(rootView, id);
      if (listeningView == null) {
        break missingId;
      }

      id = R.id.quiz_view;
      LinearLayout quizView = ViewBindings.findChildViewById(rootView, id);
      if (quizView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here.
      return new PageTrainingV2Binding((LinearLayout) rootView, flashcardView, listeningView, quizView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
