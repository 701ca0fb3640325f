/*
 * compare scores a guess against text without changing any state. The four var fields hold
 * progress that is set from outside and then saved.
 */
package com.bravolor.mainmodel.helper.wordle

import com.bravolor.mainmodel.extension.Pair

/**
 * One daily game: the hidden word (lowercase), what has been typed and guessed so far and how it
 * ended. WordleDataSource saves it as JSON under uniqueId.
 */
class GameModel(
    val uniqueId: String,
    val text: String,
    val letterCount: Int = text.length
) {
    var enteredCharacters: List<String> = emptyList()
    var enteredWords: List<Pair<String, List<Int>>> = emptyList()
    var finished: Boolean = false
    var isWon: Boolean = false

    /**
     * One code per letter of the guess: 3 in place, 2 elsewhere in the word, 1 absent. A repeated
     * letter counts as present only as often as the word holds it outside the places already
     * matched. Null when the guess has another length.
     */
    fun compare(word: String): List<Int>? {
        if (word.length != text.length) return null
        // Every letter starts as absent (1) and is raised by the two passes below.
        val codes = MutableList(word.length) { 1 }
        val left = mutableMapOf<Char, Int>()
        // The first pass marks exact places with 3 and counts the word's letters at the remaining
        // places, which are the only ones still free to match. Letters are compared exactly, so
        // the guess must be in the same case as text.
        word.forEachIndexed { i, c ->
            if (c == text[i]) codes[i] = 3 else left[text[i]] = (left[text[i]] ?: 0) + 1
        }
        // The second pass lets each unmatched guess letter take one from its count while any is
        // left, which turns it into 2. Example: word apple and guess papal give 2, 2, 3, 1, 2,
        // because the second a finds the count for a already used up.
        word.forEachIndexed { i, c ->
            val count = left[c] ?: 0
            if (codes[i] != 3 && count > 0) {
                codes[i] = 2
                left[c] = count - 1
            }
        }
        return codes
    }
}
