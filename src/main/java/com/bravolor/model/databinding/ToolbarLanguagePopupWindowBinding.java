/*
 * Holds a toolbar_language_popup_window tree with three numbered sets of views: for each number
 * from 1 to 3, a CheckBox, two TextViews and a LinearLayout. inflate builds the tree and calls
 * bind, which looks up all twelve children in a fixed order: the checkboxes first, then the six
 * TextViews, then the layouts. The first missing id ends the search and is reported by resource
 * name in a NullPointerException, so later ids go unchecked.
 */
package com.bravolor.model.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravolor.model.R;

public final class ToolbarLanguagePopupWindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox langCheckbox1;

  @NonNull
  public final CheckBox langCheckbox2;

  @NonNull
  public final CheckBox langCheckbox3;

  /**
   * Bound from language_1_1; the other five TextViews follow the same pattern, with the id
   * language_X_Y becoming the field languageXY.
   */
  @NonNull
  public final TextView language11;

  @NonNull
  public final TextView language12;

  @NonNull
  public final TextView language21;

  @NonNull
  public final TextView language22;

  @NonNull
  public final TextView language31;

  @NonNull
  public final TextView language32;

  /**
   * Bound from toolbar_lang_layout_1; layouts 2 and 3 map the same way.
   */
  @NonNull
  public final LinearLayout toolbarLangLayout1;

  @NonNull
  public final LinearLayout toolbarLangLayout2;

  @NonNull
  public final LinearLayout toolbarLangLayout3;

  /**
   * Private; bind is the only caller, and it passes all twelve children already checked for null.
   */
  private ToolbarLanguagePopupWindowBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox langCheckbox1, @NonNull CheckBox langCheckbox2,
      @NonNull CheckBox langCheckbox3, @NonNull TextView language11, @NonNull TextView language12,
      @NonNull TextView language21, @NonNull TextView language22, @NonNull TextView language31,
      @NonNull TextView language32, @NonNull LinearLayout toolbarLangLayout1,
      @NonNull LinearLayout toolbarLangLayout2, @NonNull LinearLayout toolbarLangLayout3) {
    this.rootView = rootView;
    this.langCheckbox1 = langCheckbox1;
    this.langCheckbox2 = langCheckbox2;
    this.langCheckbox3 = langCheckbox3;
    this.language11 = language11;
    this.language12 = language12;
    this.language21 = language21;
    this.language22 = language22;
    this.language31 = language31;
    this.language32 = language32;
    this.toolbarLangLayout1 = toolbarLangLayout1;
    this.toolbarLangLayout2 = toolbarLangLayout2;
    this.toolbarLangLayout3 = toolbarLangLayout3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarLanguagePopupWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarLanguagePopupWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the LinearLayout root rather than parent; when
    // attachToParent is true the root is added right after, and parent must then be non-null.
    View root = inflater.inflate(R.layout.toolbar_language_popup_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches under the root; for example, a tree missing both language_3_1 and
   * toolbar_lang_layout_2 fails with language_3_1, because the TextViews are checked before the
   * layouts.
   */
  @NonNull
  public static ToolbarLanguagePopupWindowBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps in id the first view that was not found.
    int id;
    missingId: {
      id = R.id.lang_checkbox_1;
      CheckBox langCheckbox1 = ViewBindings.findChildViewById(rootView, id);
      if (langCheckbox1 == null) {
        break missingId;
      }

      id = R.id.lang_checkbox_2;
      CheckBox langCheckbox2 = ViewBindings.findChildViewById(rootView, id);
      if (langCheckbox2 == null) {
        break missingId;
      }

      id = R.id.lang_checkbox_3;
      CheckBox langCheckbox3 = ViewBindings.findChildViewById(rootView, id);
      if (langCheckbox3 == null) {
        break missingId;
      }

      // The TextView lookups run in the order 1_1, 1_2, 2_1, 2_2, 3_1, 3_2, after all three
      // checkboxes.
      id = R.id.language_1_1;
      TextView language11 = ViewBindings.findChildViewById(rootView, id);
      if (language11 == null) {
        break missingId;
      }

      id = R.id.language_1_2;
      TextView language12 = ViewBindings.findChildViewById(rootView, id);
      if (language12 == null) {
        break missingId;
      }

      id = R.id.language_2_1;
      TextView language21 = ViewBindings.findChildViewById(rootView, id);
      if (language21 == null) {
        break missingId;
      }

      id = R.id.language_2_2;
      TextView language22 = ViewBindings.findChildViewById(rootView, id);
      if (language22 == null) {
        break missingId;
      }

      id = R.id.language_3_1;
      TextView language31 = ViewBindings.findChildViewById(rootView, id);
      if (language31 == null) {
        break missingId;
      }

      id = R.id.language_3_2;
      TextView language32 = ViewBindings.findChildViewById(rootView, id);
      if (language32 == null) {
        break missingId;
      }

      id = R.id.toolbar_lang_layout_1;
      LinearLayout toolbarLangLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLangLayout1 == null) {
        break missingId;
      }

      id = R.id.toolbar_lang_layout_2;
      LinearLayout toolbarLangLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLangLayout2 == null) {
        break missingId;
      }

      id = R.id.toolbar_lang_layout_3;
      LinearLayout toolbarLangLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLangLayout3 == null) {
        break missingId;
      }

      // Every child is present here; the root is cast last, so a root that is not a LinearLayout
      // throws a ClassCastException instead of the missing-view error.
      return new ToolbarLanguagePopupWindowBinding((LinearLayout) rootView, langCheckbox1,
          langCheckbox2, langCheckbox3, language11, language12, language21, language22, language31,
          language32, toolbarLangLayout1, toolbarLangLayout2, toolbarLangLayout3);
    }
    // The message names just one view, so once that id is present, another call can still fail on
    // a later missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
