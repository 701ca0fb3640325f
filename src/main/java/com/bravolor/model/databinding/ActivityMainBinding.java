/*
 * Holds typed references to the views of activity_main, built by inflating the layout or by
 * binding a root that is already inflated. inflate always inflates the layout detached and then
 * calls bind. bind looks up each required view by id, binds the included app_bar_main through
 * AppBarMainBinding.bind, and throws as soon as one view is absent. Because bind casts it, the
 * root must be a DrawerLayout.
 */
package com.bravolor.model.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravolor.model.R;
import com.google.android.material.navigation.NavigationView;

/**
 * Binds activity_main: the drawer root, the included main content, the bottom banner container and
 * the navigation drawer.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout adsLayout2;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final AppBarMainBinding mainContent;

  @NonNull
  public final NavigationView navView;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout adsLayout2,
      @NonNull DrawerLayout drawerLayout, @NonNull AppBarMainBinding mainContent,
      @NonNull NavigationView navView) {
    this.rootView = rootView;
    this.adsLayout2 = adsLayout2;
    this.drawerLayout = drawerLayout;
    this.mainContent = mainContent;
    this.navView = navView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no LayoutParams from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for LayoutParams. It must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // The inflater is always called with attach false, and the root is added here, so bind
    // receives this layout's root. Inflating with attach true would return the parent instead.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps in id the first view that was not found.
    int id;
    missingId: {
      id = R.id.ads_layout2;
      FrameLayout adsLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (adsLayout2 == null) {
        break missingId;
      }

      // drawerLayout is the root itself, so both fields hold the same object.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // The include's id replaces the id of app_bar_main's root, whose own views are then bound
      // from it.
      id = R.id.main_content;
      View mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }
      // A view missing inside app_bar_main makes AppBarMainBinding.bind throw with that inner id,
      // before nav_view is ever checked.
      AppBarMainBinding binding_mainContent = AppBarMainBinding.bind(mainContent);

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      // Lookups run in the order ads_layout2, main_content, nav_view, and only the first absent id
      // is reported. A root that is not a DrawerLayout throws ClassCastException at the earlier
      // cast instead.
      return new ActivityMainBinding((DrawerLayout) rootView, adsLayout2, drawerLayout,
          binding_mainContent, navView);
    }
    // getResourceName turns the int id into the full package:type/entry name that ends the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
