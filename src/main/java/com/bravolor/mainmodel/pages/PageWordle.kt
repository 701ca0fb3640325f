/*
 * Hosts the word game screen. The view model owns the game and exposes it as LiveData streams and
 * one-off effects, which this page turns into tile, keyboard and panel updates. Key presses flow
 * from the keyboard listener into the view model, and its state and effect observers redraw the
 * grid. A finished game shows a result panel whose countdown ticks each second and restarts the
 * game once the day id from the shared TimeManager changes. Menu choices either restart the game
 * with another length or language, or reset it after confirmation.
 */
package com.bravolor.mainmodel.pages

import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bravolor.mainmodel.helper.Configuration
import com.bravolor.mainmodel.helper.FragmentConnection
import com.bravolor.mainmodel.helper.wordle.ComponentBuilder
import com.bravolor.mainmodel.helper.wordle.GameEffect
import com.bravolor.mainmodel.helper.wordle.GameState
import com.bravolor.mainmodel.helper.wordle.KeyboardBuilder
import com.bravolor.mainmodel.helper.wordle.TimeManager
import com.bravolor.mainmodel.helper.wordle.WordleDataSource
import com.bravolor.mainmodel.helper.wordle.WordleViewModel
import com.bravolor.mainmodel.mapper.fromLetterStatus
import com.bravolor.model.R
import kotlinx.coroutines.launch

/**
 * The daily word game tab (page 14): letterCount + 1 rows of tiles over an on-screen keyboard.
 * WordleViewModel runs the game, ComponentBuilder draws the tiles and KeyboardBuilder the keys.
 * A finished game shows its result, the stats and the time to the next word; tapping a guessed
 * row opens that word's description.
 */
class PageWordle : FragmentConnection(), KeyboardBuilder.OnKeyboardClickListener {

    /**
     * One instance goes to both the data source and the view model factory and is also read here,
     * so all three work from the same day id.
     */
    private val timeManager = TimeManager()
    private lateinit var viewModel: WordleViewModel
    private lateinit var componentBuilder: ComponentBuilder
    private lateinit var keyboardBuilder: KeyboardBuilder
    private lateinit var gridView: View
    private lateinit var keyboardView: View
    private lateinit var messageView: View
    private lateinit var resultView: View
    private lateinit var countdownView: TextView
    /**
     * The day id recorded when the result panel was last shown; updateCountdown compares against
     * it to notice the day change.
     */
    private var shownDay = 0
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the ticks that
     * updateCountdown posted.
     */
    private val tick = Runnable { updateCountdown() }

    override fun getFragmentId(): Int = Configuration.WORDLE_PAGE_ID

