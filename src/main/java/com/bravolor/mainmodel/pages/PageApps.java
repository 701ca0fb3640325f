/*
 * Builds the apps page from AdController's stored app objects. update turns each AppObject into an
 * AppItem for the adapter and keeps the AppObject in appObjects at the same index, so a tapped row
 * maps back to its feed entry. update runs when the view is created and again after each finished
 * AdController update, as long as an adapter exists.
 */
package com.bravolor.mainmodel.pages;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.appads.AdController;
import com.bravolor.mainmodel.appads.AppItem;
import com.bravolor.mainmodel.helper.AppsAdapter;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.mainmodel.helper.admanagment.AppObject;
import com.bravolor.model.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The maker's other apps (page id 7): the apps of AdController's stored feed in its order, each
 * with icon, title, description and an install button that opens the app's store page. The list
 * is read again when a feed update finishes.
 */
public class PageApps extends FragmentConnection implements AppsAdapter.Listener {
    /**
     * The row data shown by the adapter; appObjects holds the matching feed entry at each index.
     */
    private final List<AppItem> appItems = new ArrayList<>();
    /** The feed entry of each row, at the row's position. */
    private final List<AppObject> appObjects = new ArrayList<>();
    /**
     * Null until onCreateView, so onFinishAdControllerUpdate skips updates that arrive before the
     * view exists.
     */
    private AppsAdapter adapter;
    private View emptyText;

    @Override
    public int getFragmentId() {
        return Configuration.APPS_PAGE_ID;
    }

    @Override
    public String getTitle() {
        return getString(R.string.nav_apps_title);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_apps, container, false);
        emptyText = view.findViewById(R.id.page_empty_text);
        RecyclerView list = view.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AppsAdapter(getContext(), appItems);
        adapter.setListener(this);
        list.setAdapter(adapter);
        update();
        return view;
    }

    @Override
    public void onFinishAdControllerUpdate(AdController.ProcessResult result) {
        if (adapter != null) update();
    }

    /** Fills the rows from the stored feed, texts in the device language. */
    private void update() {
        // Titles, descriptions and icon paths are picked by the device's language code.
        String language = Locale.getDefault().getLanguage();
        appItems.clear();
        appObjects.clear();
        for (AppObject appObject : AdController.getInstance(requireContext()).getAppObjects()) {
            AppItem item = new AppItem();
            // An app without a title shows its package id.
            item.title = appObject.title != null ? appObject.title.getText(language) : appObject.packageId;
            item.description = appObject.description != null ? appObject.description.getText(language) : "";
            // The icon path is a format pattern filled with the package id; an app without an icon
            // gets null.
            item.icon = appObject.icon != null ? String.format(appObject.icon.getPath(language), appObject.packageId) : null;
            appItems.add(item);
            appObjects.add(appObject);
        }
        // Refreshes every row, then shows the empty text only when the feed had no apps.
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(appItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Opens the app's url, or else its Play Store page. */
    @Override
    public void onAppItemClick(AppItem appItem) {
        // The row's index in appItems is also the index of its AppObject.
        AppObject appObject = appObjects.get(appItems.indexOf(appItem));
        // A url from the feed is used first; otherwise a Play Store details url is built from the
        // package id.
        String url = appObject.url != null ? appObject.url : "https://play.google.com/store/apps/details?id=" + appObject.packageId;
        try {
            // When no app can open the url, the exception is caught and nothing happens.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
    }
}
