/*
 * Gives every caller the same Ktor HttpClient on the CIO engine, built on first use.
 */
package com.bravolor.mainmodel.utilities

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO

/**
 * The app's one HTTP client, made on first use.
 */
object NetworkClient {
    private val httpClient by lazy { HttpClient(CIO) }

    @JvmStatic
    fun getClient(): HttpClient = httpClient
}
