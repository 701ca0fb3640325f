/*
 * add_widget is looked up before notification_panel, so when both are missing the error names
 * add_widget.
 */
package com.bravolor.model.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravolor.model.R;

/**
 * Binds page_widget: a LinearLayout root with the notification_panel TextView and the add_widget
 * Button.
 */
public final class PageWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is a plain android.widget.Button, and this class attaches no listener to it.
   */
  @NonNull
  public final Button addWidget;

  @NonNull
  public final TextView notificationPanel;

  private PageWidgetBinding(@NonNull LinearLayout rootView, @NonNull Button addWidget,
      @NonNull TextView notificationPanel) {
    this.rootView = rootView;
    this.addWidget = addWidget;
    this.notificationPanel = notificationPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind receives this layout's root. A null parent with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.page_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageWidgetBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it names the view that was not found.
    int id;
    missingId: {
      id = R.id.add_widget;
      Button addWidget = ViewBindings.findChildViewById(rootView, id);
      if (addWidget == null) {
        break missingId;
      }

      id = R.id.notification_panel;
      TextView notificationPanel = ViewBindings.findChildViewById(rootView, id);
      if (notificationPanel == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root, and any other root throws ClassCastException.
      return new PageWidgetBinding((LinearLayout) rootView, addWidget, notificationPanel);
    }
    // getResourceName gives the full package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
