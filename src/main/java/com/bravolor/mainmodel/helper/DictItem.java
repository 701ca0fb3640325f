/*
 * Holds one dictionary entry as a mutable record that callers fill field by field, covering its
 * text, favorite, history, bookmark and note state. Identity rests on id alone, so equals and
 * hashCode treat two items with the same id as one entry, whatever their other fields hold.
 * getBody turns the stored bytes into display text. It decompresses them when Configuration
 * reports compression on and the item is neither edited nor added, otherwise decodes them
 * directly, and then passes non-blank text through DslConverter.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravolor.mainmodel.screen.bookmark.Bookmark;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ja.lingo.readers.dsl.DslConverter;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class DictItem {
    /**
     * These are codes for the int type field. The values do not follow declaration order: ALPHA is
     * 1, CATEGORY is 2, HISTORY is 3.
     */
    public static byte TYPE_FROMDB = 0;
    public static byte TYPE_HISTORY = 3;
    public static byte TYPE_ALPHA = 1;
    public static byte TYPE_CATEGORY = 2;
    public static String ITEM_ID = "item_id";
    public int id;
    public String title;
    public int favorite;
    public int processDate;
    public int favoriteDate;
    public int lang;
    public int lastSeen;
    public byte[] body;
    public String description;
    public String rawDescription;
    public int bookmarkItemId;
    public int bookmarkDate;
    public boolean hasNote = false;
    public boolean isEdited = false;
    public boolean isAdded = false;
    public CategoryItem categoryItem;
    public int type;
    public List<Bookmark> bookmarkList;
    public int bookmarkCount = 0;
    public int bookmarkColor;

    public String searchTitle;

    public DictItem(int id) {
        this.id = id;
    }

    public DictItem() {
    }

    /**
     * Fields not set here keep their initialisers above or Java defaults of zero, false or null.
     */
    public DictItem(int id, String title, int favorite, int lastSeen) {
        this.id = id;
        this.title = title;
        this.favorite = favorite;
        this.lastSeen = lastSeen;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if(this == obj)
            return true;

        if (!(obj instanceof DictItem))
            return false;

        DictItem dictItem = (DictItem) obj;

        // Only id is compared, so an edited copy equals its original and takes its place in sets
        // or as a map key.
        return this.id == dictItem.id;
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashCode consistent with the id-only equals.
        return id;
    }

    public String getBody(Context context) {
        String stringBody;
        boolean usedCompressor = Configuration.isUsingCompressing(context);
        Timber.v("usedCompressor: " + usedCompressor);
        Timber.v("body: " + body);
        Timber.v("isEdited: " + isEdited);
        Timber.v("isAdded: " + isAdded);
        Timber.v("title: " + title);
        // The plain branch runs unless compression is on and the item is both unedited and not
        // added. Example: compression on and isEdited true gives new String(body) with the
        // platform default charset. Compression on with both flags false goes through
        // Helper.decompress.
        if(!(usedCompressor && !isEdited && !isAdded)) {
            stringBody = new String(body);
        } else {
            try {
                stringBody = Helper.decompress(body);
            } catch (Exception e) {
                e.printStackTrace();
                // If decompression fails, the body becomes empty, which also skips the DSL
                // conversion below because the trimmed text is empty.
                stringBody = "";
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        Timber.v("body: " + stringBody);

        try {
            DslConverter dslConverter = new DslConverter(context);
            // Blank text is returned unconverted. stringBody is reassigned only if convertBody
            // returns, so any converter failure keeps the decoded text.
            if(!stringBody.trim().isEmpty()) {
                stringBody = dslConverter.convertBody(title, stringBody);
            }
        } catch (Exception e) {
            // no handling
        }
        return stringBody;
    }

    @NonNull
    @Override
    public String toString() {
        // body is printed as a list of byte values, so the output grows with the size of the
        // entry.
        return "DictItem{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", favorite=" + favorite +
                ", processDate=" + processDate +
                ", favoriteDate=" + favoriteDate +
                ", lang=" + lang +
                ", lastSeen=" + lastSeen +
                ", body=" + Arrays.toString(body) +
                ", description='" + description + '\'' +
                ", rawDescription='" + rawDescription + '\'' +
                ", bookmarkItemId=" + bookmarkItemId +
                ", bookmarkDate=" + bookmarkDate +
                ", hasNote=" + hasNote +
                ", isEdited=" + isEdited +
                ", isAdded=" + isAdded +
                ", categoryItem=" + categoryItem +
                ", type=" + type +
                ", bookmarkList=" + bookmarkList +
                ", bookmarkCount=" + bookmarkCount +
                ", bookmarkColor=" + bookmarkColor +
                '}';
    }
}
