/*
 * This is a fun interface, so a Kotlin lambda over a JsonReader can serve as a mapper.
 */
package com.bravolor.mainmodel.mapper

import com.google.gson.stream.JsonReader

/**
 * Reads one object of type T from a JSON stream.
 */
fun interface JsonObjectMapper<T> {
    fun read(reader: JsonReader): T
}
