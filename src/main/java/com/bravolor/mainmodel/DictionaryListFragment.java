/*
 * Keeps the RecyclerView in step with Manager. onCreateView registers the fragment as Manager's
 * listener and fills the rows from the stored units at once. It then asks for an update, whose
 * started and finished callbacks show the progress bar and reload the rows. The appUnits list is
 * handed to AppUnitsAdapter once and refilled in place by load, which then calls update. Taps come
 * back through the adapter's listener to pin a unit, open a link, activate an installed
 * dictionary, or download it and then activate it.
 */
package com.bravolor.mainmodel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.helper.AppUnitsAdapter;
import com.bravolor.mainmodel.helper.dictionarymanager.AppUnitUtils;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.Manager;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnitType;
import com.bravolor.mainmodel.utilities.FirebaseRemoteConfigHelper;
import com.bravolor.model.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The dictionary catalogue kept by Manager, one row per visible unit, pinned units first (the
 * latest pin on top). Choosing a dictionary downloads its database from app_units_file_url when it
 * is not installed, makes it the active unit and restarts MainActivity on it; other units open
 * their store page.
 */
public class DictionaryListFragment extends Fragment implements AppUnitsAdapter.Listener, Manager.DictionaryManagerListener {
    private final List<AppUnit> appUnits = new ArrayList<>();
    private AppUnitsAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dictionary_list, container, false);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.empty_view);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new AppUnitsAdapter(requireContext(), appUnits);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // Tied to the view lifecycle, so the refresh item goes away with the view; returning false
        // leaves other items to other handlers.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.dictionary_list_menu, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() != R.id.action_refresh_dictionaries) return false;
                // A user refresh passes true where the automatic update at creation passes false;
                // its outcome arrives in onDictionaryManagerProcessFinished.
                Manager.getInstance(requireContext().getApplicationContext()).initializeAndUpdate(true);
                return true;
            }
        }, getViewLifecycleOwner());

        // The listener is set before the update is requested so that its callbacks reach this
        // fragment, and the stored units are loaded first so they show while the update runs.
        Manager manager = Manager.getInstance(requireContext().getApplicationContext());
        manager.setListener(this);
        load();
        manager.initializeAndUpdate(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes, since the callbacks touch progressBar and call load,
        // which need the view.
        Manager.getInstance(requireContext().getApplicationContext()).setListener(null);
        super.onDestroyView();
    }

    /**
     * Rereads the stored catalogue: hidden units are left out, pinned ones go first.
     */
    private void load() {
        Context context = requireContext();
        appUnits.clear();
        for (AppUnit appUnit : Manager.getInstance(context.getApplicationContext()).getAppUnitObjects()) {
            // hide is a nullable Boolean; null counts as visible.
            if (appUnit.hide == null || !appUnit.hide) appUnits.add(appUnit);
        }
        // Descending by pin timestamp (b compared before a): stamps 300 and 100 put the 300 unit
        // first; Collections.sort is stable, so units with equal stamps keep Manager's order.
        Collections.sort(appUnits, (a, b) -> Integer.compare(AppUnitUtils.getPinnedTimeStamp(b.getUid(), context), AppUnitUtils.getPinnedTimeStamp(a.getUid(), context)));
        adapter.update();
        emptyView.setVisibility(appUnits.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDictionaryManagerProcessStarted() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDictionaryManagerProcessFinished(Manager.ProcessResult result) {
        progressBar.setVisibility(View.GONE);
        load();
        // The bar is hidden and the rows reloaded whatever the result; only the toast depends on
        // showToast.
        if (result.showToast) {
            // SUCCESS and NO_NEW_APPS both read as updated, NO_INTERNET has its own text, and
            // every other result is an error.
            int message = result.result == Manager.ProcessResultEnum.SUCCESS || result.result == Manager.ProcessResultEnum.NO_NEW_APPS ? R.string.dictionary_list_updated
                    : result.result == Manager.ProcessResultEnum.NO_INTERNET ? R.string.dictionary_list_no_internet
                    : R.string.dictionary_list_error;
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPinClick(AppUnit appUnit) {
        // Records the pin change in storage; load then re-sorts the rows by the stored timestamps.
        AppUnitUtils.updatePinStatus(appUnit.getUid(), requireContext());
        load();
    }

    @Override
    public void onAppItemClick(AppUnit appUnit) {
        if (appUnit.getType() != AppUnitType.DictionaryDatabase) {
            String url = appUnit.external_url != null ? appUnit.external_url : "market://details?id=" + appUnit.getPackageId();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (AppUnitUtils.isInstalledAndAvailable(appUnit.getUid(), requireContext())) {
            activate(appUnit);
        } else {
            download(appUnit);
        }
    }

    /**
     * Fetches {@code <app_units_file_url><uid>.db} into the unit's database file, then marks the
     * unit installed and activates it.
     */
    private void download(AppUnit appUnit) {
        // The application context outlives this fragment, so the download listener can still use
        // it after the fragment is removed.
        Context context = requireContext().getApplicationContext();
        // Plain concatenation, so the configured base must end with its own separator: base B/ and
        // uid abc give B/abc.db, which is saved to the abc.db database path.
        String url = FirebaseRemoteConfigHelper.get(context).getString("app_units_file_url") + appUnit.getUid() + ".db";
        progressBar.setVisibility(View.VISIBLE);
        FileDownloader.getImpl().create(url)
                .setPath(context.getDatabasePath(appUnit.getUid() + ".db").getPath())
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Recorded even if the fragment was removed meanwhile; only activate is
                        // skipped then, since it needs requireContext and requireActivity.
                        AppUnitUtils.setInstalled(appUnit.getUid(), true, context);
                        if (isAdded()) activate(appUnit);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        if (!isAdded()) return;
                        // Only this path hides the bar; on success activate finishes the activity
                        // instead.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, R.string.dictionary_download_failed, Toast.LENGTH_SHORT).show();
                    }
                })
                .start();
    }

    /**
     * Makes the unit the active one (its database is reopened) and starts MainActivity anew on it.
     */
    private void activate(AppUnit appUnit) {
        // Set before MainActivity starts, so the new instance opens on this unit.
        DictionaryConfiguration.init(requireContext(), appUnit);
        Intent intent = new Intent(requireContext(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK clears the task first, so back from the new MainActivity does
        // not return to this list or to the previous dictionary.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        requireActivity().finish();
    }
}
