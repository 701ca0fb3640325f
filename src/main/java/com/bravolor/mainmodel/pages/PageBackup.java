/*
 * A dialog that hosts PageBackupPreference, whose four preferences run backup and restore. Backup
 * goes through the units from units(), one file per unit named by fileName. Each file is opened
 * through a Sink that writes either into folder() or online for the signed-in user. backUp
 * recurses unit by unit and calls the BackupListener once, reporting success only if every unit
 * was written. Restore walks the same units through a Source, skips units without a backup,
 * restores the rest into the database and then relaunches the activity. The two static start
 * methods work without the dialog.
 */
package com.bravolor.mainmodel.pages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.bravolor.mainmodel.helper.BravolorReferenceManager;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.backup.BackupProcessData;
import com.bravolor.mainmodel.helper.dictionarymanager.AppUnitUtils;
import com.bravolor.mainmodel.helper.dictionarymanager.Manager;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.model.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.BackupStore;
import timber.log.Timber;

/**
 * The backup dialog: backs the user's data up to the backup folder or online and restores it from
 * there, through the list of {@link PageBackupPreference}.
 */
public class PageBackup extends DialogFragment {
    /** The activity the dialog was opened from. */
    public static Activity activity;

    public static PageBackup newInstance() {
        return new PageBackup();
    }

    /** Told once a backup process has gone through its units or stopped at a failing one. */
    public interface BackupListener {
        /**
         * results holds one entry for each unit written so far; after a failure it does not
         * include the failing unit.
         */
        void onBackupFinished(List<BackupProcessData> results, boolean success);
    }

    /** Opens a backup by its name: for writing, or for reading (null when there is none). */
    private interface Sink {
        OutputStream open(String name) throws IOException;
    }

