/*
 * Holds one listening word's state so it can be kept in a Bundle as a Parcelable; isAnswered
 * starts false.
 */
package com.bravolor.mainmodel.helper.training.listening

import android.os.Parcel
import android.os.Parcelable

/**
 * One word of a listening exercise: its id and whether a spelling was picked.
 */
class ListeningItem(val id: Int) : Parcelable {
    var isAnswered: Boolean = false

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written as the id and then the flag as 1 or 0, and createFromParcel reads them back in
        // the same order.
        dest.writeInt(id)
        dest.writeInt(if (isAnswered) 1 else 0)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ListeningItem> {
            override fun createFromParcel(source: Parcel) =
                ListeningItem(source.readInt()).apply { isAnswered = source.readInt() == 1 }

            override fun newArray(size: Int) = arrayOfNulls<ListeningItem>(size)
        }
    }
}
