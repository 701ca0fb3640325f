package com.bravolor.mainmodel.helper.wordle

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView

class KeyboardCardView : CardView {

    /**
     * The key's own color, saved by the first setCardBackgroundColor call; null means nothing
     * saved.
     */
    var defaultCardBackgroundColor: Int? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    fun resetCardBackgroundColor() {
        defaultCardBackgroundColor?.let {
            super.setCardBackgroundColor(it)
        }
    }

    override fun setCardBackgroundColor(color: Int) {
        // Only the first call saves the color shown before it, so reset returns to the key's own
        // color however often a state has been set.
        if (defaultCardBackgroundColor == null) defaultCardBackgroundColor = cardBackgroundColor.defaultColor
        super.setCardBackgroundColor(color)
    }

}
