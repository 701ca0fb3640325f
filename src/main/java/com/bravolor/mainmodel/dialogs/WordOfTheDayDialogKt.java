/*
 * Starts loading the day's word in onCreate on a background task while onCreateDialog builds the
 * views. Both paths call loadItem, so the views are filled by whichever finishes last. The action
 * buttons each check dictItem first and work through the shared DatabaseHelper. Favorite toggles
 * are written to the database and then forwarded to the host's ComponentBox, while bookmarks open
 * BookmarkManager as a child fragment. The "don't show again" flag that permanentlyClose writes is
 * the one shouldShow reads, both keyed by TimeManager's daily id. The nested Companion class only
 * forwards to the statics.
 */
package com.bravolor.mainmodel.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.helper.Action;
import com.bravolor.mainmodel.helper.ComponentBox;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.LanguageManager;
import com.bravolor.mainmodel.helper.wordle.TimeManager;
import com.bravolor.mainmodel.others.GetItemsAsysn;
import com.bravolor.mainmodel.screen.bookmark.BookmarkManager;
import com.bravolor.model.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Shows the word picked for the current daily id. The host activity must implement ComponentBox,
 * because favorite changes are forwarded to it.
 */
public class WordOfTheDayDialogKt extends DialogFragment {
    /**
     * Created in onCreate and shared by the load task and the favorite and bookmark handlers.
     */
    DatabaseHelper db;
    ComponentBox componentBox;
    /**
     * Written by the background task, so it stays null until the load has finished and whenever
     * getWordOfDay gives null.
     */
    DictItem dictItem = null;
    /**
     * Null until onCreateDialog inflates the layout; onPostExecute uses title to tell whether that
     * has happened.
     */
    TextView title, category, description;
    ImageView favoriteButton;

    public static WordOfTheDayDialogKt newInstance() {
        return new WordOfTheDayDialogKt();
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        Timber.v("bug1 1");

        // Must exist before the load task below starts, since the task reads db.
        db = DatabaseHelper.newInstance(getActivity(), null);

        Timber.v("bug1 2");

        // This cast throws ClassCastException when the host activity is not a ComponentBox.
        componentBox = (ComponentBox) getActivity();

        // Load today's word in the background
        new GetItemsAsysn() {
            @Override
            protected String doInBackground(String... strings) {
                // TimeManager's daily id selects the word, so every opening under the same id asks
                // for the same entry. dictItem stays null until this finishes, so every handler
                // below checks it for null first.
                dictItem = db.getWordOfDay(new TimeManager().getUniqueDailyId(), getContext());
                // The task's result is unused; the word is passed on through dictItem.
                return null;
            }


            @Override
            protected void onPostExecute(String unused) {
                super.onPostExecute(unused);
                // If the views don't exist yet, the loadItem call in onCreateDialog fills them
                // instead.
                if (title != null) loadItem();
            }
        }.execute("");

        Timber.v("bug1 3");

        super.onCreate(savedInstanceState);

    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated with no parent because it becomes the dialog's content view, hence the lint
        // suppression.
        View v = getActivity().getLayoutInflater().inflate(R.layout.word_of_the_day_dialog, null);

        favoriteButton = v.findViewById(R.id.favorite);
        title = v.findViewById(R.id.title);
        description = v.findViewById(R.id.description);
        category = v.findViewById(R.id.category);

        v.findViewById(R.id.close_btn).setOnClickListener(view -> closeDialog());
        // Share, favorite and bookmark do nothing until dictItem is loaded.
        v.findViewById(R.id.share).setOnClickListener(view -> share());
        favoriteButton.setOnClickListener(view -> updateFavorite());
        v.findViewById(R.id.bookmark).setOnClickListener(view -> addToBookmark());
        v.findViewById(R.id.dont_show_again).setOnClickListener(view -> permanentlyClose());

        // The date header is the full month name, a two-digit day and a four-digit year in the
        // app's current locale. If formatting fails, the date view keeps its inflated text and the
        // dialog still opens.
        try {
            Locale currentLocale = LanguageManager.getCurrentLocale(getContext());
            String strDate = new SimpleDateFormat("MMMM dd, yyyy", currentLocale).format(new Date(System.currentTimeMillis()));
            TextView dateTV = v.findViewById(R.id.date);
            dateTV.setText(strDate);
        } catch (Exception e) {

        }


        Dialog dialog = new Dialog(getActivity());
        // With no window title, the layout's own header is the only one.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        // A touch outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // A transparent window background means only the layout's own background is drawn. The
        // width fills the screen and the height wraps the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Fills the views now only if the background load has already finished.
        loadItem();
        return dialog;
    }

