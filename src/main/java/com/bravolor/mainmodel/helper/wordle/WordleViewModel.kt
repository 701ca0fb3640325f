/*
 * Runs one word-guessing game for the UI: init loads a GameModel from WordleDataSource and
 * publishes its words, pending characters and GameState through LiveData. Key input fills the
 * pending-character list, and submit checks and scores it, then plays per-letter effects with
 * pauses. It ends by saving. init must finish before input has any effect, because gameModel is
 * only filled there. save copies the live lists back into that model before persisting.
 */
package com.bravolor.mainmodel.helper.wordle

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.bravolor.mainmodel.extension.Pair
import com.bravolor.mainmodel.extension.SingleLiveEvent
import com.bravolor.mainmodel.extension.removeLastItem
import com.bravolor.mainmodel.helper.TimerUtil
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WordleViewModel(
    private val dataSource: WordleDataSource,
    private val timeManager: TimeManager
) : ViewModel() {

    /**
     * Each entry pairs a submitted word with the per-letter states returned by GameModel.compare.
     * The list is changed in place through value?.add or clear, which does not by itself notify
     * observers.
     */
    private val _enteredWords: MutableLiveData<MutableList<Pair<String, List<Int>>>> =
        MutableLiveData(mutableListOf())
    val enteredWords: LiveData<MutableList<Pair<String, List<Int>>>> = _enteredWords

    private val _enteredCharacters: MutableLiveData<MutableList<String>> =
        MutableLiveData(mutableListOf())
    val enteredCharacters: LiveData<MutableList<String>> = _enteredCharacters

    // A character in its place (state 3) is always added, any other state only once per character
    val keyboardStates: LiveData<List<Pair<Char, Int>>>
        get() = _enteredWords.switchMap {
            MutableLiveData<List<Pair<Char, Int>>>(mutableListOf<Pair<Char, Int>>().apply {
                it.forEach {
                    it.first.toList().forEachIndexed { index, c ->
                        val state = it.second[index]
                        if (state == 3) {
                            add(Pair(c, state))
                        } else if (none { it.first == c }) {
                            add(Pair(c, state))
                        }
                    }
                }
            })
        }

    private val _effect = SingleLiveEvent<GameEffect>()
    val effect: SingleLiveEvent<GameEffect> get() = _effect
    private val _state = MutableLiveData<GameState>()
    val state: LiveData<GameState> get() = _state
    private val _isLoading: MutableLiveData<Boolean> = MutableLiveData(false)
    val isLoading: LiveData<Boolean> get() = _isLoading
    /**
     * Null until an init coroutine has called dataSource.getGameModel().
     */
    private var gameModel = MutableLiveData<GameModel>()

    /**
     * Read straight from dataSource on every access. The input limits in sendKey and submit
     * therefore follow a change at once, while the loaded GameModel stays until init runs again.
     */
    var letterCount: Int
        get() = dataSource.letterCount
        set(value) {
            dataSource.letterCount = value
        }

    var language: Int
        get() = dataSource.language
        set(value) {
            dataSource.language = value
        }

    /**
     * Persists only when at least one word was submitted, so a game with no guesses is never
     * written.
     */
    fun save() {
        TimerUtil("viewmodel save")
        gameModel.value?.apply {
            _enteredCharacters.value?.let { enteredCharacters = it }
            _enteredWords.value?.let { enteredWords = it }
        }
            ?.apply { if (enteredWords.isNotEmpty()) dataSource.save(this) }
        TimerUtil("viewmodel save")
    }

    /**
     * init starts its own coroutine, so the reload runs after this one has saved.
     */
    fun restart() {
        viewModelScope.launch {
            save()
            init()
        }
    }

    /**
     * Because both lists are emptied first, the save inside restart finds no words and skips
     * persisting.
     */
    fun reset() {
        dataSource.reset()
        _enteredCharacters.value?.clear()
        _enteredWords.value?.clear()
        restart();
    }

    /**
     * Saves any current game before loading another. Too few items or no characters raise both an
     * Error effect and an Error state, while a null model sets only the state. The lists are
     * copied with toMutableList, so input edits reach the model only through save.
     */
    fun init() {
        viewModelScope.launch {
            TimerUtil.start("viewModelInit")
            // handleLoading posts, so observers see the flag change asynchronously rather than
            // within this call.
            handleLoading(true)
            if (gameModel.value != null) {
                save()
            }
            if (dataSource.itemsCount < 2) {
                _effect.value = GameEffect.Error
                _state.value = GameState.Error
                handleLoading(false)
                return@launch
            }
            if (dataSource.characters.isEmpty()) {
                _effect.value = GameEffect.Error
                _state.value = GameState.Error
                handleLoading(false)
                return@launch
            }
            gameModel.value = dataSource.getGameModel()
            if (gameModel.value == null) {
                _state.value = GameState.Error
                handleLoading(false)
                return@launch
            }
            if (gameModel.value?.finished == true) {
                _state.value = GameState.Finished(
                    gameModel.value?.isWon ?: false,
                    dataSource.letterCount,
                    dataSource.language
                )
            } else {
                _state.value = GameState.Running(
                    dataSource.letterCount,
                    dataSource.language
                )
            }
            _enteredWords.value = gameModel.value?.enteredWords?.toMutableList() ?: mutableListOf()
            _enteredCharacters.value =
                gameModel.value?.enteredCharacters?.toMutableList() ?: mutableListOf()
            handleLoading(false)
            TimerUtil.end("viewModelInit")
        }
    }

    /**
     * Once letterCount characters are pending, further keys are dropped without any effect.
     */
    fun sendKey(key: String) {
        if (gameModel.value?.finished == true) {
            return
        }
        if ((_enteredCharacters.value?.size ?: 0) < dataSource.letterCount) {
            _effect.value = GameEffect.CharacterEntered(key)
            _enteredCharacters.value?.add(key)
        }
    }

    /**
     * Ignored after the game has finished, like the other input methods.
     */
    fun removeLastKey() {
        if (gameModel.value?.finished == true) {
            return
        }
        _enteredCharacters.removeLastItem()
    }

    fun submit() {
        if (gameModel.value?.finished == true) {
            return
        }
        Log.v("alden", "alden: submit: 1: ${_enteredCharacters.value?.size} - ${dataSource.letterCount}")
        // A short entry only raises an effect; the pending characters are kept for the player to
        // complete.
        if ((_enteredCharacters.value?.size ?: 0) < dataSource.letterCount) {
            _effect.value = GameEffect.NotEnoughLetters
            return
        }
        val word = _enteredCharacters.value?.joinToString("") ?: ""
        viewModelScope.launch {
            Log.v("alden", "alden: submit: " + word + " - " + gameModel.value?.text)
            val isExists = dataSource.isWordExists(word)
            if (!isExists) {
                _effect.value = GameEffect.NotInWordList
                return@launch
            }
            // The state stays Locked while the letter effects play. It becomes Unlocked only on a
            // null comparison or an unfinished, unsolved guess.
            _state.value = GameState.Locked
            // Both scoring and the solved check use the word lowercased with the data source's
            // language locale.
            val states = gameModel.value?.compare(word.lowercase(Locale(dataSource.languageCode)))
            val isSolved = gameModel.value?.text.equals(word.lowercase(Locale(dataSource.languageCode)))
            if (states == null) {
                _effect.value = GameEffect.NotInWordList
                _state.value = GameState.Unlocked
                return@launch
            }

            _enteredWords.value?.add(Pair(word, states))

            // Checked after the add, so with letterCount 5 the sixth guess ends the game, matching
            // maxGuessCount in getResult.
            val isFinished = (enteredWords.value?.size ?: 0) > dataSource.letterCount
            _enteredCharacters.value?.clear()
            // The row is the index of the word just added. The 500 ms pause per letter means a
            // 5-letter word plays for about 2.5 s before the keyboard effects.
            word.forEachIndexed { i, c ->
                _effect.value = GameEffect.WordEntered(
                    c.toString(),
                    states[i],
                    i,
                    (enteredWords.value?.size ?: 1) - 1
                )
                delay(500)
            }

            // Uses the same selection rule as keyboardStates, with results emitted one by one as
            // KeyboardCharEntered effects.
            val set: MutableSet<Pair<Char, Int>> = mutableSetOf<Pair<Char, Int>>().apply {
                enteredWords.value?.forEach {
                    it.first.toList().forEachIndexed { index, c ->
                        val state = it.second[index]
                        if (state == 3) {
                            add(Pair(c, state))
                        } else if (none { it.first == c }) {
                            add(Pair(c, state))
                        }
                    }
                }
            }
            set.forEach { pair ->
                _effect.value = GameEffect.KeyboardCharEntered(pair.first, pair.second)
            }

            // A last guess and a correct guess both mark the model finished, with isWon set to
            // whether this word matched.
            if (isFinished) {
                _effect.value = GameEffect.Finished(isSolved)
                gameModel.value?.finished = true
                gameModel.value?.isWon = isSolved
            } else if (isSolved) {
                _effect.value = GameEffect.Finished(isSolved)
                gameModel.value?.finished = true
                gameModel.value?.isWon = isSolved
            } else {
                _state.value = GameState.Unlocked
            }
            save()
        }
    }

    /**
     * Returns null before a model is loaded. Each guess becomes one row of squares: 2 is yellow, 3
     * is green and any other state is white.
     */
    fun getResult(): String? {
        return gameModel.value?.let {
            val result = it.enteredWords.joinToString("\n") {
                it.second.map { state ->
                    when (state) {
                        2 -> "\uD83D\uDFE8" //yellow
                        3 -> "\uD83D\uDFE9" //green
                        else -> "⬜"
                    }
                }.joinToString("")
            }

            // Uses the part of uniqueId before its first underscore.
            val gameName = it.uniqueId.split("_")[0]
            // Example: won on the fourth guess with letterCount 5 gives "4/6"; a loss gives "X/6".
            val guessCount = if (it.isWon) it.enteredWords.size else "X"
            val maxGuessCount = it.letterCount + 1
            " $gameName $guessCount/$maxGuessCount \n$result"
        }
    }

    private fun handleLoading(state: Boolean) {
        _isLoading.postValue(state)
    }

    fun getCurrentGameExpiresTimeMillis(): Long {
        return timeManager.getExpiresTimeMillis()
    }

    fun getStats(): kotlin.Pair<Int, Int> {
        return dataSource.getStats()
    }

    /**
     * Null when the row has no submitted word yet.
     */
    fun getItemByRow(row: Int): Int? {
        return enteredWords.value?.getOrNull(row)?.let { dataSource.getItemByTitle(it.first) }
    }

    fun isFinished(): Boolean{
        return gameModel.value?.finished == true
    }

    /**
     * Whatever modelClass is requested, create returns a WordleViewModel through an unchecked
     * cast.
     */
    class Factory(
        private val dataSource: WordleDataSource,
        private val timeManager: TimeManager
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return WordleViewModel(dataSource, timeManager) as T
        }
    }
}
