/*
 * A letter tile whose text and colours are set from outside. setText and the colour and visibility
 * setters reach the inner TextView, and setItemType repaints the background. init fixes the square
 * size and paints the tile as empty.
 */
package com.bravolor.mainmodel.helper.wordle

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bravolor.model.R

/**
 * One square tile of the game grid: a letter on a background that follows the item type
 * (0 empty, 1 correct, 2 absent, 3 present, 4 typed but not submitted).
 */
class WordleLetterItem(context: Context) : FrameLayout(context) {

    private val textView = TextView(context).apply {
        gravity = Gravity.CENTER
        typeface = Typeface.DEFAULT_BOLD
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
    }

    val root: View get() = this

    init {
        val size = resources.getDimensionPixelSize(R.dimen.wordle_letter_size)
        // Both sides come from one dimension, and margin params let a parent add spacing around
        // each tile.
        layoutParams = ViewGroup.MarginLayoutParams(size, size)
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setItemType(0)
    }

    fun setText(text: String) {
        textView.text = text
    }

    fun setTextColor(colors: ColorStateList) {
        textView.setTextColor(colors)
    }

    fun setTextVisibility(visibility: Int) {
        textView.visibility = visibility
    }

    fun setItemType(type: Int) {
        // Coloured types use a single colour for both fill and border. Type 4 keeps the empty fill
        // with a pending border, and any unknown type looks empty.
        val (fill, border) = when (type) {
            1 -> R.color.wordle_correct to R.color.wordle_correct
            2 -> R.color.wordle_absent to R.color.wordle_absent
            3 -> R.color.wordle_present to R.color.wordle_present
            4 -> R.color.wordle_tile to R.color.wordle_border_pending
            else -> R.color.wordle_tile to R.color.wordle_border
        }
        // A new drawable is made on every call, so no two tiles share one background object.
        background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, fill))
            setStroke(resources.getDimensionPixelSize(R.dimen.wordle_letter_border), ContextCompat.getColor(context, border))
        }
    }
}
