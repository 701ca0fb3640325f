/*
 * Looks up eight child views of one RecyclerView row once, at construction, so an adapter can bind
 * each row without repeating findViewById calls.
 */
package com.bravolor.mainmodel.dialogs

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bravolor.model.R

internal class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val icon: ImageView
    val title: TextView
    val description: TextView
    /**
     * Declared as a plain View, so without a cast only generic View properties such as visibility
     * are reachable.
     */
    val googlePlayBadge: View
    val installButton: Button
    val halfStar: View
    val fullStar: View
    val emptyStar: View

    /**
     * Every id must exist in the inflated row layout, because all eight properties are declared
     * non-null.
     */
    init {
        icon = itemView.findViewById(R.id.app_icon)
        title = itemView.findViewById(R.id.app_title)
        description = itemView.findViewById(R.id.app_description)
        googlePlayBadge = itemView.findViewById(R.id.google_play_badge)
        installButton = itemView.findViewById(R.id.app_install_button)
        halfStar = itemView.findViewById(R.id.half_star)
        fullStar = itemView.findViewById(R.id.full_star)
        emptyStar = itemView.findViewById(R.id.empty_star)
    }
}
