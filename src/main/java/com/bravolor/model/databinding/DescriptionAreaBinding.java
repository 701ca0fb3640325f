/*
 * Binds the one required child of description_area, description_frame_layout, and exposes the
 * layout's root as a WeightedFrameLayout. It is bound on its own through inflate, or by
 * DescriptionLayoutBinding.bind on the include found there, whose root then carries the include's
 * id.
 */
package com.bravolor.model.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravolor.mainmodel.components.WeightedFrameLayout;
import com.bravolor.model.R;

/**
 * Binds description_area: the weighted lower part of the description panel and the frame that holds
 * the description fragment.
 */
public final class DescriptionAreaBinding implements ViewBinding {
  @NonNull
  private final WeightedFrameLayout rootView;

  @NonNull
  public final FrameLayout descriptionFrameLayout;

  private DescriptionAreaBinding(@NonNull WeightedFrameLayout rootView,
      @NonNull FrameLayout descriptionFrameLayout) {
    this.rootView = rootView;
    this.descriptionFrameLayout = descriptionFrameLayout;
  }

  @Override
  @NonNull
  public WeightedFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DescriptionAreaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no LayoutParams from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DescriptionAreaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for LayoutParams. It must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.description_area, parent, false);
    // The inflater never attaches, so bind sees this layout's own root. A null parent with
    // attachToParent true throws here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DescriptionAreaBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps in id the first view that was not found.
    int id;
    missingId: {
      id = R.id.description_frame_layout;
      FrameLayout descriptionFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionFrameLayout == null) {
        break missingId;
      }

      // The cast needs a WeightedFrameLayout root. A root of another type throws
      // ClassCastException.
      return new DescriptionAreaBinding((WeightedFrameLayout) rootView, descriptionFrameLayout);
    }
    // With a single lookup, any message thrown here always names description_frame_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
