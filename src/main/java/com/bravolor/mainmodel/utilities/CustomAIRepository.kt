/*
 * Gets the current user's ID token, then posts the prompt and text as a form and returns the reply
 * body as the answer, all on the IO dispatcher.
 */
package com.bravolor.mainmodel.utilities

import com.google.firebase.auth.FirebaseAuth
import io.ktor.client.HttpClient
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.ktor.http.parameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Asks the app's own AI service at [baseUrl], as the signed-in user: a form POST to `<base>/ask`
 * with the user's token and the fields `prompt` and `text`; the service answers in plain text, or
 * tells its error in plain text with a failing status. The system property `ai.service.url`, when
 * set, replaces [baseUrl] (a run points it at this machine).
 */
class CustomAIRepository(val auth: FirebaseAuth, val client: HttpClient, val baseUrl: String) {

    suspend fun ask(prompt: String, text: String): String = withContext(Dispatchers.IO) {
        // With no signed-in user the token is null and the request goes without an Authorization
        // header. getIdToken(false) reuses the cached token unless it has expired, and a failed
        // token task ends ask with that task's exception. Runnable::run runs the listener on the
        // thread that completes the task.
        val token = auth.currentUser?.let { user ->
            suspendCancellableCoroutine { continuation ->
                user.getIdToken(false).addOnCompleteListener(Runnable::run) { task ->
                    if (task.isSuccessful) continuation.resume(task.result.token)
                    else continuation.resumeWithException(task.exception!!)
                }
            }
        }
        // The path is appended as is, so a base ending in a slash gives a double slash before ask.
        val url = (System.getProperty("ai.service.url") ?: baseUrl) + "/ask"
        val response = client.submitForm(url, parameters {
            append("prompt", prompt)
            append("text", text)
        }) {
            token?.let { bearerAuth(it) }
        }
        val reply = response.bodyAsText()
        // Any status outside 200–299 throws IOException carrying the body, or the status, such as
        // "500 Internal Server Error", when the body is blank.
        if (!response.status.isSuccess()) throw IOException(reply.ifBlank { response.status.toString() })
        reply
    }
}
