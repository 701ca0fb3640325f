/*
 * Sends a prompt to a named generative model and returns its text.
 */
package com.bravolor.mainmodel.utilities

import com.google.firebase.FirebaseApp
import com.google.firebase.ai.FirebaseAI

/**
 * Asks the model service (the named model, through the Firebase app).
 */
class GeminiRepository(val model: String, val firebaseApp: FirebaseApp) {
    /**
     * The model object is built on the first ask, not when the repository is made.
     */
    private val generativeModel by lazy { FirebaseAI.getInstance(firebaseApp).generativeModel(model) }

    /** The model's text for [prompt]; an empty answer is an error. */
    suspend fun ask(prompt: String): String =
        generativeModel.generateContent(prompt).text ?: throw IllegalStateException("The model gave no answer")
}
