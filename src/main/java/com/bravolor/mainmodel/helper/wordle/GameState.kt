/*
 * The class is sealed, so a when can cover every state. Running and Finished carry the letter
 * count and language index the page needs in order to redraw, and the other three carry nothing.
 */
package com.bravolor.mainmodel.helper.wordle

/**
 * What the page shows: a game running or finished for a letter count and language, the keyboard
 * locked while a guess is revealed, or no game (Error).
 */
sealed class GameState {
    object Error : GameState()
    object Locked : GameState()
    object Unlocked : GameState()
    data class Running(val letterCount: Int, val language: Int) : GameState()
    data class Finished(val isWon: Boolean, val letterCount: Int, val language: Int) : GameState()
}
