/*
 * Holds a toolbar_bookmark_spinner_dropdown_item tree whose root is a single TextView. bind has no
 * children to search; it exposes the root twice, through getRoot and as text1, so both refer to
 * the same view.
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

public final class ToolbarBookmarkSpinnerDropdownItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private ToolbarBookmarkSpinnerDropdownItemBinding(@NonNull TextView rootView,
      @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBookmarkSpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBookmarkSpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.toolbar_bookmark_spinner_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBookmarkSpinnerDropdownItemBinding bind(@NonNull View rootView) {
    // A null root is refused with a NullPointerException whose message is rootView, even though
    // the parameter is marked NonNull.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // text1 is the root itself, so setting text on text1 changes the view that getRoot returns; a
    // root that is not a TextView fails here with a ClassCastException.
    TextView text1 = (TextView) rootView;
    return new ToolbarBookmarkSpinnerDropdownItemBinding((TextView) rootView, text1);
  }
}
