// Stand-in for Firebase AI Logic's com.google.firebase.ai.FirebaseAI (Firebase is not served here, and
// an AI model service is not rebuilt): it hands out the plain local models of GenerativeModel.kt.
package com.google.firebase.ai

import com.google.firebase.FirebaseApp

/** The AI entry point of one Firebase app. */
class FirebaseAI private constructor() {

    fun generativeModel(modelName: String): GenerativeModel = GenerativeModel(modelName)

    companion object {
        private val INSTANCE = FirebaseAI()

        // The app is ignored: one instance serves every app.
        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseAI = INSTANCE
    }
}