    /**
     * Fills the views from dictItem. With no item loaded, nothing changes, since loadFavorite
     * checks for null too.
     */
    private void loadItem() {
        if (dictItem != null) {
            // The title is parsed as HTML, so markup in it is rendered rather than shown as text.
            title.setText(Html.fromHtml(dictItem.title));

            description.setText(Html.fromHtml(dictItem.getBody(getContext())));

            // The category line appears only when category mode is on and the item has a category.
            // Otherwise it keeps its visibility from the layout.
            if (Configuration.isCategoryModeEnabled(getContext()) && dictItem.categoryItem != null) {
                category.setText(dictItem.categoryItem.title);
                category.setVisibility(View.VISIBLE);
            }
        }
        // Runs even with no item, but it draws the heart only once dictItem is set.
        loadFavorite();
    }

    private void share() {
        // Nothing is shared once the fragment has been detached.
        if (dictItem != null && getContext() != null) {
            String shareText;

            if (Configuration.isCategoryModeEnabled(getContext()) && dictItem.categoryItem != null) {
                // The body is stored as HTML and is converted to plain text before sharing.
                shareText = dictItem.title + "\n" + dictItem.categoryItem.title + "\n\n" + Html.fromHtml(dictItem.getBody(getContext())).toString();
            } else {
                shareText = dictItem.title + "\n\n" + Html.fromHtml(dictItem.getBody(getContext())).toString();
            }

            Helper.share(shareText, -1, -1, getActivity());
        }
    }

    private void loadFavorite() {
        if (dictItem != null) {
            // Only a favorite value of 1 counts; any other value shows the outline.
            favoriteButton.setImageResource(dictItem.favorite == 1 ? R.drawable.heart : R.drawable.heart_outline);
            // Red when the word is a favorite, otherwise the configured primary color.
            favoriteButton.setImageTintList(ColorStateList.valueOf(dictItem.favorite == 1 ? Color.RED : Configuration.getPrimaryColor(getContext())));
        }
    }

    /**
     * The database call toggles the favorite and returns the resulting state. FAV_UPDATE means the
     * item is now a favorite; any other code means it was removed. The host is told either way.
     */
    private void updateFavorite() {
        if (dictItem != null && db != null ) {
            int action = db.updateFavorite(dictItem.id, false);


            // The local copy follows the database result so that loadFavorite draws the new state.
            dictItem.favorite = action == DatabaseHelper.FAV_UPDATE ? 1 : 0;
            if (action == DatabaseHelper.FAV_UPDATE) {
                // The host gets the whole item for an added favorite, while a removal below sends
                // only the id.
                componentBox.sendProcess(new Action.AddFavorite(-1, dictItem));
            } else {
                componentBox.sendProcess(new Action.DeleteFavorite(-1, dictItem.id));
            }

            loadFavorite();
        }
    }

    private void addToBookmark() {
        if (dictItem != null && db != null) {
            // Opens the bookmark picker preloaded with this single item id.
            BookmarkManager bookmarkManager = BookmarkManager.newInstance(new int[]{dictItem.id}, BookmarkManager.ACTION_TYPE.ADD_ITEM);

            // Showing a fragment on a finishing activity throws. Any other failure while showing
            // is recorded to Crashlytics instead of crashing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                try {
                    // The picker is shown through this fragment's child manager, so it belongs to
                    // this dialog.
                    bookmarkManager.show(getChildFragmentManager(), "bookmark_manager");
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    /**
     * The flag is keyed by the current daily id, so it hides the dialog only while that id stays
     * the same.
     */
    private void permanentlyClose() {
        int id = new TimeManager().getUniqueDailyId();

        // With a daily id of 5 the key is "permanently_close_5"; the next id finds no flag, so the
        // dialog may show again.
        Configuration.putBoolean(getContext(), "permanently_close_" + id, true);
        closeDialog();
    }

    private void closeDialog() {
        // getDialog is null when no dialog exists, and the close is then skipped.
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    /**
     * Returns true while the setting is on, unless "don't show again" was chosen under the current
     * daily id.
     */
    public static boolean shouldShow(Context context) {
        int id = new TimeManager().getUniqueDailyId();

        // The setting must be on and the flag for the current daily id unset; if either fails, the
        // dialog is hidden.
        return Configuration.isWordOfTheDayEnabled(context) && !Configuration.getBoolean(context, "permanently_close_" + id, false);
    }

    /** The statics under the name MainActivity calls them by (WordOfTheDayDialogKt.Companion). */
    public static final class Companion {
        /**
         * Forwards unchanged, so both names always give the same answer.
         */
        public static boolean shouldShow(Context context) {
            return WordOfTheDayDialogKt.shouldShow(context);
        }

        public static WordOfTheDayDialogKt newInstance() {
            return WordOfTheDayDialogKt.newInstance();
        }
    }
}
