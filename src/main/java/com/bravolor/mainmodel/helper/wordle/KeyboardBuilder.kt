/*
 * Builds an on-screen keyboard inside a ViewGroup and lets callers recolor its keys by letter.
 * Before build runs, the caller sets letters, view, layoutInflater and letterView. build then
 * turns each "|"-separated row of letters into a horizontal row of inflated key layouts. It
 * records every key in keyBoardViewList, which setKeyboardState later searches by character. Key
 * clicks go to the listener passed to bind, and only while unlock is true.
 */
package com.bravolor.mainmodel.helper.wordle

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bravolor.mainmodel.helper.Helper
import com.bravolor.model.R

class KeyboardBuilder(val context: Context) {

    init {
        // The color lives in the companion, so each new builder overwrites it for every
        // KeyBoardView, including keys built by earlier builders, whenever they return to Default.
        primaryTextColor = Helper.getPrimaryTextColor(context)
    }

    companion object {
        var primaryTextColor: Int = Color.WHITE
    }

    /**
     * Holds one entry per key from the latest build, in row order; build clears it first so stale
     * keys are never matched.
     */
    private val keyBoardViewList = mutableListOf<KeyBoardView>()

    private var mOnKeyboardClickListener: OnKeyboardClickListener? = null

    /**
     * Rows are separated by "|"; within a row '>', '-' and '+' become special keys and every other
     * character becomes a letter key.
     */
    lateinit var letters: String

    lateinit var view: View

    /**
     * Layout resource inflated once per key; it needs views with ids keyboard_cardview and
     * keyboard_text.
     */
    var letterView: Int = 0

    lateinit var layoutInflater: LayoutInflater

    /**
     * Each click listener reads this at click time, so changing it affects keys that are already
     * built.
     */
    var unlock: Boolean = true

    interface OnKeyboardClickListener {
        fun onKeyClick(key: String)
        fun onDeleteClick()
        fun onSubmitClick()
    }

