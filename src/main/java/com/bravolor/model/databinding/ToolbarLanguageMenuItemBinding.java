/*
 * Holds a toolbar_language_menu_item tree: a LinearLayout root with an ImageView, langDirection,
 * and two TextViews, toolbarLangType1Short and toolbarLangType2Short. inflate creates the tree and
 * passes it to bind, which finds the three children in order and fails with the resource name of
 * the first one that is absent.
 */
package com.bravolor.model.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravolor.model.R;

public final class ToolbarLanguageMenuItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView langDirection;

  @NonNull
  public final TextView toolbarLangType1Short;

  @NonNull
  public final TextView toolbarLangType2Short;

  private ToolbarLanguageMenuItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView langDirection, @NonNull TextView toolbarLangType1Short,
      @NonNull TextView toolbarLangType2Short) {
    this.rootView = rootView;
    this.langDirection = langDirection;
    this.toolbarLangType1Short = toolbarLangType1Short;
    this.toolbarLangType2Short = toolbarLangType2Short;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarLanguageMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarLanguageMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the call return the LinearLayout root; the separate addView
    // attaches it only when attachToParent is set, and then parent must not be null.
    View root = inflater.inflate(R.layout.toolbar_language_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in the order langDirection, then toolbar_lang_type_1_short, then
   * toolbar_lang_type_2_short; for example, with only the last one missing, the first two lookups
   * succeed and the message names toolbar_lang_type_2_short.
   */
  @NonNull
  public static ToolbarLanguageMenuItemBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps in id the first view that was not found.
    int id;
    missingId: {
      id = R.id.lang_direction;
      ImageView langDirection = ViewBindings.findChildViewById(rootView, id);
      if (langDirection == null) {
        break missingId;
      }

      id = R.id.toolbar_lang_type_1_short;
      TextView toolbarLangType1Short = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLangType1Short == null) {
        break missingId;
      }

      id = R.id.toolbar_lang_type_2_short;
      TextView toolbarLangType2Short = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLangType2Short == null) {
        break missingId;
      }

      // The root cast comes after all three lookups, so a wrong root type shows up as a
      // ClassCastException, not a missing-view error.
      return new ToolbarLanguageMenuItemBinding((LinearLayout) rootView, langDirection,
          toolbarLangType1Short, toolbarLangType2Short);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
