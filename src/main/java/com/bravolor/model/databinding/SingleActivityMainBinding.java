/*
 * Wraps one inflated single_activity_main tree and holds typed references to its two ad
 * containers, favorites count and image, frame container, and the like, next, previous and share
 * images. Callers either call inflate, which builds the views and then calls bind, or pass an
 * existing tree to bind directly. bind looks up each child by id in a fixed order and builds the
 * holder only when every lookup succeeds; otherwise it throws a NullPointerException naming the
 * first id that failed. The root must be a LinearLayout, and it serves both as the root and as
 * drawerLayout.
 */
package com.bravolor.model.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravolor.model.R;

public final class SingleActivityMainBinding implements ViewBinding {
  /**
   * The top view of the tree, returned by getRoot; it is the same object that bind stores in
   * drawerLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout adLayout;

  @NonNull
  public final LinearLayout adLayoutTop;

  @NonNull
  public final LinearLayout drawerLayout;

  @NonNull
  public final TextView favoriteCount;

  @NonNull
  public final ImageView favoriteImage;

  @NonNull
  public final LinearLayout favorites;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView like;

  @NonNull
  public final ImageView next;

  @NonNull
  public final ImageView previous;

  @NonNull
  public final ImageView share;

  /**
   * Private, so instances come only from bind, after every view has been found and given its type.
   */
  private SingleActivityMainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout adLayout,
      @NonNull LinearLayout adLayoutTop, @NonNull LinearLayout drawerLayout,
      @NonNull TextView favoriteCount, @NonNull ImageView favoriteImage,
      @NonNull LinearLayout favorites, @NonNull FrameLayout frameLayout, @NonNull ImageView like,
      @NonNull ImageView next, @NonNull ImageView previous, @NonNull ImageView share) {
    this.rootView = rootView;
    this.adLayout = adLayout;
    this.adLayoutTop = adLayoutTop;
    this.drawerLayout = drawerLayout;
    this.favoriteCount = favoriteCount;
    this.favoriteImage = favoriteImage;
    this.favorites = favorites;
    this.frameLayout = frameLayout;
    this.like = like;
    this.next = next;
    this.previous = previous;
    this.share = share;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container until the caller
   * adds it somewhere.
   */
  @NonNull
  public static SingleActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root rather than parent;
    // attaching is done by hand below, so bind still receives that root.
    View root = inflater.inflate(R.layout.single_activity_main, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Nothing is cached, so each call searches the given tree again and returns a new holder.
   */
  @NonNull
  public static SingleActivityMainBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps in id the first view that was not found.
    int id;
    missingId: {
      id = R.id.ad_layout;
      LinearLayout adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.ad_layout_top;
      LinearLayout adLayoutTop = ViewBindings.findChildViewById(rootView, id);
      if (adLayoutTop == null) {
        break missingId;
      }

      // The root is not looked up; it is cast directly and doubles as drawerLayout, so a root that
      // is not a LinearLayout raises a ClassCastException here.
      LinearLayout drawerLayout = (LinearLayout) rootView;

      id = R.id.favorite_count;
      TextView favoriteCount = ViewBindings.findChildViewById(rootView, id);
      if (favoriteCount == null) {
        break missingId;
      }

      id = R.id.favorite_image;
      ImageView favoriteImage = ViewBindings.findChildViewById(rootView, id);
      if (favoriteImage == null) {
        break missingId;
      }

      id = R.id.favorites;
      LinearLayout favorites = ViewBindings.findChildViewById(rootView, id);
      if (favorites == null) {
        break missingId;
      }

      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.like;
      ImageView like = ViewBindings.findChildViewById(rootView, id);
      if (like == null) {
        break missingId;
      }

      id = R.id.next;
      ImageView next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.previous;
      ImageView previous = ViewBindings.findChildViewById(rootView, id);
      if (previous == null) {
        break missingId;
      }

      id = R.id.share;
      ImageView share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      return new SingleActivityMainBinding((LinearLayout) rootView, adLayout, adLayoutTop,
          drawerLayout, favoriteCount, favoriteImage, favorites, frameLayout, like, next, previous,
          share);
    }
    // getResourceName gives the package:type/entry form, for example com.bravolor.model:id/share
    // when only share is missing, so the message points at the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
