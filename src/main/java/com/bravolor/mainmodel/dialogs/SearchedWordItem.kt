/*
 * Pairs a searched title with an optional DictItem and mutable existence and selection flags.
 */
package com.bravolor.mainmodel.dialogs

import com.bravolor.mainmodel.helper.DictItem

data class SearchedWordItem(var dictItem: DictItem?, val title:String, var isExist: Boolean, var isSelected: Boolean = false)
