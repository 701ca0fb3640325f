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
 * and into a new folder when a name is typed; CREATE only makes a new folder (name and colour).
 * The pages learn of it through AddBookmark and AddBookmarkItem Actions; the listener hears OK.
 */
public class BookmarkManager extends DialogFragment {
    public enum ACTION_TYPE {ADD_ITEM, ADD_ITEMS, CREATE}

    public interface Listener {
        void onAcceptedEvent();
    }

    private static final String ITEM_IDS = "item_ids";
    private static final String TYPE = "type";

    private Listener listener;
    private int color;

    public static BookmarkManager newInstance(int[] itemIds, ACTION_TYPE type) {
        BookmarkManager manager = new BookmarkManager();
        Bundle args = new Bundle();
        args.putIntArray(ITEM_IDS, itemIds);
        args.putSerializable(TYPE, type);
        manager.setArguments(args);
        return manager;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatabaseHelper db = DatabaseHelper.newInstance(requireContext(), null);
        boolean create = requireArguments().getSerializable(TYPE) == ACTION_TYPE.CREATE;
        View form = getLayoutInflater().inflate(R.layout.bookmark_new_folder, null);
        EditText title = form.findViewById(R.id.bookmark_title);
        ColorHorizontalScrollView colors = form.findViewById(R.id.bookmark_colors);
        color = getResources().getIntArray(R.array.bookmark_colors)[0];
        title.setTextColor(color);
        colors.setOnChangeListener((index, response) -> {
            color = ((ColorHorizontalScrollView.Response.ColorResponse) response).getColor();
            title.setTextColor(color);
            return Unit.INSTANCE;
        });

        List<Bookmark> bookmarks = create ? new ArrayList<>() : db.getBookmarks();
        String[] names = new String[bookmarks.size()];
        boolean[] checked = new boolean[bookmarks.size()];
        for (int i = 0; i < names.length; i++) names[i] = bookmarks.get(i).title;

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(create ? R.string.bookmark_new_folder : R.string.bookmark_choose_folders)
                .setView(form)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    List<Integer> targets = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) if (checked[i]) targets.add(bookmarks.get(i).id);
                    String name = title.getText().toString().trim();
                    Bookmark bookmark = name.isEmpty() ? null : db.addBookmark(name, color);
                    if (bookmark != null) {
                        send(new Action.AddBookmark(Configuration.BOOKMARK_DIALOG_ID, bookmark));
                        targets.add(bookmark.id);
                    }
                    addItems(db, targets);
                    if (listener != null && !targets.isEmpty()) listener.onAcceptedEvent();
                });
        if (names.length > 0) builder.setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked);
        return builder.create();
    }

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

    private void send(Action action) {
        if (getActivity() instanceof ComponentBox) ((ComponentBox) getActivity()).sendProcess(action);
    }
}
