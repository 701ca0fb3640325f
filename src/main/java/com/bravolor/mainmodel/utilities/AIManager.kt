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
    companion object
}