    override fun getTitle(): String = getString(R.string.nav_wordle_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate rather than with the view, so the fragment-scoped view model and its
        // game outlive a view recreation.
        viewModel = ViewModelProvider(
            this,
            WordleViewModel.Factory(WordleDataSource(requireActivity(), timeManager), timeManager)
        )[WordleViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.page_wordle, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gridView = view.findViewById(R.id.wordle_grid)
        keyboardView = view.findViewById(R.id.wordle_keyboard)
        messageView = view.findViewById(R.id.wordle_message)
        resultView = view.findViewById(R.id.wordle_result)
        countdownView = view.findViewById(R.id.wordle_countdown)
        view.findViewById<View>(R.id.wordle_share).setOnClickListener { share() }

        componentBuilder = ComponentBuilder(requireContext()).apply {
            mainView = gridView
            layoutInflater = this@PageWordle.layoutInflater
            // Tapping a row opens the description of the word guessed in it; a row without a word
            // yields null and does nothing.
            onCellClicked = { row, _, _ -> viewModel.getItemByRow(row)?.let { componentBox?.showDescription(it) } }
        }
        keyboardBuilder = KeyboardBuilder(requireContext()).apply {
            this.view = keyboardView
            letterView = R.layout.wordle_keyboard_key
            layoutInflater = this@PageWordle.layoutInflater
            bind(this@PageWordle)
        }

        // Registered in this order so a restarted view rebuilds the grid before filling it.
        viewModel.state.observe(viewLifecycleOwner) { onState(it) }
        // Each entry pairs a guessed word's letters with their statuses, and its index is the grid
        // row it fills.
        viewModel.enteredWords.observe(viewLifecycleOwner) { words ->
            words.forEachIndexed { row, word ->
                componentBuilder.setCharactersState(word.first, row, word.second.map { ComponentBuilder.LetterState::class.fromLetterStatus(it) })
            }
        }
        // Letters of the unfinished guess are drawn as pending in the row after the last submitted
        // word.
        viewModel.enteredCharacters.observe(viewLifecycleOwner) { characters ->
            componentBuilder.updateLetterState(characters, currentRow(), ComponentBuilder.LetterState.Pending)
        }
        viewModel.keyboardStates.observe(viewLifecycleOwner) { states ->
            states.forEach { keyboardBuilder.setKeyboardState(KeyboardBuilder.KeyboardState::class.fromLetterStatus(it.second), it.first) }
        }
        viewModel.effect.observe(viewLifecycleOwner) { onEffect(it) }
        // Called last, once every observer is attached, so the initial state and effects reach
        // observers already in place.
        viewModel.init()
    }

    override fun onPause() {
        super.onPause()
        // Keeps the letters typed in the current row.
        viewModel.save()
    }

    override fun onDestroyView() {
        // The countdown reposts itself every second; cancelling it here stops ticks from touching
        // a destroyed view.
        countdownView.removeCallbacks(tick)
        super.onDestroyView()
    }

    override fun onKeyClick(key: String) = viewModel.sendKey(key)

    override fun onDeleteClick() = viewModel.removeLastKey()

    override fun onSubmitClick() = viewModel.submit()

    /**
     * Submitted words count the used rows: after two guesses typing goes to row 2, the third row;
     * with no value yet it is row 0.
     */
    private fun currentRow(): Int = viewModel.enteredWords.value?.size ?: 0

    private fun onState(state: GameState) {
        when (state) {
            is GameState.Running -> showGame(state.letterCount, state.language, null)
            is GameState.Finished -> showGame(state.letterCount, state.language, state.isWon)
            // Locked and Unlocked only toggle keyboard input and leave the grid as it is.
            GameState.Locked -> keyboardBuilder.unlock = false
            GameState.Unlocked -> keyboardBuilder.unlock = true
            GameState.Error -> {
                gridView.visibility = View.GONE
                keyboardView.visibility = View.GONE
                showResult(null)
                messageView.visibility = View.VISIBLE
            }
        }
    }

    private fun showGame(letterCount: Int, language: Int, isWon: Boolean?) {
        messageView.visibility = View.GONE
        gridView.visibility = View.VISIBLE
        keyboardView.visibility = View.VISIBLE
        componentBuilder.letterCount = letterCount
        // One row per guess: a game allows letterCount + 1 guesses.
        componentBuilder.rowCount = letterCount + 1
        componentBuilder.build()
        // Keys come from the chosen language's character set and are enabled again, since a Locked
        // state may have disabled them.
        keyboardBuilder.letters = Configuration.getKeyboardCharacters(requireActivity(), language)
        keyboardBuilder.unlock = true
        // Built in a coroutine tied to the view's lifecycle, so the work is cancelled if the view
        // is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch { keyboardBuilder.build() }
        // Running passes null, which hides the result panel; Finished passes its outcome, which
        // shows it.
        showResult(isWon)
    }

    private fun onEffect(effect: GameEffect) {
        // Shorthand for the class that the fromLetterStatus mapper extends. CharacterEntered
        // places the key at the position given by the number of typed characters, while
        // WordEntered carries its own row and index.
        val letterState = ComponentBuilder.LetterState::class
        when (effect) {
            is GameEffect.CharacterEntered -> componentBuilder.updateLetterState(
                effect.key, currentRow(), viewModel.enteredCharacters.value?.size ?: 0,
                ComponentBuilder.LetterState.Pending, animate = true
            )
            is GameEffect.WordEntered -> componentBuilder.setCharacterState(
                effect.char, effect.row, effect.index, letterState.fromLetterStatus(effect.state), animate = true
            )
            is GameEffect.KeyboardCharEntered -> keyboardBuilder.setKeyboardState(
                KeyboardBuilder.KeyboardState::class.fromLetterStatus(effect.state), effect.char
            )
            // Posted: the view model records the end and saves it only after sending this effect.
            is GameEffect.Finished -> countdownView.post { showResult(effect.isWon) }
            GameEffect.NotEnoughLetters -> refuse(R.string.wordle_not_enough_letters)
            GameEffect.NotInWordList -> refuse(R.string.wordle_not_in_word_list)
            // An Error effect changes nothing on screen here.
            GameEffect.Error -> Unit
        }
    }

    private fun refuse(message: Int) {
        // Both refusals shake only the unfinished row, and the toast then explains why the guess
        // was rejected.
        componentBuilder.shake(currentRow())
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /** Shows the end-of-game panel for a finished game (isWon not null), hides it otherwise. */
    private fun showResult(isWon: Boolean?) {
        // Any earlier tick is dropped first, so repeated calls never leave two countdown loops
        // running.
        countdownView.removeCallbacks(tick)
        resultView.visibility = if (isWon == null) View.GONE else View.VISIBLE
        if (isWon == null) return
        requireView().findViewById<TextView>(R.id.wordle_result_title)
            .setText(if (isWon) R.string.wordle_won else R.string.wordle_lost)
        requireView().findViewById<TextView>(R.id.wordle_stats).text = statsText()
        shownDay = timeManager.getUniqueDailyId()
        updateCountdown()
    }

    /** Ticks every second; once the day has changed, the next game is loaded. */
    private fun updateCountdown() {
        // On a new day the loop ends without reposting; the restarted game's state decides whether
        // the panel, and with it a new countdown, comes back.
        if (timeManager.getUniqueDailyId() != shownDay) {
            viewModel.restart()
            return
        }
        // The value is shown as a duration: 3,725,000 gives 3725 seconds, which formatElapsedTime
        // shows as 1:02:05.
        val seconds = viewModel.getCurrentGameExpiresTimeMillis() / 1000
        countdownView.text = getString(R.string.wordle_next_game, DateUtils.formatElapsedTime(seconds))
        countdownView.postDelayed(tick, 1000)
    }

    private fun statsText(): String {
        val stats = viewModel.getStats()
        // The two stats values fill the string's two placeholders in order.
        return getString(R.string.wordle_stats, stats.first, stats.second)
    }

    private fun share() {
        // Nothing is shared while the view model has no result.
        val result = viewModel.getResult() ?: return
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, getString(R.string.nav_wordle_title) + result)
        // A chooser with no title lets the receiving app be picked for the plain text, which is
        // the game title followed by the result.
        startActivity(Intent.createChooser(intent, null))
    }

    /** Starts the game of another length or language. */
    private fun changeGame(letterCount: Int, language: Int) {
        // Both settings are stored before the restart so the new game starts with the chosen
        // length and language together.
        viewModel.letterCount = letterCount
        viewModel.language = language
        viewModel.restart()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.wordle_options_menu, menu)
        super.onCreateMenu(menu, menuInflater)
        val context = requireContext()
        menu.findItem(
            when (viewModel.letterCount) {
                // Any length other than 4 or 6 checks the five-letter item.
                4 -> R.id.wordle_letters_4
                6 -> R.id.wordle_letters_6
                else -> R.id.wordle_letters_5
            }
        )?.isChecked = true
        // Switching language is offered only when both languages support the game.
        menu.findItem(R.id.wordle_language)?.isVisible =
            Configuration.isSupportWordleForFirstLanguage(context) && Configuration.isSupportWordleForSecondLanguage(context)
        menu.findItem(R.id.wordle_language_first)?.title = Configuration.getFirstLanguageTitle(context)
        menu.findItem(R.id.wordle_language_second)?.title = Configuration.getSecondLanguageTitle(context)
        // Language 1 is the second language; any other value checks the first.
        menu.findItem(if (viewModel.language == 1) R.id.wordle_language_second else R.id.wordle_language_first)?.isChecked = true
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // The base result is ignored; this method's own return tells whether the item was handled.
        super.onMenuItemSelected(menuItem)
        when (menuItem.itemId) {
            R.id.wordle_letters_4 -> changeGame(4, viewModel.language)
            R.id.wordle_letters_5 -> changeGame(5, viewModel.language)
            R.id.wordle_letters_6 -> changeGame(6, viewModel.language)
            R.id.wordle_language_first -> changeGame(viewModel.letterCount, 0)
            R.id.wordle_language_second -> changeGame(viewModel.letterCount, 1)
            R.id.wordle_statistics -> AlertDialog.Builder(requireContext())
                .setTitle(R.string.wordle_statistics)
                .setMessage(statsText())
                .setPositiveButton(android.R.string.ok, null)
                .show()
            // Play again resets the game only on the positive answer; the negative button leaves
            // the game as it is.
            R.id.wordle_play_again -> AlertDialog.Builder(requireContext())
                .setMessage(R.string.wordle_play_again_message)
                .setPositiveButton(android.R.string.yes) { _, _ -> viewModel.reset() }
                .setNegativeButton(android.R.string.no, null)
                .show()
            else -> return false
        }
        // The menu is built again so the checked length and language follow the change.
        activity?.invalidateMenu()
        return true
    }
}
