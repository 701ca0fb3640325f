/*
 * Builds the dialog from its arguments and turns the user's choices into a Set that it hands to a
 * player fragment. Mode 2, or a missing set, builds a new Set from the checked source button;
 * otherwise the given Set is changed in place. Spinner positions map through COUNTS, ORDERS and
 * LANGUAGES, so each array's order must match its spinner's entries. The auto-next checkbox starts
 * from a stored flag and writes it back on Start, besides passing it to the player in the set's
 * bundle.
 */
package com.bravolor.mainmodel.screen.training

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.Spinner
import androidx.fragment.app.DialogFragment
import com.bravolor.mainmodel.helper.ComponentBox
import com.bravolor.mainmodel.helper.Configuration
import com.bravolor.mainmodel.screen.training.flashcard.FlashcardPlayer
import com.bravolor.mainmodel.screen.training.listening.ListeningPlayer
import com.bravolor.mainmodel.screen.training.quiz.QuizPlayer
import com.bravolor.model.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The set manager. Mode 1 opens the given set, mode 2 creates a new one, so its source is picked
 * here too. The user sets how many words, their order, their language and (quiz, listening)
 * whether the player moves on by itself, a choice offered again next time; Start opens the
 * player (1 flashcards, 2 quiz, 3 listening) through the host's frame layout.
 */
class ManagerV2 : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val mode = args.getInt("mode")
        val player = args.getInt("player")
        // Null for a new set; mode 1 without a set behaves like mode 2 for both title and Start.
        val given: Set? = args.getParcelable("set")
        val context = requireContext()
        // Inflated without a parent, since the dialog builder places the view.
        val view = layoutInflater.inflate(R.layout.dialog_set_manager, null)

        // A new set offers the sources the training page offers: random always, the others while
        // their pages are shown.
        view.findViewById<View>(R.id.set_source_row).visibility = if (mode == 2) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.source_favorite).visibility = visibleIf(Configuration.getPageVisibility(context, Configuration.FAVORITE_PAGE_ID))
        view.findViewById<View>(R.id.source_bookmark).visibility = visibleIf(Configuration.getPageVisibility(context, Configuration.BOOKMARK_PAGE_ID))
        view.findViewById<View>(R.id.source_history).visibility = visibleIf(Configuration.getPageVisibility(context, Configuration.HISTORY_PAGE_ID))

        // With one language the row is hidden and Start stores PRIMARY_LANGUAGE_BOTH whatever the
        // spinner shows.
        val twoLanguages = Configuration.isTwoLanguageSupport(context)
        view.findViewById<View>(R.id.set_language_row).visibility = visibleIf(twoLanguages)
        // Entries follow LANGUAGES: position 0 both, 1 the first language, 2 the second.
        view.findViewById<Spinner>(R.id.set_language).adapter = ArrayAdapter(
            context, android.R.layout.simple_spinner_dropdown_item, listOf(
                getString(R.string.training_set_both_languages),
                Configuration.getFirstLanguageTitle(context),
                Configuration.getSecondLanguageTitle(context)
            )
        )
        val autoNext = view.findViewById<CheckBox>(R.id.set_auto_next)
        // The checkbox is shown to quiz and listening only, but its value goes into the set and
        // the stored flag for every player.
        autoNext.visibility = visibleIf(player != 1)
        // Starts from the value saved on the last Start, or false the first time.
        autoNext.isChecked = Configuration.getBoolean(context, Configuration.KEY_QUIZ_AUTO_NEXT_QUESTION_STATE, false)

        val title = if (mode == 2 || given == null) getString(R.string.training_new_set) else getString(titleOf(given))
        return MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setView(view)
            .setPositiveButton(R.string.training_start) { _, _ ->
                val set = if (mode == 2 || given == null) newSet(view.findViewById<RadioGroup>(R.id.set_source).checkedRadioButtonId) else given
                // The title always follows the source, replacing any title a given set had.
                set.title = getString(titleOf(set))
                // Position 1 gives 20 words, position 3 gives 0, which means all words.
                set.count = COUNTS[view.findViewById<Spinner>(R.id.set_count).selectedItemPosition]
                set.order = ORDERS[view.findViewById<Spinner>(R.id.set_order).selectedItemPosition]
                set.language = if (twoLanguages) LANGUAGES[view.findViewById<Spinner>(R.id.set_language).selectedItemPosition]
                else Configuration.PRIMARY_LANGUAGE_BOTH
                // The player reads this key from the set's bundle.
                set.variableBundle.putBoolean("auto_next_question", autoNext.isChecked)
                // Saved so the checkbox starts the same way next time.
                Configuration.putBoolean(context, Configuration.KEY_QUIZ_AUTO_NEXT_QUESTION_STATE, autoNext.isChecked)
                open(player, set)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    private fun visibleIf(shown: Boolean) = if (shown) View.VISIBLE else View.GONE

    /**
     * Any id not matched, including -1 for no checked button, gives a RandomSet, whose empty
     * category list means any category.
     */
    private fun newSet(sourceButton: Int): Set = when (sourceButton) {
        R.id.source_favorite -> Set.FavoriteSet()
        R.id.source_bookmark -> Set.BookmarkSet()
        R.id.source_history -> Set.HistorySet()
        else -> Set.RandomSet()
    }

    /**
     * Uses the source codes of Set's subclasses; 0 and any unknown code get the random title.
     */
    private fun titleOf(set: Set) = when (set.source) {
        -1 -> R.string.flashcard_set_favorite
        -2 -> R.string.flashcard_set_bookmark
        -3 -> R.string.flashcard_set_history
        else -> R.string.flashcard_set_random
    }

    /**
     * Player codes other than 2 and 3 open flashcards; when the host activity isn't a ComponentBox
     * the player is built but not shown.
     */
    private fun open(player: Int, set: Set) {
        val fragment = when (player) {
            2 -> QuizPlayer.newInstance(set)
            3 -> ListeningPlayer.newInstance(set)
            else -> FlashcardPlayer.newInstance(set)
        }
        (activity as? ComponentBox)?.showFrameLayoutDialog(
            fragment, R.anim.flashcard_fragment_enter_from_right, R.anim.flashcard_fragment_exit_to_left
        )
    }

    companion object {
        /** Words per set for the count choices; 0 is all. */
        private val COUNTS = intArrayOf(10, 20, 50, 0)

        /** Sort codes for the order choices: random, newest, oldest, A to Z. */
        private val ORDERS = intArrayOf(
            Set.ORDER_RANDOM, Configuration.SORT_BY_DATE_DESC, Configuration.SORT_BY_DATE_ASC, Configuration.SORT_BY_NAME_ASC
        )

        /**
         * Order matches the language spinner: both, first, second.
         */
        private val LANGUAGES = intArrayOf(
            Configuration.PRIMARY_LANGUAGE_BOTH, Configuration.PRIMARY_LANGUAGE_FIRST, Configuration.PRIMARY_LANGUAGE_SECOND
        )

        /** Mode 1 opens [set], mode 2 creates a set; player 1 flashcards, 2 quiz, 3 listening. */
        @JvmOverloads
        fun newInstance(mode: Int, player: Int, set: Set? = null) = ManagerV2().apply {
            // The keys match those read in onCreateDialog; a null set gives a new-set dialog.
            arguments = Bundle().apply {
                putInt("mode", mode)
                putInt("player", player)
                putParcelable("set", set)
            }
        }
    }
}
