/*
 * Sends one question to one of two AI services, chosen by useCustomAi. The custom service gets the
 * prompt and the text as separate fields, while the model service gets one string with a blank
 * line between them: "Explain" and "cat" become "Explain\n\ncat".
 */
package com.bravolor.mainmodel.utilities

/**
 * Answers the description's AI questions through the custom service or the model service, as the
 * remote config chooses, with the configured prompt.
 */
class AIManager(
    val useCustomAi: Boolean,
    val aiPrompt: String,
    val geminiRepository: GeminiRepository,
    val customAIRepository: CustomAIRepository,
) {
    /** The service's answer about [text]; a failure of the service is thrown with its message. */
    suspend fun ask(text: String): String =
        if (useCustomAi) customAIRepository.ask(aiPrompt, text)
        else geminiRepository.ask("$aiPrompt\n\n$text")

    companion object
}
