/*
 * Holds one widget row: an integer id returned on click and content text rendered as HTML.
 */
package com.bravolor.mainmodel.widget

data class ListItem(val id: Int, val content: String)
