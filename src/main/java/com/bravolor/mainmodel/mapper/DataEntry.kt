/*
 * Plain mutable record that the JsonObjectMapperBuilder readers fill for history, note,
 * bookmark-item and edit entries; each reader sets only its own subset of fields.
 */
package com.bravolor.mainmodel.mapper

class DataEntry {
    var id = 0
    var itemId = 0
    var title: String? = null
    var bookmark: String? = null
    var description: String? = null
    var timestamps: MutableList<Int> = ArrayList()
    var position = 0
    /**
     * A value of zero or less reads back as the current Unix time in seconds; createdDate and
     * updateDate below do the same.
     */
    var timestamp = 0
        get() = if (field <= 0) (System.currentTimeMillis() / 1000).toInt() else field
    var createdDate = 0
        get() = if (field <= 0) (System.currentTimeMillis() / 1000).toInt() else field
    var updateDate = 0
        get() = if (field <= 0) (System.currentTimeMillis() / 1000).toInt() else field
    var category: String? = null

    override fun toString(): String {
        return "DataEntry(id=$id, title=$title, bookmark=$bookmark, description=$description, timestamp=$timestamp, createdDate=$createdDate, updateDate=$updateDate)"
    }
}
