package com.bravolor.mainmodel.helper.wordle

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView

class KeyboardCardView : CardView {

    /**
     * -1 means nothing saved, so a saved color equal to -1 (opaque white) is never restored.
     */
    var defaultCardBackgroundColor = -1

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    fun resetCardBackgroundColor() {
        if (defaultCardBackgroundColor != -1) {
            super.setCardBackgroundColor(defaultCardBackgroundColor)
        }
    }

    override fun setCardBackgroundColor(color: Int) {
        // Each call saves the color shown just before it. After Correct then Present, reset
        // returns to Correct's color.
        defaultCardBackgroundColor = cardBackgroundColor.defaultColor
        super.setCardBackgroundColor(color)
    }

}
