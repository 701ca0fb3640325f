/*
 * Shows a confirmation with the number of words and, on the share button, writes them to a new
 * UTF-8 text file under the cache's export folder and sends it with an ACTION_SEND chooser. share
 * and write are static and take a Context, so they need no dialog instance. The file is handed out
 * through a FileProvider content URI with read permission, and an IOException while writing is
 * recorded with Crashlytics instead of reaching the user.
 */
package com.bravolor.mainmodel.screen.export;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.model.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Saves the given words, each with its text, as a numbered text file in the cache and shares it.
 */
public class ExportDialog extends DialogFragment {
    private static final String ITEM_IDS = "item_ids";

    public static ExportDialog newInstance(int[] itemIds) {
        ExportDialog dialog = new ExportDialog();
        Bundle args = new Bundle();
        args.putIntArray(ITEM_IDS, itemIds);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The ids travel in the arguments bundle; their count fills the export_message string.
        int[] itemIds = requireArguments().getIntArray(ITEM_IDS);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.export_title)
                .setMessage(getString(R.string.export_message, itemIds.length))
                .setPositiveButton(R.string.export_share, (dialog, which) -> share(requireContext(), itemIds))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Writes the file and offers it to other apps. */
    static void share(Context context, int[] itemIds) {
        try {
            File file = write(context, itemIds);
            // The authority is the package name plus ".export", which must match a FileProvider
            // declared with that authority.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".export", file);
            // The read grant lets the receiving app open the content URI without storage
            // permission.
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // NEW_TASK lets the chooser start from a Context that is not an Activity.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.export_title))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (IOException e) {
            // A failed export is only recorded; the user sees no message.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /** The words in the given order: title, then the text, then a blank line. */
    static File write(Context context, int[] itemIds) throws IOException {
        File dir = new File(context.getCacheDir(), "export");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("no directory " + dir);
        // The counter from increaseExportVersion gives every export its own file name.
        File file = new File(dir, "words_" + Configuration.increaseExportVersion(context) + ".txt");
        DatabaseHelper db = DatabaseHelper.newInstance(context, null);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (int id : itemIds) {
                DictItem item = db.getItem(id, false, false);
                // Ids with no word in the database are skipped.
                if (item == null) continue;
                // The HTML body is turned into plain text with its markup dropped.
                String text = HtmlCompat.fromHtml(item.getBody(context), HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();
                out.write(item.title + "\n" + text + "\n\n");
            }
        }
        return file;
    }
}
