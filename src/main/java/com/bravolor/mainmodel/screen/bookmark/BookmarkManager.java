/*
 * Builds one AlertDialog whose content depends on the ACTION_TYPE stored in the arguments: a name
 * field and colour strip always, plus a tickable list of existing folders only for ADD_ITEM and
 * ADD_ITEMS. The colour picked is kept in a field that the colour-strip callback writes and the OK
 * handler reads. On OK the handler either saves the edited folder, or gathers the ticked folders,
 * adds a new folder if a name was typed, and puts every given word into each of them. Each
 * database change that succeeds is sent as an Action through the hosting ComponentBox, and the
 * listener is told afterwards.
 */
package com.bravolor.mainmodel.screen.bookmark;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.extension.ColorHorizontalScrollView;
import com.bravolor.mainmodel.helper.Action;
import com.bravolor.mainmodel.helper.ComponentBox;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.model.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Bookmark folders dialog. ADD_ITEM and ADD_ITEMS put the given words into the folders ticked,
 * and into a new folder when a name is typed; CREATE only makes a new folder (name and colour);
 * EDIT changes a folder's name and colour. The pages learn of it through AddBookmark,
 * AddBookmarkItem and UpdateBookmark Actions; the listener hears OK.
 */
public class BookmarkManager extends DialogFragment {
    public enum ACTION_TYPE {ADD_ITEM, ADD_ITEMS, CREATE, EDIT}

    public interface Listener {
        void onAcceptedEvent();
    }

    private static final String ITEM_IDS = "item_ids";
    private static final String TYPE = "type";
    private static final String BOOKMARK_ID = "bookmark_id";

    private Listener listener;
    /**
     * Written by the colour-strip callback and read on OK, so the colour saved is the last one
     * picked.
     */
    private int color;

    /**
     * The ids travel in the arguments bundle, so they are still there when the dialog is rebuilt;
     * CREATE passes an empty array, so no words are added.
     */
    public static BookmarkManager newInstance(int[] itemIds, ACTION_TYPE type) {
        BookmarkManager manager = new BookmarkManager();
        Bundle args = new Bundle();
        args.putIntArray(ITEM_IDS, itemIds);
        args.putSerializable(TYPE, type);
        manager.setArguments(args);
        return manager;
    }

    /** The form for editing the folder's name and colour. */
    public static BookmarkManager newInstance(Bookmark folder) {
        // The bundle set by the other factory is reused and the folder id is added to it; only the
        // id is stored, and the folder is read again when the dialog is built.
        BookmarkManager manager = newInstance(new int[0], ACTION_TYPE.EDIT);
        manager.requireArguments().putInt(BOOKMARK_ID, folder.id);
        return manager;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatabaseHelper db = DatabaseHelper.newInstance(requireContext(), null);
        ACTION_TYPE type = (ACTION_TYPE) requireArguments().getSerializable(TYPE);
        // CREATE and EDIT show only the name and colour form, without the folder list.
        boolean create = type == ACTION_TYPE.CREATE || type == ACTION_TYPE.EDIT;
        Bookmark edited = null;
        if (type == ACTION_TYPE.EDIT) {
            // The folder is looked up fresh by id; if it was deleted meanwhile, edited stays null,
            // the form opens blank and OK changes nothing.
            for (Bookmark folder : db.getBookmarks()) if (folder.id == requireArguments().getInt(BOOKMARK_ID)) edited = folder;
        }
        // Copied into a variable that is never reassigned so the OK lambda can capture it.
        Bookmark folder = edited;
        View form = getLayoutInflater().inflate(R.layout.bookmark_new_folder, null);
        EditText title = form.findViewById(R.id.bookmark_title);
        ColorHorizontalScrollView colors = form.findViewById(R.id.bookmark_colors);
        // Editing starts from the folder's colour; otherwise from the first entry of the
        // bookmark_colors array.
        color = folder != null ? folder.color : getResources().getIntArray(R.array.bookmark_colors)[0];
        if (folder != null) title.setText(folder.title);
        title.setTextColor(color);
        // The name is tinted with each colour picked, as a preview of the folder's colour.
        colors.setOnChangeListener((index, response) -> {
            color = ((ColorHorizontalScrollView.Response.ColorResponse) response).getColor();
            title.setTextColor(color);
            return Unit.INSTANCE;
        });

        // An empty list for CREATE and EDIT leaves names empty, so no tick list is added and the
        // OK handler finds no ticked folders.
        List<Bookmark> bookmarks = create ? new ArrayList<>() : db.getBookmarks();
        String[] names = new String[bookmarks.size()];
        boolean[] checked = new boolean[bookmarks.size()];
        for (int i = 0; i < names.length; i++) names[i] = bookmarks.get(i).title;

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(type == ACTION_TYPE.EDIT ? R.string.bookmark_edit_folder : create ? R.string.bookmark_new_folder : R.string.bookmark_choose_folders)
                .setView(form)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (type == ACTION_TYPE.EDIT) {
                        update(db, folder, title.getText().toString().trim());
                        return;
                    }
                    List<Integer> targets = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) if (checked[i]) targets.add(bookmarks.get(i).id);
                    String name = title.getText().toString().trim();
                    // A blank name makes no folder. For example, with two folders ticked and
                    // "Verbs" typed, targets ends with three ids; with none ticked and a blank
                    // name it stays empty, so nothing is added and the listener is not told.
                    Bookmark bookmark = name.isEmpty() ? null : db.addBookmark(name, color);
                    if (bookmark != null) {
                        send(new Action.AddBookmark(Configuration.BOOKMARK_DIALOG_ID, bookmark));
                        targets.add(bookmark.id);
                    }
                    addItems(db, targets);
                    // For CREATE the new folder is the only target, and addItems adds nothing
                    // because the id array is empty.
                    if (listener != null && !targets.isEmpty()) listener.onAcceptedEvent();
                });
        // The callback mirrors every tick into checked, the same array the OK handler reads.
        if (names.length > 0) builder.setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked);
        return builder.create();
    }

    /** Saves the folder's new name and colour; a folder gone meanwhile or a blank name changes nothing. */
    private void update(DatabaseHelper db, Bookmark folder, String name) {
        if (folder == null || name.isEmpty() || !db.updateBookmark(folder.id, name, color)) return;
        folder.title = name;
        folder.color = color;
        send(new Action.UpdateBookmark(Configuration.BOOKMARK_DIALOG_ID, folder));
        if (listener != null) listener.onAcceptedEvent();
    }

    /**
     * Every word goes into every target folder, so two folders and three words make six database
     * calls; an Action is sent only for pairs the database reports as added.
     */
    private void addItems(DatabaseHelper db, List<Integer> bookmarkIds) {
        int[] itemIds = requireArguments().getIntArray(ITEM_IDS);
        if (itemIds == null) return;
        for (int bookmarkId : bookmarkIds) {
            for (int itemId : itemIds) {
                if (db.addBookmarkItem(bookmarkId, itemId)) {
                    send(new Action.AddBookmarkItem(Configuration.BOOKMARK_DIALOG_ID, new BookmarkItem(bookmarkId, db.getItem(itemId, false, false))));
                }
            }
        }
    }

    /**
     * Actions reach the other pages only when the hosting activity is a ComponentBox; otherwise
     * they are dropped.
     */
    private void send(Action action) {
        if (getActivity() instanceof ComponentBox) ((ComponentBox) getActivity()).sendProcess(action);
    }
}