    private interface Source {
        InputStream open(String name) throws IOException;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_backup, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The preference fragment is added only on first creation; when state is restored, the
        // child fragment manager brings it back itself.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.backup_content, new PageBackupPreference()).commit();
        }
    }

    /** The actions of the dialog: back up and restore, to the backup folder and online. */
    public static class PageBackupPreference extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.page_backup_preference);
            Context context = requireContext();
            // The folder and the user are read once, when the preferences are built, so later
            // changes apply only when the dialog opens again.
            File folder = folder(context);
            FirebaseUser user = signedInUser();

            Preference offline = findPreference("backup_offline");
            // The summary shows where offline backups go.
            offline.setSummary(folder.getPath());
            offline.setOnPreferenceClickListener(preference -> {
                // Starts at unit 0 with a new result list; report shows the outcome.
                startOfflineBackupProcessRecursive(context, folder, null, units(context), 0, this::report);
                return true;
            });
            findPreference("restore_offline").setOnPreferenceClickListener(preference -> {
                // A unit with no file in the folder gives a null stream, which restore skips.
                restore(name -> {
                    File file = new File(folder, name);
                    return file.exists() ? new FileInputStream(file) : null;
                });
                return true;
            });

            Preference online = findPreference("backup_online");
            Preference onlineRestore = findPreference("restore_online");
            // The online actions are enabled only for a signed-in user who is not anonymous.
            online.setEnabled(user != null);
            onlineRestore.setEnabled(user != null);
            // The summary shows the account email, or asks the user to sign in.
            online.setSummary(user != null ? user.getEmail() : getString(R.string.backup_sign_in_first));
            online.setOnPreferenceClickListener(preference -> {
                startOnlineBackupProcessRecursive(context, units(context), 0, this::report);
                return true;
            });
            onlineRestore.setOnPreferenceClickListener(preference -> {
                // Reads each unit's backup for the user captured when the preferences were built.
                restore(name -> BackupStore.read(user.getUid(), name));
                return true;
            });
        }

        private void report(List<BackupProcessData> results, boolean success) {
            // On success the toast includes the number of units written.
            Toast.makeText(requireContext(), success ? getString(R.string.backup_done, results.size()) : getString(R.string.backup_failed),
                    Toast.LENGTH_SHORT).show();
        }

        /**
         * Restores every unit that has a backup in the source, then sets the app-restored flag and
         * starts the activity again, which reads the restored data.
         */
        private void restore(Source source) {
            Activity activity = requireActivity();
            int restored = 0;
            try {
                for (AppUnit unit : units(activity)) {
                    // try-with-resources closes each stream. A null resource is allowed: its close
                    // is skipped, and the loop moves on to the next unit.
                    try (InputStream in = source.open(fileName(unit))) {
                        if (in == null) continue;
                        // Each backup is read as UTF-8 JSON and restored under its unit's uid.
                        DatabaseHelper.newInstance(activity, null).restoreBackup(unit.getUid(), new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
                        restored++;
                    }
                }
            } catch (Exception e) {
                // Any failure stops the whole restore. Units already restored stay restored, and
                // the activity is not relaunched.
                Timber.e(e, "restore");
                Toast.makeText(activity, R.string.backup_restore_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // When no backup is found, the flag is not set and the activity is not relaunched.
            if (restored == 0) {
                Toast.makeText(activity, R.string.backup_none_found, Toast.LENGTH_SHORT).show();
                return;
            }
            // The flag is stored before the relaunch, so it is already set when the new activity
            // starts.
            Configuration.setAppRestored(activity, true);
            // Finishing and then starting the same intent relaunches the activity.
            activity.finish();
            activity.startActivity(activity.getIntent());
        }

        /**
         * Writes the backup of units[index] and of the units after it into {@code dir}, one file per
         * unit; {@code results} gathers their counts (null: a new list).
         */
        public static void startOfflineBackupProcessRecursive(Context context, File dir, List<BackupProcessData> results, List<AppUnit> units, int index, BackupListener listener) {
            // The file's parent folder is created first, which covers a backup folder that does
            // not exist yet.
            backUp(context, name -> {
                File file = new File(dir, name);
                file.getParentFile().mkdirs();
                return new FileOutputStream(file);
            }, results == null ? new ArrayList<>() : results, units, index, listener);
        }

        /** Stores the backup of units[index] and of the units after it online for the signed-in user. */
        public static void startOnlineBackupProcessRecursive(Context context, List<AppUnit> units, int index, BackupListener listener) {
            // Without a usable user, the listener gets a failure with an empty list at once.
            FirebaseUser user = signedInUser();
            if (user == null) {
                if (listener != null) listener.onBackupFinished(new ArrayList<>(), false);
                return;
            }
            // Online backups always start with a new result list.
            backUp(context, name -> BackupStore.write(user.getUid(), name), new ArrayList<>(), units, index, listener);
        }

        private static void backUp(Context context, Sink sink, List<BackupProcessData> results, List<AppUnit> units, int index, BackupListener listener) {
            // Reached after the last unit, or at once for an empty unit list, and reported as
            // success.
            if (index >= units.size()) {
                if (listener != null) listener.onBackupFinished(results, true);
                return;
            }
            AppUnit unit = units.get(index);
            // Closing the JsonWriter also closes the stream the sink opened, after each unit.
            try (JsonWriter out = new JsonWriter(new OutputStreamWriter(sink.open(fileName(unit)), StandardCharsets.UTF_8))) {
                results.add(DatabaseHelper.newInstance(context, null).writeBackup(unit.getUid(), out));
            } catch (IOException e) {
                Timber.e(e, "backup of %s", unit.getUid());
                if (listener != null) listener.onBackupFinished(results, false);
                return;
            }
            // Recurses to the next unit. For example, three units make four calls, and the last
            // one reports success.
            backUp(context, sink, results, units, index + 1, listener);
        }

        /** A unit's backup: Configuration.BACKUP_FILE, "_uid" for a unit with a uid, BACKUP_FILE_EXT. */
        static String fileName(AppUnit unit) {
            // Example: a unit with uid "abc" gives BACKUP_FILE + "_abc" + BACKUP_FILE_EXT; a unit
            // with an empty uid gets no suffix.
            return Configuration.BACKUP_FILE + (unit.getUid().isEmpty() ? "" : "_" + unit.getUid()) + Configuration.BACKUP_FILE_EXT;
        }

        /** The backup folder of the backup settings, else the app's external files folder. */
        static File folder(Context context) {
            // An empty stored path means that no folder was chosen.
            String path = BravolorReferenceManager.getSystemDefaultSharedPreferences(context).getString("backup_path", "");
            File external = context.getExternalFilesDir(null);
            // Tries the chosen path first, then the external files folder, then the internal files
            // folder when external storage gives null.
            return !path.isEmpty() ? new File(path) : external != null ? external : context.getFilesDir();
        }

        /** The units a backup covers: this app's own in a Separated build, else every installed unit. */
        static List<AppUnit> units(Context context) {
            List<AppUnit> list = new ArrayList<>();
            // A Separated build backs up a single unit built only from its own package name.
            if (Configuration.getAppType(context) == Configuration.AppType.Separated) {
                AppUnit appUnit = new AppUnit();
                appUnit.package_id = context.getPackageName();
                list.add(appUnit);
            } else {
                for (AppUnit unit : Manager.getInstance(context).getAppUnitObjects()) {
                    // Only units that are installed and available are included.
                    if (AppUnitUtils.isInstalledAndAvailable(unit.getUid(), context)) list.add(unit);
                }
            }
            return list;
        }

        /** The signed-in user, null when nobody or only an anonymous user is signed in. */
        static FirebaseUser signedInUser() {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // Anonymous users count as not signed in.
            return user != null && !user.isAnonymous() ? user : null;
        }
    }
}
