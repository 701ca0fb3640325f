/*
 * The class is sealed, so a when over effects can cover every case without an else. Error,
 * NotEnoughLetters and NotInWordList are single objects that carry no data.
 */
package com.bravolor.mainmodel.helper.wordle

/**
 * One-off events of a game for the page: a key typed, a guessed letter revealed (state as
 * GameModel.compare codes it) in a row and column, a keyboard key recoloured, the end, or a
 * refused guess.
 */
sealed class GameEffect {
    object Error : GameEffect()
    object NotEnoughLetters : GameEffect()
    object NotInWordList : GameEffect()
    data class CharacterEntered(val key: String) : GameEffect()
    data class WordEntered(val char: String, val state: Int, val index: Int, val row: Int) : GameEffect()
    data class KeyboardCharEntered(val char: Char, val state: Int) : GameEffect()
    data class Finished(val isWon: Boolean) : GameEffect()
}
