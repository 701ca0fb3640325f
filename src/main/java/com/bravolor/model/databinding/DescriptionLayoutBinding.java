/*
 * Binds description_layout, whose SlidingLinearLayout root holds the description_area include and
 * a WeightedFrameLayout spacer. bind first finds the include by its id and passes it to
 * DescriptionAreaBinding.bind, then finds description_space. AppBarMainBinding.bind reaches this
 * class the same way, through its own include.
 */
package com.bravolor.model.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravolor.mainmodel.components.SlidingLinearLayout;
import com.bravolor.mainmodel.components.WeightedFrameLayout;
import com.bravolor.model.R;

/**
 * Binds description_layout: the sliding description panel, with the included description area and
 * the space above it.
 */
public final class DescriptionLayoutBinding implements ViewBinding {
  /**
   * getRoot returns it typed as SlidingLinearLayout, so callers reach that class's own methods
   * without a cast.
   */
  @NonNull
  private final SlidingLinearLayout rootView;

  @NonNull
  public final DescriptionAreaBinding descriptionArea;

  @NonNull
  public final WeightedFrameLayout descriptionSpace;

  private DescriptionLayoutBinding(@NonNull SlidingLinearLayout rootView,
      @NonNull DescriptionAreaBinding descriptionArea,
      @NonNull WeightedFrameLayout descriptionSpace) {
    this.rootView = rootView;
    this.descriptionArea = descriptionArea;
    this.descriptionSpace = descriptionSpace;
  }

  @Override
  @NonNull
  public SlidingLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DescriptionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument inflate with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DescriptionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for LayoutParams. It must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.description_layout, parent, false);
    // Attaching after inflation keeps bind working on this layout's root and not on parent. A null
    // parent with attachToParent true throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DescriptionLayoutBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps in id the first view that was not found.
    int id;
    missingId: {
      // The include's id replaces the id of description_area's root, whose own views are then
      // bound from it.
      id = R.id.description_area;
      View descriptionArea = ViewBindings.findChildViewById(rootView, id);
      if (descriptionArea == null) {
        break missingId;
      }
      // If description_frame_layout is missing inside the include, DescriptionAreaBinding.bind
      // throws first, so description_space is not checked in that case.
      DescriptionAreaBinding binding_descriptionArea = DescriptionAreaBinding.bind(descriptionArea);

      id = R.id.description_space;
      WeightedFrameLayout descriptionSpace = ViewBindings.findChildViewById(rootView, id);
      if (descriptionSpace == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a SlidingLinearLayout.
      return new DescriptionLayoutBinding((SlidingLinearLayout) rootView, binding_descriptionArea,
          descriptionSpace);
    }
    // Names description_area or description_space, whichever lookup in this method failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
