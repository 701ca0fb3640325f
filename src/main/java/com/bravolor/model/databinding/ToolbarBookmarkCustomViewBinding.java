/*
 * Holds a toolbar_bookmark_custom_view tree: a LinearLayout root that contains an ImageView and a
 * Spinner. inflate builds the tree and hands it to bind, which requires both children and reports
 * the first missing one by its resource name.
 */
package com.bravolor.model.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravolor.model.R;

public final class ToolbarBookmarkCustomViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bookmarkToolbarDownIcon;

  @NonNull
  public final Spinner bookmarkToolbarSpinner;

  private ToolbarBookmarkCustomViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView bookmarkToolbarDownIcon, @NonNull Spinner bookmarkToolbarSpinner) {
    this.rootView = rootView;
    this.bookmarkToolbarDownIcon = bookmarkToolbarDownIcon;
    this.bookmarkToolbarSpinner = bookmarkToolbarSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBookmarkCustomViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBookmarkCustomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the LinearLayout itself; it is added to parent
    // afterwards only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.toolbar_bookmark_custom_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBookmarkCustomViewBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps in id the first view that was not found.
    int id;
    missingId: {
      // The icon is checked before the spinner, so if both are absent the error names
      // bookmark_toolbar_down_icon.
      id = R.id.bookmark_toolbar_down_icon;
      ImageView bookmarkToolbarDownIcon = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkToolbarDownIcon == null) {
        break missingId;
      }

      id = R.id.bookmark_toolbar_spinner;
      Spinner bookmarkToolbarSpinner = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkToolbarSpinner == null) {
        break missingId;
      }

      // Both children are non-null here; the root cast can still throw if the root is not a
      // LinearLayout.
      return new ToolbarBookmarkCustomViewBinding((LinearLayout) rootView, bookmarkToolbarDownIcon,
          bookmarkToolbarSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
