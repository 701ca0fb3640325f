/*
 * Extension functions on the class objects of two state types that turn an integer letter status
 * into a state, called as KeyboardBuilder.KeyboardState::class.fromLetterStatus(2).
 */
package com.bravolor.mainmodel.mapper

import com.bravolor.mainmodel.helper.wordle.ComponentBuilder
import com.bravolor.mainmodel.helper.wordle.KeyboardBuilder
import kotlin.reflect.KClass

/**
 * 1 gives Absent, 2 gives Present and 3 gives Correct; any other number, such as 0 or -1, gives
 * Default.
 */
fun KClass<KeyboardBuilder.KeyboardState>.fromLetterStatus(letterStatus: Int): KeyboardBuilder.KeyboardState {
    return when (letterStatus) {
        1 -> KeyboardBuilder.KeyboardState.Absent
        2 -> KeyboardBuilder.KeyboardState.Present
        3 -> KeyboardBuilder.KeyboardState.Correct
        else -> KeyboardBuilder.KeyboardState.Default
    }
}

// Separate JVM name: both overloads erase to the same KClass signature
@JvmName("fromLetterStatus_2")
fun KClass<ComponentBuilder.LetterState>.fromLetterStatus(letterStatus: Int): ComponentBuilder.LetterState {
    // Uses the same codes as the keyboard mapping above, so change both together.
    return when (letterStatus) {
        1 -> ComponentBuilder.LetterState.Absent
        2 -> ComponentBuilder.LetterState.Present
        3 -> ComponentBuilder.LetterState.Correct
        else -> ComponentBuilder.LetterState.Default
    }
}
