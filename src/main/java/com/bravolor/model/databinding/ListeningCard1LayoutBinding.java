/*
 * Holds typed references to the views of listening_card1_layout: the AudioWaveView, the
 * tapToPlayAgain text and five TextViews from variant1 to variant5. inflate inflates the layout
 * detached, optionally attaches it, and always passes the layout's own root to bind. bind looks up
 * the seven ids in order and throws NullPointerException naming the first missing one.
 */
package com.bravolor.model.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravolor.mainmodel.components.AudioWaveView;

import com.bravolor.model.R;

/**
 * Binds listening_card1_layout: the audio wave, the replay hint and the five spellings variant1..variant5.
 */
public final class ListeningCard1LayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AudioWaveView audioWave;

  @NonNull
  public final TextView tapToPlayAgain;

  /**
   * The five variant fields are separate views that nothing here groups together, so code that
   * handles them as a set must name all five.
   */
  @NonNull
  public final TextView variant1;

  @NonNull
  public final TextView variant2;

  @NonNull
  public final TextView variant3;

  @NonNull
  public final TextView variant4;

  @NonNull
  public final TextView variant5;

  /**
   * Private, so instances come only from bind, after every field has passed its null check.
   */
  private ListeningCard1LayoutBinding(@NonNull LinearLayout rootView, @NonNull AudioWaveView audioWave, @NonNull TextView tapToPlayAgain, @NonNull TextView variant1, @NonNull TextView variant2, @NonNull TextView variant3, @NonNull TextView variant4, @NonNull TextView variant5) {
    this.rootView = rootView;
    this.audioWave = audioWave;
    this.tapToPlayAgain = tapToPlayAgain;
    this.variant1 = variant1;
    this.variant2 = variant2;
    this.variant3 = variant3;
    this.variant4 = variant4;
    this.variant5 = variant5;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListeningCard1LayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListeningCard1LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the root afterwards means bind always receives this layout's root.
    // Inflating with attach true would return the parent. A parent that is given still supplies
    // LayoutParams.
    View root = inflater.inflate(R.layout.listening_card1_layout, parent, false);
    // A null parent with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListeningCard1LayoutBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so on leaving the labeled block it holds the id that was not
    // found.
    int id;
    missingId: {
      id = R.id.audio_wave;
      AudioWaveView audioWave = ViewBindings.findChildViewById(rootView, id);
      if (audioWave == null) {
        break missingId;
      }

      id = R.id.tap_to_play_again;
      TextView tapToPlayAgain = ViewBindings.findChildViewById(rootView, id);
      if (tapToPlayAgain == null) {
        break missingId;
      }

      // variant1 to variant5 are checked in numeric order, so when several are absent only the
      // lowest-numbered one is reported.
      id = R.id.variant1;
      TextView variant1 = ViewBindings.findChildViewById(rootView, id);
      if (variant1 == null) {
        break missingId;
      }

      id = R.id.variant2;
      TextView variant2 = ViewBindings.findChildViewById(rootView, id);
      if (variant2 == null) {
        break missingId;
      }

      id = R.id.variant3;
      TextView variant3 = ViewBindings.findChildViewById(rootView, id);
      if (variant3 == null) {
        break missingId;
      }

      id = R.id.variant4;
      TextView variant4 = ViewBindings.findChildViewById(rootView, id);
      if (variant4 == null) {
        break missingId;
      }

      id = R.id.variant5;
      TextView variant5 = ViewBindings.findChildViewById(rootView, id);
      if (variant5 == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root. A different root throws ClassCastException rather
      // than the missing-view exception.
      return new ListeningCard1LayoutBinding((LinearLayout) rootView, audioWave, tapToPlayAgain, variant1, variant2, variant3, variant4, variant5);
    }
    // getResourceName turns the int id into the full package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
