/*
 * Shows one dictionary entry, loaded in onCreate from the id in its arguments, and records it in
 * history only on first creation. updateToolbar rebuilds the toolbar whenever the favourite state,
 * the note or the toolbar settings change, and onToolbarItemClick dispatches every click. Most
 * actions change the database and then send an Action through componentBox so other pages can
 * update. Random, history and next move to another entry through componentBox and push the current
 * id onto the static shownIds stack, which previous pops. Speech runs through a SpeechEngine made
 * on first use, whose callbacks clear the running state on the main thread.
 */
package com.bravolor.mainmodel.pages;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.dialogs.AddDialogAbstractListener;
import com.bravolor.mainmodel.dialogs.DescriptionToolbarManager;
import com.bravolor.mainmodel.dialogs.EditManagerKt;
import com.bravolor.mainmodel.dialogs.WordGeneratorManager;
import com.bravolor.mainmodel.helper.Action;
import com.bravolor.mainmodel.helper.ComponentBox;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DescriptionToolbarAdapter;
import com.bravolor.mainmodel.helper.DescriptionToolbarHelper;
import com.bravolor.mainmodel.helper.DescriptionToolbarItem;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.HistoryItem;
import com.bravolor.mainmodel.helper.WordGenerator;
import com.bravolor.mainmodel.screen.ai.AIDialog;
import com.bravolor.mainmodel.screen.bookmark.BookmarkManager;
import com.bravolor.mainmodel.screen.note.NoteItem;
import com.bravolor.mainmodel.tts.SpeechEngine;
import com.bravolor.mainmodel.tts.SpeechProcessListener;
import com.bravolor.model.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The word shown in the description panel: title, category and body (DSL as HTML), under the
 * description toolbar (DescriptionToolbarHelper's items, each doing what its name says). Opening
 * it records the word in the history. MainActivity finds it by the tag "desc_fragment_key".
 */
public class PageDescription extends FragmentConnection implements
        DescriptionToolbarAdapter.DescriptionToolbarAdapterListener, SpeechProcessListener {
    /**
     * The text size step and its bounds, in sp.
     */
    private static final float TEXT_SIZE_STEP = 2f;
    private static final float TEXT_SIZE_MIN = 12f;
    private static final float TEXT_SIZE_MAX = 40f;
    /** Words shown before this one since the panel opened, for "previous". */
    private static final List<Integer> shownIds = new ArrayList<>();

    private DatabaseHelper db;
    /**
     * Null when the id has no entry; nearly every toolbar action then does nothing.
     */
    private DictItem item;
    private List<DescriptionToolbarItem> toolbarItems;
    private DescriptionToolbarAdapter toolbarAdapter;
    private RecyclerView toolbarView;
    private TextView titleView;
    private TextView categoryView;
    private TextView descriptionView;
    /**
     * Made on the first listen click, and stopped on destroy and when the panel closes.
     */
    private SpeechEngine speechEngine;

    public static PageDescription newInstance(int dictItemId) {
        PageDescription fragment = new PageDescription();
        Bundle args = new Bundle();
        // The id lives in the arguments, so it survives recreation.
        args.putInt(DictItem.ITEM_ID, dictItemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getFragmentId() {
        return Configuration.DESCRIPTION_PAGE_ID;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = DatabaseHelper.newInstance(requireContext(), null);
        item = db.getItem(requireArguments().getInt(DictItem.ITEM_ID), false, false);
        // History is written only for a new fragment, not one recreated from saved state, so
        // recreation adds no second entry.
        if (item != null && savedInstanceState == null) {
            db.addHistoryItem(item.id);
            // AddHistoryItem lets the history page show the entry.
            componentBox.sendProcess(new Action.AddHistoryItem(getFragmentId(), new HistoryItem(item)));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_description, container, false);
        toolbarView = view.findViewById(R.id.toolbar_recycler_view);
        toolbarView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        titleView = view.findViewById(R.id.title);
        categoryView = view.findViewById(R.id.category);
        descriptionView = view.findViewById(R.id.description);
        // Needed so the ClickableSpans set in linked respond to taps.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        float textSize = Configuration.getDescriptionTextSize(getActivity());
        // A stored size above zero overrides the layout's text size.
        if (textSize > 0) descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        updateToolbar();
        // componentBox calls back when the panel is maximized or minimized, which keeps the
        // view-mode icon in step.
        componentBox.setResizeIconListener(new ComponentBox.ResizeIconListener() {
            @Override
            public void onMaximize() {
                showViewMode(true);
            }

            @Override
            public void onMinimize() {
                showViewMode(false);
            }
        });
        showItem();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (speechEngine != null) speechEngine.stop();
    }

    private void showItem() {
        // Without an entry, only the title changes, to a message.
        if (item == null) {
            titleView.setText(R.string.description_no_word);
            return;
        }
        titleView.setText(item.title);
        categoryView.setVisibility(item.categoryItem != null ? View.VISIBLE : View.GONE);
        if (item.categoryItem != null) {
            categoryView.setText(item.categoryItem.title);
            // Tapping the category hides the panel, then shows that category's entries.
            categoryView.setOnClickListener(v -> componentBox.hideDescriptionView(
                    () -> componentBox.showCategoryItems(item.categoryItem)));
        }
        // The body HTML is parsed in legacy mode, and its entry links are made clickable.
        descriptionView.setText(linked(Html.fromHtml(item.getBody(requireContext()), Html.FROM_HTML_MODE_LEGACY)));
    }

    /** Links to other entries ("entry://word") open that word. */
    private CharSequence linked(Spanned html) {
        SpannableStringBuilder text = new SpannableStringBuilder(html);
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            if (!span.getURL().startsWith("entry://")) continue;
            String word = span.getURL().substring("entry://".length());
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    componentBox.showDescription(word);
                }
            }, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span));
            text.removeSpan(span);
        }
        return text;
    }

    private String plainDescription() {
        // Plain text of the body, used for speech, sharing and copying; empty when there is no
        // entry.
        return item == null ? "" : Html.fromHtml(item.getBody(requireContext()), Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    /** Rebuilds the toolbar from DescriptionToolbarHelper, marking favourite and note. */
    private void updateToolbar() {
        // Does nothing when called before the view exists or after the fragment is detached.
        if (toolbarView == null || getActivity() == null) return;
        toolbarItems = DescriptionToolbarHelper.init(getActivity());
        DescriptionToolbarItem favorite = DescriptionToolbarHelper.get(toolbarItems, DescriptionToolbarHelper.ID_FAVORITE);
        if (favorite != null) {
            // The favourite and note icons take the primary color when set, and the theme color
            // otherwise.
            favorite.colorFilter = item != null && item.favorite == 1 ? Configuration.getPrimaryColor(getActivity()) : DescriptionToolbarItem.COLOR_THEME;
        }
        DescriptionToolbarItem note = DescriptionToolbarHelper.get(toolbarItems, DescriptionToolbarHelper.ID_NOTE);
        if (note != null) {
            note.colorFilter = item != null && item.hasNote ? Configuration.getPrimaryColor(getActivity()) : DescriptionToolbarItem.COLOR_THEME;
        }
        toolbarAdapter = new DescriptionToolbarAdapter(getActivity(), this, toolbarItems);
        toolbarView.setAdapter(toolbarAdapter);
        // The new adapter needs the view-mode icon set again.
        showViewMode(componentBox.isDescriptionViewMaximized());
    }

    /** The view-mode item offers to restore a maximized panel, and to maximize it otherwise. */
    private void showViewMode(boolean maximized) {
        DescriptionToolbarItem viewMode = DescriptionToolbarHelper.get(toolbarItems, DescriptionToolbarHelper.ID_VIEW_MODE);
        // When the view-mode item is not in the list, nothing changes.
        if (viewMode == null) return;
        viewMode.imageResourceId = maximized ? R.drawable.ic_fullscreen_exit_24dp : R.drawable.ic_fullscreen_24dp;
        viewMode.secondTitleResId = maximized ? R.string.toolbar_view_mode_restore : R.string.toolbar_view_mode;
        toolbarAdapter.notifyDataSetChanged();
    }

    @Override
    public void onToolbarItemClick(DescriptionToolbarItem toolbarItem, View view) {
        // Without an entry, only the setting item works.
        if (item == null && toolbarItem.id != DescriptionToolbarHelper.ID_SETTING) return;
        switch (toolbarItem.id) {
            case DescriptionToolbarHelper.ID_AI: AIDialog.Companion.newInstance(item.id).show(getParentFragmentManager(), "ai_dialog"); break;
            case DescriptionToolbarHelper.ID_FAVORITE: toggleFavorite(); break;
            case DescriptionToolbarHelper.ID_BOOKMARK: bookmark(); break;
            case DescriptionToolbarHelper.ID_NOTE: editNote(); break;
            // The title is read in the second language when the entry's lang is 1.
            case DescriptionToolbarHelper.ID_TTS_TITLE: listen(toolbarItem, item.title, item.lang == 1); break;
            // Example: with two-language support, an entry with lang 0 has its body read in the
            // second language; without that support, lang decides just as it does for the title.
            case DescriptionToolbarHelper.ID_TTS_DESCRIPTION:
                // The body translates the title, so it is read in the other language.
                listen(toolbarItem, plainDescription(), Configuration.isTwoLanguageSupport(getContext()) ? item.lang == 0 : item.lang == 1);
                break;
            case DescriptionToolbarHelper.ID_RANDOM: showGenerated(new WordGenerator.SourceItem(WordGenerator.SOURCE_TYPE.ALL)); break;
            case DescriptionToolbarHelper.ID_HISTORY: showGenerated(new WordGenerator.HistorySourceItem()); break;
            // Next draws from the source of the page the panel was last opened from.
            case DescriptionToolbarHelper.ID_NEXT: showGenerated(lastSource()); break;
            case DescriptionToolbarHelper.ID_PREVIOUS: showPrevious(); break;
            case DescriptionToolbarHelper.ID_EDIT: edit(); break;
            case DescriptionToolbarHelper.ID_SHARE:
                // The shared text includes the title only when the setting asks for it.
                Helper.share(Configuration.includeTitleOnShareData(getContext()) ? item.title + "\n" + plainDescription() : plainDescription(), getActivity());
                break;
            case DescriptionToolbarHelper.ID_TEXT_SIZE_INCREASE: changeTextSize(TEXT_SIZE_STEP); break;
            case DescriptionToolbarHelper.ID_TEXT_SIZE_DECREASE: changeTextSize(-TEXT_SIZE_STEP); break;
            case DescriptionToolbarHelper.ID_CLIPBOARD: copy(); break;
            case DescriptionToolbarHelper.ID_VIEW_MODE:
                // Toggles the maximized state; componentBox's resize listener then updates the
                // icon.
                if (componentBox.isDescriptionViewMaximized()) componentBox.descriptionViewMinimize();
                else componentBox.descriptionViewMaximize();
                break;
            case DescriptionToolbarHelper.ID_SETTING: showToolbarManager(); break;
            default: break;
        }
    }

    /** The copy button chooses what it copies; the others name themselves. */
    @Override
    public void onToolbarItemLongClick(DescriptionToolbarItem toolbarItem) {
        if (toolbarItem.id == DescriptionToolbarHelper.ID_CLIPBOARD) {
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.description_copying_type_title)
                    .setSingleChoiceItems(new CharSequence[]{getString(R.string.description_copying_title),
                                    getString(R.string.description_copying_description), getString(R.string.description_copying_both)},
                            Configuration.getDescriptionToolbarCopyingType(getContext()), (dialog, which) -> {
                                // The current type is preselected; choosing one stores it and
                                // closes the dialog.
                                Configuration.setDescriptionToolbarCopyingType(which, getActivity());
                                dialog.dismiss();
                            })
                    .show();
        } else {
            // A long press on any other item shows its title as a hint.
            Toast.makeText(getContext(), toolbarItem.titleResourceId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onToolbarItemProgressBarClick(DescriptionToolbarItem toolbarItem) {
        // Tapping the progress bar stops speech and clears the running state at once.
        if (speechEngine != null) speechEngine.stop();
        clearSpeaking();
    }

    private void toggleFavorite() {
        // The new state comes from the database's answer: FAV_UPDATE makes the entry a favourite,
        // and any other answer clears it.
        item.favorite = db.updateFavorite(item.id, false) == DatabaseHelper.FAV_UPDATE ? 1 : 0;
        // Other pages receive AddFavorite or DeleteFavorite to match.
        componentBox.sendProcess(item.favorite == 1 ? new Action.AddFavorite(getFragmentId(), item)
                : new Action.DeleteFavorite(getFragmentId(), item.id));
        updateToolbar();
    }

    private void bookmark() {
        BookmarkManager manager = BookmarkManager.newInstance(new int[]{item.id}, BookmarkManager.ACTION_TYPE.ADD_ITEM);
        manager.getLifecycle().addObserver(componentBox);
        manager.show(getParentFragmentManager(), "bookmark_manager");
    }

    /** Writes the word's note; saving it empty deletes it. */
    private void editNote() {
        // An existing note is prefilled; a null note means that saving adds a new one.
        NoteItem note = db.getNote(item.id);
        EditText editText = new EditText(requireContext());
        editText.setHint(R.string.description_note_hint);
        if (note != null) editText.setText(note.note);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(item.title)
                .setView(editText)
                .setPositiveButton(R.string.description_note_save, (dialog, which) -> {
                    String text = editText.getText().toString().trim();
                    // Empty text deletes an existing note, or does nothing when there was none.
                    if (text.isEmpty()) {
                        if (note != null) deleteNote(note);
                        return;
                    }
                    NoteItem saved = db.saveNote(item.id, text);
                    // When the save fails, nothing changes.
                    if (saved == null) return;
                    item.hasNote = true;
                    // A new note sends AddNote, and a changed one sends UpdateNote.
                    componentBox.sendProcess(note == null ? new Action.AddNote(getFragmentId(), saved)
                            : new Action.UpdateNote(getFragmentId(), saved));
                    updateToolbar();
                })
                .setNegativeButton(android.R.string.cancel, null);
        // The delete button appears only when a note exists.
        if (note != null) builder.setNeutralButton(R.string.description_note_delete, (dialog, which) -> deleteNote(note));
        builder.show();
    }

    private void deleteNote(NoteItem note) {
        // A failed delete leaves the badge and the other pages unchanged.
        if (!db.deleteNote(note.id)) return;
        item.hasNote = false;
        componentBox.sendProcess(new Action.DeleteNote(getFragmentId(), note));
        updateToolbar();
    }

    private void listen(DescriptionToolbarItem toolbarItem, String text, boolean secondLanguage) {
        if (speechEngine == null) {
            // Made once, with both language locales and this fragment as the listener.
            speechEngine = SpeechEngine.getInstance(Configuration.getFirstLanguageLocale(getContext()),
                    Configuration.getSecondLanguageLocale(getContext()), this);
        }
        // Speaking needs the language enabled in Configuration and available in the engine;
        // otherwise a toast says it is unavailable.
        boolean available = secondLanguage ? Configuration.isTtsSupportSecondLang(getContext()) && speechEngine.isSecondLangAvailable(getContext())
                : Configuration.isTtsSupportFirstLang(getContext()) && speechEngine.isFirstLangAvailable(getContext());
        if (!available) {
            Toast.makeText(getContext(), R.string.description_tts_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // Clears the others first, so only one listen item shows as running at a time.
        clearSpeaking();
        toolbarItem.setRunning(true);
        toolbarAdapter.notifyDataSetChanged();
        speechEngine.speak(secondLanguage ? SpeechEngine.Lang.SECOND_LANG : SpeechEngine.Lang.FIRST_LANG, text, requireActivity());
    }

    /** Clears the running state of the listen items. */
    private void clearSpeaking() {
        if (toolbarItems == null) return;
        for (DescriptionToolbarItem toolbarItem : toolbarItems) toolbarItem.setRunning(false);
        if (toolbarAdapter != null) toolbarAdapter.notifyDataSetChanged();
    }

    private void speechEnded() {
        // The UI change is moved onto the main thread before touching views, and skipped once the
        // fragment is detached.
        if (getActivity() != null) getActivity().runOnUiThread(this::clearSpeaking);
    }

    @Override
    public void onInit(int status, String lang) {
        // An unsupported language ends the running state.
        if (status == TextToSpeech.LANG_NOT_SUPPORTED) speechEnded();
    }

    @Override
    public void onAvailable(boolean isAvailable, String lang) {
        if (!isAvailable) speechEnded();
    }

    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public void onSpeakingStart(String utteranceId) {
    }

    @Override
    public void onCompleted(String utteranceId) {
        speechEnded();
    }

    @Override
    public void onError(String utteranceId) {
        speechEnded();
    }

    @Override
    public void onError(String utteranceId, int errorCode) {
        speechEnded();
    }

    /** "Next" draws from the page the panel was opened from. */
    private WordGenerator.SourceItem lastSource() {
        // The favourite, history and bookmark pages each map to their own source; any other page
        // id draws from all entries.
        switch (Configuration.getLastDescriptionSource(getContext())) {
            case Configuration.FAVORITE_PAGE_ID: return new WordGenerator.SourceItem(WordGenerator.SOURCE_TYPE.FAVORITE);
            case Configuration.HISTORY_PAGE_ID: return new WordGenerator.HistorySourceItem();
            case Configuration.BOOKMARK_PAGE_ID: return new WordGenerator.CustomSourceItem(WordGenerator.SOURCE_TYPE.BOOKMARK);
            default: return new WordGenerator.SourceItem(WordGenerator.SOURCE_TYPE.ALL);
        }
    }

    private void showGenerated(WordGenerator.SourceItem source) {
        ArrayList<WordGenerator.SourceItem> sources = new ArrayList<>();
        sources.add(source);
        // The current id is passed in, and a negative result means no word could be drawn.
        int id = db.generateId(sources, WordGeneratorManager.ACTION_TYPE.TYPE_RANDOM, item.id);
        if (id < 0) {
            Toast.makeText(getContext(), R.string.description_no_word, Toast.LENGTH_SHORT).show();
            return;
        }
        // The current id is pushed only when moving on, so that previous can return to it.
        shownIds.add(item.id);
        componentBox.showDescriptionTransitionFragment(id, MainActivity.ANIMATION_TYPE.ENTER_FROM_RIGHT);
    }

    private void showPrevious() {
        if (shownIds.isEmpty()) {
            Toast.makeText(getContext(), R.string.description_no_previous, Toast.LENGTH_SHORT).show();
            return;
        }
        // Pops the last id. The stack is shared by all instances and is cleared in
        // onCloseDescription.
        componentBox.showDescriptionTransitionFragment(shownIds.remove(shownIds.size() - 1), MainActivity.ANIMATION_TYPE.ENTER_FROM_LEFT);
    }

    private void edit() {
        EditManagerKt dialog = EditManagerKt.Companion.newInstance(item.id, item.title, null, item.lang, EditManagerKt.ACTION_TYPE.EDIT);
        dialog.getLifecycle().addObserver(componentBox);
        dialog.setListener(new AddDialogAbstractListener() {
            @Override
            public void itemEdited(DictItem editedItem) {
                reload(editedItem);
                // Added entries send UpdateItemDescription and others send EditItemDescription;
                // ItemListPage marks the row as edited for both.
                componentBox.sendProcess(editedItem.isAdded ? new Action.UpdateItemDescription(getFragmentId(), editedItem)
                        : new Action.EditItemDescription(getFragmentId(), editedItem));
            }

            @Override
            public void itemRestored(DictItem restoredItem) {
                reload(restoredItem);
                componentBox.sendProcess(new Action.RestoreItemDescription(getFragmentId(), restoredItem));
            }

            @Override
            public void itemDeleted(int itemId) {
                // After a deletion, other pages drop the row and the panel closes.
                componentBox.sendProcess(new Action.DeleteItem(getFragmentId(), itemId));
                componentBox.hideDescriptionView(null);
            }
        });
        dialog.show(getParentFragmentManager(), "edit_manager");
    }

    private void reload(DictItem newItem) {
        // A null item keeps the current entry.
        if (newItem == null) return;
        item = newItem;
        // Redraws only when the view exists.
        if (getView() != null) showItem();
    }

    private void changeTextSize(float step) {
        // getTextSize is in px, so it is divided by scaledDensity to get sp before the step is
        // added. Example: 36 px at scaled density 2 is 18 sp, and plus 2 gives 20 sp.
        float size = descriptionView.getTextSize() / getResources().getDisplayMetrics().scaledDensity + step;
        // Clamps the size to 12 to 40 sp, so repeated taps stop at the bounds.
        size = Math.max(TEXT_SIZE_MIN, Math.min(TEXT_SIZE_MAX, size));
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        // The size is stored, so onCreateView applies it the next time.
        Configuration.updateDescriptionTextSize(getActivity(), size);
    }

    /** Copies the title, the description or both, as Configuration's copying type says. */
    private void copy() {
        int type = Configuration.getDescriptionToolbarCopyingType(getContext());
        // Any type other than title or description copies both: the title, then the body on the
        // next line.
        String text = type == Configuration.DESCRIPTION_TOOLBAR_COPYING_TYPE_TITLE ? item.title
                : type == Configuration.DESCRIPTION_TOOLBAR_COPYING_TYPE_DESCRIPTION ? plainDescription()
                : item.title + "\n" + plainDescription();
        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(item.title, text));
        Toast.makeText(getContext(), R.string.description_copied, Toast.LENGTH_SHORT).show();
    }

    private void showToolbarManager() {
        DescriptionToolbarManager manager = new DescriptionToolbarManager();
        manager.getLifecycle().addObserver(componentBox);
        // The manager's listener rebuilds the toolbar.
        manager.setListener(this::updateToolbar);
        manager.show(getParentFragmentManager(), "description_toolbar_manager");
    }

    /** Slides the page out to the right, then tells the listener. */
    public void removeFragmentWithAnimation(Animator.AnimatorListener listener) {
        View view = getView();
        // Without a view, a zero-length animator still runs, so the listener is called in either
        // case.
        ValueAnimator animator = view != null
                ? ObjectAnimator.ofFloat(view, "translationX", 0f, view.getWidth())
                : ValueAnimator.ofFloat(0f, 1f);
        // The slide lasts 300 ms and moves the view by its full width.
        animator.setDuration(view != null ? 300 : 0);
        animator.addListener(listener);
        animator.start();
    }

    @Override
    public void onAddFavorite(DictItem dictItem) {
        // Only actions about the shown entry change its icons.
        if (item != null && item.equals(dictItem)) {
            item.favorite = 1;
            updateToolbar();
        }
    }

    @Override
    public void onDeleteFavorite(int itemId) {
        if (item != null && item.id == itemId) {
            item.favorite = 0;
            updateToolbar();
        }
    }

    @Override
    public void onDeleteItem(int itemId) {
        // When the shown entry is deleted elsewhere, the panel closes.
        if (item != null && item.id == itemId) componentBox.hideDescriptionView(null);
    }

    @Override
    public void onCloseDescription() {
        // Closing the panel ends the previous chain and stops any speech.
        shownIds.clear();
        if (speechEngine != null) speechEngine.stop();
    }
}
