/*
 * Two callbacks, start and then completion, for each spoken word.
 */
package com.bravolor.mainmodel.helper.training.listening

/**
 * A listening card told by its player when the word starts and stops being spoken.
 */
interface ListeningCard {
    fun onSpeakingStart()

    fun onSpeakingCompleted()
}
