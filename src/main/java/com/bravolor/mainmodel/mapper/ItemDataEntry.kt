/*
 * Mutable per-item record that readItems fills from JSON: favorite, note and edit flags with their
 * texts, plus integer lists under history and bookmark.
 */
package com.bravolor.mainmodel.mapper

class ItemDataEntry {
    var id = 0
    var title: String? = null
    var searchTitle: String? = null
    var lang = 0
    var favorite = false
    var note = false
    var noteText: String = ""
    var notePosition = 0
    var edit = false
    var editText: String = ""
    var category: String? = null
    var description: String? = null
    /**
     * Both lists start empty, and readItems appends to them rather than replacing them.
     */
    var history = mutableListOf<Int>()
    var bookmark = mutableListOf<Int>()

    override fun toString(): String {
        return "ItemDataEntry(id=$id, title=$title, searchTitle=$searchTitle, lang=$lang, favorite=$favorite, note=$note, noteText='$noteText', notePosition=$notePosition, edit=$edit, editText='$editText', category=$category, description=$description, history=$history, bookmark=$bookmark)"
    }
}
