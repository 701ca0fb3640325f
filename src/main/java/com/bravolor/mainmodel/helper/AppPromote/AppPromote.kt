/*
 * Holds two optional Config blocks, exit and start, where every field is nullable and must be
 * checked by callers.
 */
package com.bravolor.mainmodel.helper.AppPromote

data class AppPromote(
    val exit: Config?,
    val start: Config?
) {
    data class Config(
        val uid: String?,
        val status: Boolean?,
        val apps: List<String>?,
        val showFeatured: Boolean?,
        val showTime: Int?
    )
}
