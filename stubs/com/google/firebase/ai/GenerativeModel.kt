// Stand-in for Firebase AI Logic's GenerativeModel and its response (Firebase is not served here, and
// an AI model service is not rebuilt): no model runs; the answer is a fixed-form reply built from
// the prompt, so the app's AI job runs end to end on this machine.
package com.google.firebase.ai

/** A named model that answers plainly. */
class GenerativeModel internal constructor(private val modelName: String) {

    /** Replies "<model> read your request:" followed by the prompt's lines. */
    suspend fun generateContent(prompt: String): GenerateContentResponse =
        GenerateContentResponse("$modelName read your request:\n$prompt")
}

/** The text of a model's reply. */
class GenerateContentResponse(val text: String?)
