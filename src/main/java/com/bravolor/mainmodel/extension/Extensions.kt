/*
 * Small helpers shared by the screens: converting dp to whole pixels, setting a view's margins
 * from dp values, dropping the last element of a list held in LiveData, and a leap-year test. They
 * are independent of each other, except that margin converts every side through dpToPx, so all
 * sides get the same half-pixel rounding (for example, 10 dp at density 1.5 gives 15.5, which
 * becomes 15).
 */
package com.bravolor.mainmodel.extension

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Converts density-independent pixels to pixels, rounded to the nearest pixel.
 */
fun Context.dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/**
 * Sets the view's margins in dp: all sides from the first value, then each named side. Sides left
 * null keep their margin. The view must already have margin layout params.
 */
fun View.margin(
    all: Float? = null,
    start: Float? = null,
    top: Float? = null,
    end: Float? = null,
    bottom: Float? = null
) {
    // A view whose params carry no margins is left as it is, with no error.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    all?.let {
        val px = context.dpToPx(it)
        params.setMargins(px, px, px, px)
        // setMargins fills left and right only, so start and end are set as well; a start or end
        // margin set earlier would otherwise stay in force. The named sides that follow are
        // applied after this, so they win over all.
        params.marginStart = px
        params.marginEnd = px
    }
    start?.let { params.marginStart = context.dpToPx(it) }
    top?.let { params.topMargin = context.dpToPx(it) }
    end?.let { params.marginEnd = context.dpToPx(it) }
    bottom?.let { params.bottomMargin = context.dpToPx(it) }
    // Assigning the params back asks for a new layout, so the changed margins take effect.
    layoutParams = params
}

/**
 * Removes the last element of the list and republishes it; does nothing when the list is empty.
 */
fun <T> MutableLiveData<MutableList<T>>.removeLastItem() {
    val list = value ?: return
    if (list.isEmpty()) return
    list.removeAt(list.size - 1)
    // Setting the same list instance again is what notifies observers; the removal alone would
    // not. setValue has to run on the main thread.
    value = list
}

/**
 * Whether the given year of this calendar's system is a leap year.
 */
fun Calendar.isLeapYear(year: Int): Boolean =
    (this as? GregorianCalendar)?.isLeapYear(year) ?: ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
