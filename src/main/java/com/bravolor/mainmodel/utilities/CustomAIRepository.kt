package com.bravolor.mainmodel.utilities

import com.google.firebase.auth.FirebaseAuth
import io.ktor.client.HttpClient

/**
 * Asks the app's own AI service at [baseUrl], as the signed-in user.
 */
class CustomAIRepository(val auth: FirebaseAuth, val client: HttpClient, val baseUrl: String)
