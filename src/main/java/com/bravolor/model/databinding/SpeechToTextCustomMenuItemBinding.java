/*
 * Holds a speech_to_text_custom_menu_item tree whose root is a single TextView, so there are no
 * children to look up; inflate builds the view and passes it to bind, which checks it for null and
 * casts it.
 */
package com.bravolor.model.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravolor.model.R;

public final class SpeechToTextCustomMenuItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private SpeechToTextCustomMenuItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpeechToTextCustomMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpeechToTextCustomMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.speech_to_text_custom_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpeechToTextCustomMenuItemBinding bind(@NonNull View rootView) {
    // The NonNull annotation does not stop a null at run time, so a null root fails here with the
    // message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws a ClassCastException when the given view is not a TextView.
    return new SpeechToTextCustomMenuItemBinding((TextView) rootView);
  }
}
