/*
 * Parses JSON with Gson's streaming JsonReader into DictItem, CategoryItem, Bookmark, DataEntry
 * and ItemDataEntry records, one object per call. Each read function expects the reader at the
 * start of an object and creates a fresh record. It copies recognized keys into the record, skips
 * all others with skipValue, and consumes the object through endObject, leaving the reader just
 * after it. streamArray drives a mapper over every element of an array and passes each record to a
 * consumer as soon as it is read. Absent keys keep the record's defaults; a JSON null, or a value
 * that cannot be read as the expected type, makes the reader throw.
 */
package com.bravolor.mainmodel.mapper

import com.bravolor.mainmodel.helper.CategoryItem
import com.bravolor.mainmodel.helper.DictItem
import com.bravolor.mainmodel.screen.bookmark.Bookmark
import com.google.gson.stream.JsonReader
import java.io.IOException
import java.util.function.Consumer
import timber.log.Timber

/**
 * Holds only companion functions, so callers use them as JsonObjectMapperBuilder.readNote(reader)
 * without an instance.
 */
class JsonObjectMapperBuilder {
    companion object {
        @Throws(IOException::class)
        fun <T> streamArray(reader: JsonReader, mapper: JsonObjectMapper<T>, consumer: Consumer<T>) {
            // The reader must sit at an array start. Each element is parsed and handed to the
            // consumer at once, so nothing is buffered; if an element throws, the elements before
            // it have already been consumed.
            reader.beginArray()
            while (reader.hasNext()) {
                consumer.accept(mapper.read(reader))
            }
            reader.endArray()
        }

        @Throws(IOException::class)
        fun readAddItem(reader: JsonReader): DictItem {
            val item = DictItem()

            // Expects the reader at an object start; endObject below only succeeds because the
            // else branch's skipValue consumes every unrecognized value.
            reader.beginObject()
            while (reader.hasNext()) {

                // Keys here are snake_case, such as search_title; missing keys leave the DictItem
                // defaults in place.
                when (reader.nextName()) {
                    "id" -> item.id = reader.nextInt()
                    "title" -> item.title = reader.nextString()
                    "description" -> item.description = reader.nextString()
                    "search_title" -> item.searchTitle = reader.nextString()
                    "category" -> {
                        // category is a bare title string, so only a CategoryItem carrying that
                        // title is built; its id and counts stay at their defaults.
                        val categoryItem = CategoryItem()
                        categoryItem.title = reader.nextString()
                        item.categoryItem = categoryItem
                    }

                    "lang" -> item.lang = reader.nextInt()
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return item
        }

        @Throws(IOException::class)
        fun readCategory(reader: JsonReader): CategoryItem {
            val category = CategoryItem()

            reader.beginObject()
            while (reader.hasNext()) {
                // folder_count and item_count are taken as stored; nothing here checks them
                // against any other data.
                when (reader.nextName()) {
                    "id" -> category.id = reader.nextInt()
                    "title" -> category.title = reader.nextString()
                    "folder_count" -> category.folderCount = reader.nextInt()
                    "item_count" -> category.itemCount = reader.nextInt()
                    "search_title" -> category.searchTitle = reader.nextString()
                    else -> reader.skipValue()
                }
            }
            reader.endObject()

            return category
        }

        @Throws(IOException::class)
        fun readHistory(reader: JsonReader): DataEntry {
            val entry = DataEntry()

            reader.beginObject()
            while (reader.hasNext()) {
                // A missing, zero or negative ts leaves DataEntry.timestamp reporting the current
                // time whenever it is read.
                when (reader.nextName()) {
                    "id" -> entry.id = reader.nextInt()
                    "title" -> entry.title = reader.nextString()
                    "category" -> entry.category = reader.nextString()
                    "ts" -> entry.timestamp = reader.nextInt()
                    "history" -> {
                        // history is an array of ints, appended in order to entry.timestamps with
                        // duplicates kept; an empty array [] leaves the list empty.
                        reader.beginArray()
                        while (reader.hasNext()) entry.timestamps.add(reader.nextInt())
                        reader.endArray()
                    }

                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return entry
        }

        @Throws(IOException::class)
        fun readFavorite(reader: JsonReader): DictItem {
            val item = DictItem()

            reader.beginObject()
            while (reader.hasNext()) {
                // Unlike the DataEntry readers, this one stores ts in processDate.
                when (reader.nextName()) {
                    "id" -> item.id = reader.nextInt()
                    "title" -> item.title = reader.nextString()
                    "ts" -> item.processDate = reader.nextInt()

                    "category" -> {
                        // Same bare-title category handling as readAddItem.
                        val categoryItem = CategoryItem()
                        categoryItem.title = reader.nextString()
                        item.categoryItem = categoryItem
                    }

                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return item
        }

        @Throws(IOException::class)
        fun readNote(reader: JsonReader): DataEntry {
            val entry = DataEntry()

            reader.beginObject()
            while (reader.hasNext()) {
                // position and pos both write position, so if an object has both, the later key
                // wins: {pos:3, position:7} gives 7. The note text goes into description.
                when (reader.nextName()) {
                    "id" -> entry.id = reader.nextInt()
                    "create_date" -> entry.createdDate = reader.nextInt()
                    "update_date" -> entry.updateDate = reader.nextInt()
                    "item_id" -> entry.itemId = reader.nextInt()
                    "position" -> entry.position = reader.nextInt()
                    "pos" -> entry.position = reader.nextInt()
                    "title" -> entry.title = reader.nextString()
                    "category" -> entry.category = reader.nextString()
                    "note" -> entry.description = reader.nextString()
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return entry
        }

        @Throws(IOException::class)
        fun readBookmark(reader: JsonReader): Bookmark {
            Timber.v("restorehsn: bookmark: readBookmark started.")
            val bookmark = Bookmark()

            reader.beginObject()
            while (reader.hasNext()) {
                Timber.v("restore hsn: bookmark: variable name finding...")
                // The key is read first and logged, so every key is logged, including the ones
                // skipped below.
                val item = reader.nextName()
                Timber.v("%s%s", "restore hsn: bookmark: variable name: ", item)
                when (item) {
                    "id" -> bookmark.id = reader.nextInt()
                    "title" -> bookmark.title = reader.nextString()
                    "color" -> bookmark.color = reader.nextInt()
                    "items_count" -> bookmark.itemsCount = reader.nextInt()
                    "create_date" -> bookmark.createDate = reader.nextInt()
                    "update_date" -> bookmark.updateDate = reader.nextInt()
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return bookmark
        }

        @Throws(IOException::class)
        fun readBookmarkItem(reader: JsonReader): DataEntry {
            val entry = DataEntry()

            reader.beginObject()
            while (reader.hasNext()) {
                // Same keys as readHistory except history, which is skipped here.
                when (reader.nextName()) {
                    "id" -> entry.id = reader.nextInt()
                    "title" -> entry.title = reader.nextString()
                    "ts" -> entry.timestamp = reader.nextInt()
                    "category" -> entry.category = reader.nextString()
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return entry
        }

        @Throws(IOException::class)
        fun readEdit(reader: JsonReader): DataEntry {
            val entry = DataEntry()

            reader.beginObject()
            while (reader.hasNext()) {
                // desc and description both write description, so whichever of the two comes later
                // in the object wins.
                when (reader.nextName()) {
                    "id" -> entry.id = reader.nextInt()
                    "title" -> entry.title = reader.nextString()
                    "desc" -> entry.description = reader.nextString()
                    "category" -> entry.category = reader.nextString()
                    "description" -> entry.description = reader.nextString()
                    "ts" -> entry.timestamp = reader.nextInt()
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return entry
        }

        @Throws(IOException::class)
        fun readItems(reader: JsonReader): ItemDataEntry {
            val entry = ItemDataEntry()

            reader.beginObject()
            while (reader.hasNext()) {
                // Keys here are camelCase (searchTitle, noteText), unlike the snake_case
                // search_title in readAddItem and readCategory. favorite, note and edit are read
                // with nextBoolean, so a 0 or 1 there throws.
                when (reader.nextName()) {
                    "id" -> entry.id = reader.nextInt()
                    "title" -> entry.title = reader.nextString()
                    "searchTitle" -> entry.searchTitle = reader.nextString()
                    "lang" -> entry.lang = reader.nextInt()
                    "favorite" -> entry.favorite = reader.nextBoolean()
                    "note" -> entry.note = reader.nextBoolean()
                    "noteText" -> entry.noteText = reader.nextString()
                    "notePosition" -> entry.notePosition = reader.nextInt()
                    "edit" -> entry.edit = reader.nextBoolean()
                    "editText" -> entry.editText = reader.nextString()
                    "category" -> entry.category = reader.nextString()
                    "description" -> entry.description = reader.nextString()
                    "history" -> {
                        // Each int is appended to entry.history and the list is never cleared, so
                        // a repeated history key adds to the earlier values.
                        reader.beginArray()
                        while (reader.hasNext()) entry.history.add(reader.nextInt())
                        reader.endArray()
                    }

                    "bookmark" -> {
                        // Same append rule as history, applied to entry.bookmark.
                        reader.beginArray()
                        while (reader.hasNext()) entry.bookmark.add(reader.nextInt())
                        reader.endArray()
                    }

                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return entry
        }

        @Throws(IOException::class)
        fun readHistoryV1(reader: JsonReader): DataEntry {
            val entry = DataEntry()

            // Only id and ts are kept; title, category and history are skipped, so the entry holds
            // just id and timestamp, and timestamps stays empty.
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "id" -> entry.id = reader.nextInt()
                    "ts" -> entry.timestamp = reader.nextInt()
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return entry
        }
    }
}