    /**
     * data stays ' ' for special keys; only letter keys store their character, and that is what
     * setKeyboardState matches against.
     */
    data class KeyBoardView(
        var data: Char = ' ',
        val type: KeyboardType = KeyboardType.KEY,
        var view: KeyboardCardView? = null,
        var textView: TextView? = null,
    ) {
        /**
         * With no textView the getter yields the string "null", because a null text is converted
         * with toString.
         */
        var text: String
            get() = textView?.text.toString()
            set(value) = textView?.setText(value) ?: Unit

        var textColor: Int
            get() = textView?.currentTextColor ?: 0
            set(value) = textView?.setTextColor(value) ?: Unit

        /**
         * Setting a state recolors the text and card; every state except Default sets a fixed card
         * color through KeyboardCardView.
         */
        var state: KeyboardState
            get() = KeyboardState.Default
            set(value) {
                when (value) {
                    KeyboardState.Default -> {
                        textView?.setTextColor(primaryTextColor)
                        // Restores the key's own color, saved by the first setCardBackgroundColor
                        // call; it does nothing while no color has been saved yet.
                        view?.resetCardBackgroundColor()
                    }

                    KeyboardState.Absent -> {
                        textView?.setTextColor(Color.WHITE)
                        view?.setCardBackgroundColor(Color.parseColor("#787c7e"))
                    }

                    KeyboardState.Correct -> {
                        textView?.setTextColor(Color.WHITE)
                        view?.setCardBackgroundColor(Color.parseColor("#6aaa64"))
                    }

                    KeyboardState.Present -> {
                        textView?.setTextColor(Color.WHITE)
                        view?.setCardBackgroundColor(Color.parseColor("#c9b458"))
                    }

                    KeyboardState.Enter -> {
                        textView?.setTextColor(Color.WHITE)
                        view?.setCardBackgroundColor(Color.parseColor("#2196F3"))
                    }

                    KeyboardState.Backspace -> {
                        textView?.setTextColor(Color.WHITE)
                        view?.setCardBackgroundColor(Color.parseColor("#F44336"))
                    }
                }
            }

        /**
         * Equality and hash use only data, so entries for the same letter compare equal, and so do
         * all special keys.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other)
                return true

            if (javaClass != other?.javaClass)
                return false

            other as KeyBoardView

            return this.data == other.data
        }

        override fun hashCode(): Int {
            return data.hashCode()
        }
    }

    enum class KeyboardType {
        KEY,
        ENTER,
        BACKSPACE,
    }

    enum class KeyboardState {
        Absent,
        Correct,
        Present,
        Default,
        Enter,
        Backspace,
    }

    fun bind(onKeyboardClickListener: OnKeyboardClickListener) {
        mOnKeyboardClickListener = onKeyboardClickListener
    }

    /**
     * Uses only the first character of each string, so an empty string throws; characters with no
     * key are ignored, and for a repeated letter only its first key changes.
     */
    fun setKeyboardState(state: KeyboardState, characters: List<String>) {
        characters.forEach { character ->
            keyBoardViewList.firstOrNull { it.data == character[0] }?.state = state
        }
    }

    fun setKeyboardState(state: KeyboardState, character: Char) {
        keyBoardViewList.firstOrNull { it.data == character }?.state = state
    }

    // Only Absent is handled; the other states are not implemented
    fun KeyBoardView.updateState(state: KeyboardState) {
        when (state) {
            KeyboardState.Absent -> {}
            KeyboardState.Correct -> TODO()
            KeyboardState.Present -> TODO()
            KeyboardState.Default -> TODO()
            KeyboardState.Enter -> TODO()
            KeyboardState.Backspace -> TODO()
        }
    }

    fun KeyBoardView.set() {
    }

    /**
     * Must run where views may be touched, and view must be a ViewGroup or the cast throws.
     */
    suspend fun build() {
        (view as ViewGroup).removeAllViews()
        keyBoardViewList.clear()
        // For example, "QWE|AS+" gives two rows, one with 3 keys and one with 3 keys including a
        // submit key; a trailing "|" adds an empty row.
        letters.split("|").forEach { item ->
            val container = LinearLayout(context)
            container.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            container.orientation = LinearLayout.HORIZONTAL
            container.gravity = Gravity.CENTER
            // Sets the row's weight total to its key count, for key layouts that size themselves
            // by weight.
            container.weightSum = item.length.toFloat()
            for (i in item.indices) {
                val keyLayout = layoutInflater.inflate(letterView, container, false)
                val keyBoardView = KeyBoardView()
                // findViewById returns null when the id is missing, and the later ?. calls then
                // skip that view.
                keyBoardView.view = keyLayout.findViewById(R.id.keyboard_cardview)
                keyBoardView.textView = keyLayout.findViewById(R.id.keyboard_text)
                // Added before the character is examined, so special keys are in the list too, all
                // with data ' '.
                keyBoardViewList.add(keyBoardView)
                when (item[i]) {
                    '>' -> { // next
                        keyBoardView.text = context.getString(R.string.flashcard_next).uppercase()
                        // This is the first color set on the card, so KeyboardCardView saves the
                        // inflated color as the key's default here.
                        keyBoardView.state = KeyboardState.Enter
                        keyBoardView.view?.setOnClickListener {
                            if (unlock) {
                                mOnKeyboardClickListener?.onSubmitClick()
                            }
                        }
                    }

                    '-' -> { // delete button
                        keyBoardView.text = "⌫"
                        keyBoardView.state = KeyboardState.Backspace
                        keyBoardView.view?.setOnClickListener {
                            if (unlock) {
                                mOnKeyboardClickListener?.onDeleteClick()
                            }
                        }
                    }

                    '+' -> { // submit button
                        keyBoardView.text = "⏎"
                        keyBoardView.state = KeyboardState.Enter
                        keyBoardView.view?.setOnClickListener {
                            if (unlock) {
                                mOnKeyboardClickListener?.onSubmitClick()
                            }
                        }
                    }

                    else -> {
                        keyBoardView.data = item[i]
                        keyBoardView.text = item[i].toString()
                        keyBoardView.state = KeyboardState.Default
                        keyBoardView.view?.setOnClickListener {
                            if (unlock) {
                                // The listener is looked up at click time, so bind may be called
                                // before or after build.
                                mOnKeyboardClickListener?.onKeyClick(item[i].toString())
                            }
                        }
                    }
                }

                container.addView(keyLayout)
            }
            (view as ViewGroup).addView(container)
        }
        view.invalidate()
    }

}
