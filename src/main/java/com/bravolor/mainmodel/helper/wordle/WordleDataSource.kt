/*
 * Serves the word game from the dictionary database and two preference files. The stored
 * letterCount and language drive everything derived from them: characters, the filtered word list,
 * and uniqueId, which joins the day id, language and length so that each day has one game per
 * language and length. getGameModel loads the saved game under that key or picks the day's word.
 * save writes a game back, reset archives or drops it, and getStats reads every stored game.
 */
package com.bravolor.mainmodel.helper.wordle

import android.app.Activity
import android.content.Context
import com.bravolor.mainmodel.helper.Configuration as AppConfiguration
import com.bravolor.mainmodel.helper.DatabaseHelper
import com.google.gson.Gson
import java.util.Locale

/**
 * The game's data: the day's word of the chosen length and language from the dictionary
 * database, the games played (one JSON each under its uniqueId, in the "wordle_games"
 * preferences) and the chosen length and language (in "wordle").
 */
class WordleDataSource(activity: Activity, private val timeManager: TimeManager) {

    /**
     * The application context outlives the activity, so keeping it here does not keep the activity
     * alive.
     */
    private val context: Context = activity.applicationContext
    private val database = DatabaseHelper.newInstance(context, null)
    private val settings = context.getSharedPreferences("wordle", Context.MODE_PRIVATE)
    private val games = context.getSharedPreferences("wordle_games", Context.MODE_PRIVATE)
    private val gson = Gson()

    /** The keyboard's letters of each language (0 first, 1 second), in both cases. */
    private val keyboardCharacters = listOf(
        AppConfiguration.getCharacters(activity, 0),
        AppConfiguration.getCharacters(activity, 1)
    )

    /**
     * The count is five letters until another value is saved.
     */
    var letterCount: Int
        get() = settings.getInt("letter_count", 5)
        set(value) = settings.edit().putInt("letter_count", value).apply()

    /** 0 the first language, 1 the second; the first unless only the second supports the game. */
    var language: Int
        get() = settings.getInt("language", if (AppConfiguration.isSupportWordleForFirstLanguage(context)) 0 else 1)
        set(value) = settings.edit().putInt("language", value).apply()

    /**
     * language must be 0 or 1; any other stored value makes this index fail.
     */
    val characters: String get() = keyboardCharacters[language]

    val languageCode: String
        get() = if (language == 1) AppConfiguration.getSecondLanguageCode(context) else AppConfiguration.getFirstLanguageCode(context)

    /** Words the game can ask for: entries of the language and length typed with keyboard letters only. */
    private val words: List<String>
        get() = database.getWordleWords(language, letterCount).filter { word -> word.all { characters.contains(it) } }

    /**
     * Every read of words runs the database query and the filter again, so this count is never
     * cached.
     */
    val itemsCount: Int get() = words.size

    /**
     * Example: day id 123, language 1 and length 5 give 123_1_5.
     */
    private val uniqueId: String get() = "${timeManager.getUniqueDailyId()}_${language}_$letterCount"

    /** Today's saved game, or a new one with the day's word; null when no word fits. */
    fun getGameModel(): GameModel? {
        // A saved game under today's key takes priority, so once a game exists its word stays for
        // the day.
        games.getString(uniqueId, null)?.let { return gson.fromJson(it, GameModel::class.java) }
        val words = words
        if (words.isEmpty()) return null
        // The step depends only on the day id, so the same day and the same word list always give
        // the same word.
        val step = (AppConfiguration.RANDOM_A * timeManager.getUniqueDailyId().toLong() + AppConfiguration.RANDOM_C) % AppConfiguration.RANDOM_M
        // Example: a step of 1234 over 500 words picks index 234.
        return GameModel(uniqueId, words[(step % words.size).toInt()], letterCount)
    }

    fun save(gameModel: GameModel) {
        // The game is stored under the model's own uniqueId, not the current one.
        games.edit().putString(gameModel.uniqueId, gson.toJson(gameModel)).apply()
    }

    /**
     * Forgets today's game of the chosen length and language, so it starts again; a finished one
     * is kept under another key, so getStats still counts it.
     */
    fun reset() {
        val game = games.getString(uniqueId, null)
        val edit = games.edit().remove(uniqueId)
        // Only a finished game is kept. The timestamp suffix makes its key differ from uniqueId,
        // so getGameModel starts afresh, and the new game gets the same word because the pick
        // depends only on the day id and the list.
        if (game != null && gson.fromJson(game, GameModel::class.java).finished) {
            edit.putString("${uniqueId}_${System.currentTimeMillis()}", game)
        }
        edit.apply()
    }

    fun isWordExists(word: String): Boolean = getItemByTitle(word) != null

    /** Games finished and games won. */
    fun getStats(): kotlin.Pair<Int, Int> {
        // Every String in wordle_games is parsed as a GameModel, so that file must hold nothing
        // else. Archived games are counted along with current ones.
        val finished = games.all.values.filterIsInstance<String>()
            .map { gson.fromJson(it, GameModel::class.java) }
            .filter { it.finished }
        return kotlin.Pair(finished.size, finished.count { it.isWon })
    }

    /** Id of the dictionary entry of the game's language spelled as title. */
    fun getItemByTitle(title: String): Int? =
        database.getWordleItemId(title.lowercase(Locale(languageCode)), language)
}
