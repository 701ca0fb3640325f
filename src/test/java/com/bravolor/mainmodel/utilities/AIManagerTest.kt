package com.bravolor.mainmodel.utilities

import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AIServer

/** AIManager asks the service the remote config chooses, with the prompt and the word's text. */
@RunWith(RobolectricTestRunner::class)
class AIManagerTest {
    private val server = AIServer(0)

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("ai.service.url")
    }

    private fun manager(useCustomAi: Boolean) = AIManager(useCustomAi, "Explain simply.",
        GeminiRepository("test-model", FirebaseApp.getInstance()),
        CustomAIRepository(FirebaseAuth.getInstance(), NetworkClient.getClient(), "https://api.service.example"))

    @Test
    fun asksTheChosenServiceWithPromptAndWord() {
        System.setProperty("ai.service.url", server.url())
        FirebaseAuth.getInstance().signInLocalUser()

        val custom = runBlocking { manager(true).ask("apple\nA round fruit.") }
        assertEquals(mapOf("prompt" to "Explain simply.", "text" to "apple\nA round fruit."), server.lastForm)
        assertTrue(custom, custom.endsWith("Explain simply.\n\napple\nA round fruit."))

        server.lastForm = emptyMap()
        val model = runBlocking { manager(false).ask("apple\nA round fruit.") }
        assertTrue(model, model.startsWith("test-model") && model.endsWith("Explain simply.\n\napple\nA round fruit."))
        assertTrue(server.lastForm.isEmpty())
    }
}
