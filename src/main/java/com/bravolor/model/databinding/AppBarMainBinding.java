/*
 * Gives typed access to the views of app_bar_main: toolbar, tab strip, ViewPager2, banner frame,
 * two dialog frames and the nested description panel. bind checks the ids in field order and stops
 * at the first missing one. The description include is handed to DescriptionLayoutBinding.bind,
 * which checks its own ids in turn. ActivityMainBinding.bind calls this bind on its main_content
 * include, so a failure here surfaces while the activity is being bound.
 */
package com.bravolor.model.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.bravolor.model.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

/**
 * Binds app_bar_main: the main content with its toolbar, tabs, page pager, top banner, dialog layers
 * and the included description panel.
 */
public final class AppBarMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout adsLayout;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final DescriptionLayoutBinding descriptionLayout;

  @NonNull
  public final FrameLayout dialogFragmentLayout;

  @NonNull
  public final FrameLayout dialogInFrontFragmentLayout;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * This is the androidx.appcompat Toolbar, not android.widget.Toolbar, so it suits AppCompat
   * calls that expect that class.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * ViewPager2 from androidx, whose pages come from an adapter that this class never sets.
   */
  @NonNull
  public final ViewPager2 viewPager;

  private AppBarMainBinding(@NonNull CoordinatorLayout rootView, @NonNull FrameLayout adsLayout,
      @NonNull AppBarLayout appBar, @NonNull DescriptionLayoutBinding descriptionLayout,
      @NonNull FrameLayout dialogFragmentLayout, @NonNull FrameLayout dialogInFrontFragmentLayout,
      @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.adsLayout = adsLayout;
    this.appBar = appBar;
    this.descriptionLayout = descriptionLayout;
    this.dialogFragmentLayout = dialogFragmentLayout;
    this.dialogInFrontFragmentLayout = dialogInFrontFragmentLayout;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument inflate with no parent, so the root is left without container
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for LayoutParams. It must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.app_bar_main, parent, false);
    // A null parent with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarMainBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps in id the first view that was not found.
    int id;
    missingId: {
      id = R.id.ads_layout;
      FrameLayout adsLayout = ViewBindings.findChildViewById(rootView, id);
      if (adsLayout == null) {
        break missingId;
      }

      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      // The include's id replaces the id of description_layout's root, whose own views are then
      // bound from it.
      id = R.id.description_layout;
      View descriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLayout == null) {
        break missingId;
      }
      // Binding the include goes two levels down, because DescriptionLayoutBinding.bind in turn
      // binds description_area. A view missing at either depth throws with the id from that depth.
      DescriptionLayoutBinding binding_descriptionLayout =
          DescriptionLayoutBinding.bind(descriptionLayout);

      id = R.id.dialog_fragment_layout;
      FrameLayout dialogFragmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogFragmentLayout == null) {
        break missingId;
      }

      id = R.id.dialog_in_front_fragment_layout;
      FrameLayout dialogInFrontFragmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogInFrontFragmentLayout == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the top-level element of app_bar_main to be a CoordinatorLayout. Any
      // other root throws ClassCastException rather than the missing-view exception below.
      return new AppBarMainBinding((CoordinatorLayout) rootView, adsLayout, appBar,
          binding_descriptionLayout, dialogFragmentLayout, dialogInFrontFragmentLayout, tabLayout,
          toolbar, viewPager);
    }
    // id still holds the last id assigned, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
