/*
 * Builds a grid of WordleLetterItem cells inside mainView and changes each cell's text, look and
 * animation by row and column. Set mainView, rowCount and letterCount before calling build().
 * build() clears the old cells and adds one centred horizontal row per rowCount, each holding
 * letterCount cells, and records every cell in letterDataHolderList. Every update method looks up
 * cells in that list and then calls updateState, which applies the change at once or passes it as
 * a callback to an AnimationUtils animation. Clicking a cell shakes it and reports its row and
 * column through onCellClicked.
 */
package com.bravolor.mainmodel.helper.wordle

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bravolor.mainmodel.extension.AnimationUtils
import com.bravolor.mainmodel.extension.margin

class ComponentBuilder(
    val context: Context
) {
    /**
     * build() casts this to ViewGroup, so it must be one and must be set before build() runs.
     */
    lateinit var mainView : View
    /**
     * Called with an empty string as the text on every cell click; the default does nothing.
     */
    var onCellClicked : (row: Int, column: Int, text: String) -> Unit = { _,_,_ -> }
    lateinit var layoutInflater: LayoutInflater
    /**
     * build() fills this row by row, left to right, so the cells of one row appear in column
     * order.
     */
    private val letterDataHolderList : MutableList<LetterDataHolder> = mutableListOf()
    var letterCount : Int = 0
    var rowCount : Int = 0

    sealed class LetterState {
        object Default : LetterState()
        object Pending : LetterState()
        object Correct : LetterState()
        object Absent : LetterState()
        object Present : LetterState()
    }

    sealed class Animation(val startDelay : Long) {
        object NoAnimation : Animation(0)
        class CardFlip(startDelay: Long = 0) : Animation(startDelay)
        class Bounce(startDelay: Long = 0) : Animation(startDelay)
    }

    data class LetterDataHolder(
        val row : Int,
        val column : Int,
        val letter : String = "",
        val wordleLetterItem : WordleLetterItem
    )

    /**
     * Null text or null state leaves that part of the cell unchanged. With an animation, the
     * change runs inside the callback given to AnimationUtils, so its timing depends on that call.
     */
    fun LetterDataHolder.updateState(
        text : String? = null,
        state: LetterState? = null,
        animation: Animation
    ) {
        val handle : () -> Unit = {
            text?.let {
                wordleLetterItem.setText(it)
            }
            state?.also {
                // item type and text color for each state
                val pair = when(it) {
                    LetterState.Absent -> Pair(2, Color.WHITE)
                    LetterState.Correct -> Pair(1, Color.WHITE)
                    LetterState.Pending -> Pair(4, Color.BLACK)
                    LetterState.Present -> Pair(3, Color.WHITE)
                    LetterState.Default -> Pair(0, Color.BLACK)
                }
                // The Int is the item type passed to setItemType, and the colour is applied as a
                // single-colour ColorStateList.
                wordleLetterItem.setTextColor(ColorStateList.valueOf(pair.second))
                wordleLetterItem.setItemType(pair.first)
            }
        }
        when (animation) {
            is Animation.NoAnimation -> handle()
            is Animation.Bounce -> {
                AnimationUtils.bounce(wordleLetterItem, handle,
                    startDelay = animation.startDelay
                )
            }
            is Animation.CardFlip -> {
                AnimationUtils.cardFlip(wordleLetterItem, handle,
                    startDelay = animation.startDelay
                )
            }
        }
    }

    fun updateLetterState(
        characters: List<String>,
        row : Int,
        state: LetterState,  animate: Boolean = false
    ){
        // Columns with a character get the given state, and columns past the list's end are reset
        // to empty Default without animation. For example, with ["A","B"] and letterCount 5,
        // columns 0–1 take the state and columns 2–4 are cleared.
        letterDataHolderList.filter { it.row == row }.forEach {
            val letter = characters.getOrNull(it.column)
            val character = letter ?: ""
            val conditionalState = if (letter != null) state else LetterState.Default
            updateLetterState(
                character = character,
                row = row,
                column = it.column,
                state = conditionalState,
                animate = if (letter != null) animate else false
            )
        }
    }

    fun updateLetterState(
        character : String = "",
        row : Int,
        column : Int,
        state: LetterState, animate: Boolean = false
    ){
        // If no cell matches, nothing happens; when animate is true, a Bounce starts with no
        // delay.
        letterDataHolderList.find {
            it.column == column && it.row == row
        }?.let {
            it.updateState(character, state,
                animation = when {
                    animate -> Animation.Bounce()
                    else -> Animation.NoAnimation
                }
            )
        }
    }

    fun shake(row: Int) {
        // Shakes every cell in the row and leaves text and state unchanged.
        letterDataHolderList.filter { it.row == row }.forEach {
            AnimationUtils.shake(it.wordleLetterItem)
        }
    }

    fun setCharactersState(word: String, row: Int, stateList: List<LetterState>, animate: Boolean = false) {
        // Because cells were added in column order, i is the column. A missing character becomes
        // "" and a missing state becomes Default. When animate is true, the flips are staggered:
        // column 3 starts after 3 × 600 = 1800 ms.
        letterDataHolderList.filter { it.row == row }.forEachIndexed { i, holder ->
            val char = word.getOrNull(i)?.toString() ?: ""
            val state = stateList.getOrNull(i) ?: LetterState.Default
            holder.updateState(char,
                state,
                animation = when {
                    animate -> Animation.CardFlip(startDelay = i * 600L)
                    else -> Animation.NoAnimation
                }
            )
        }
    }

    fun setCharacterState(char: String, row: Int, column: Int, state: LetterState, animate: Boolean = false) {
        // Same as the bounce path above, but it uses a CardFlip with no delay.
        letterDataHolderList.find { it.row == row && it.column == column }?.also {
            it.updateState(char, state,
                animation = when {
                    animate -> Animation.CardFlip()
                    else -> Animation.NoAnimation
                }
            )
        }
    }

    private fun onCellClicked(view: View, row: Int, column: Int) {
        // The clicked cell shakes before the callback, and the callback always receives empty
        // text.
        AnimationUtils.shake(view)
        onCellClicked.invoke(row, column, "")
    }

    fun hideAllText() {
        letterDataHolderList.forEach {
            // INVISIBLE keeps the cell's space and text, and showAllText brings the text back.
            it.wordleLetterItem.setTextVisibility(View.INVISIBLE)
        }
    }

    fun showAllText() {
        letterDataHolderList.forEach {
            it.wordleLetterItem.setTextVisibility(View.VISIBLE)
        }
    }

    fun build() {
        // Clearing the list and the views lets build() run again without leaving old cells behind.
        // A rowCount or letterCount of 0 gives no cells.
        letterDataHolderList.clear()

        (mainView as ViewGroup).removeAllViews()

        (0 until rowCount).forEach { row ->
            val line = (LinearLayout(context)).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
            }
            (0 until letterCount).forEach { column ->
                val letterView = WordleLetterItem(context)
                line.addView(letterView)
                letterView.margin(start = 1f, top = 1f, end = 1f, bottom = 1f)

                letterDataHolderList.add(LetterDataHolder(row, column, "", letterView))

                // Each listener captures its own row and column for the click callback.
                letterView.root.setOnClickListener {
                    onCellClicked(letterView, row, column)
                }

            }

            (mainView as ViewGroup).addView(line)
        }

        startIntroAnimation()
    }

    private fun startIntroAnimation() {
    }
}
