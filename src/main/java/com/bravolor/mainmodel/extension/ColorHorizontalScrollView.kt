/*
 * Shows a row of 40dp swatches, one per color followed by one per drawable resource, and reports
 * taps through onChangeListener. The arrays come from XML attributes at construction or from the
 * colorsReference and drawableReference setters, and each such change rebuilds the whole row
 * through initView. select lets code report a drawable choice without a tap, either by index or at
 * random.
 */
package com.bravolor.mainmodel.extension

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import com.bravolor.model.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.math.min

class ColorHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val layout: View = inflate(context, R.layout.color_horizontal_scroll_view, this)
    val root: View = layout.findViewById(R.id.root)
    private val scrollViewLayout: LinearLayout = layout.findViewById(R.id.scroll_view)

    private var _exampleString: String? = null
    private var _exampleColor: Int = Color.RED
    private var _exampleDimension: Float = 0f

    /**
     * Receives the index within its own array plus a Response; the default does nothing, so taps
     * are dropped until a listener is set.
     */
    var onChangeListener: ((Int, Response) -> Unit) = { _, _ -> }

    /**
     * type repeats which subclass an instance is, TYPE_COLOR for ColorResponse and TYPE_DRAWABLE
     * for DrawableResponse, for callers that branch on an Int.
     */
    sealed class Response(val type: Int) {
        companion object {
            const val TYPE_COLOR = 1
            const val TYPE_DRAWABLE = 2
        }

        class ColorResponse(val color: Int) : Response(TYPE_COLOR)
        class DrawableResponse(val resId: Int) : Response(TYPE_DRAWABLE)
    }


    /**
     * Writing _colorsReference directly skips the rebuild; only the colorsReference setter calls
     * initView.
     */
    var _colorsReference: IntArray? = null
    var colorsReference
        get() = _colorsReference
        set(value) {
            _colorsReference = value
            initView()
        }

    var _drawableReference: IntArray? = null
    var drawableReference
        get() = _drawableReference
        set(value) {
            _drawableReference = value
            initView()
        }


    init {
        // Load attributes
        val attributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.ColorHorizontalScrollView,
            0, 0
        )

        if (attributes.hasValue(R.styleable.ColorHorizontalScrollView_colorsReference)) {
            val colorArray = attributes.getResourceId(
                R.styleable.ColorHorizontalScrollView_colorsReference, 0
            )
            // getIntArray resolves the referenced integer or color array into the values
            // themselves.
            _colorsReference = attributes.resources.getIntArray(colorArray)
        }

        if (attributes.hasValue(R.styleable.ColorHorizontalScrollView_drawablesReference)) {

            val drawablesId = attributes.getResourceId(R.styleable.ColorHorizontalScrollView_drawablesReference, 0)
            // This array holds references, so each entry is read as a resource id, and an entry
            // that is not a resource yields 0; the typed array is recycled once the ids are
            // copied.
            val drawablesArray = attributes.resources.obtainTypedArray(drawablesId)
            val n: Int = drawablesArray.length()
            val ids = IntArray(n)

            for (i in 0 until n) {
                ids[i] = drawablesArray.getResourceId(i, 0)
            }
            _drawableReference = ids
            drawablesArray.recycle()
        }

        attributes.recycle()

        initView()
    }

    fun select(index: Int) {

        Timber.v("select: " + index)

        // Only drawables count here, so colors can never be chosen through select.
        val childCount = drawableReference?.count() ?: 0

        Timber.v("select: childCount: " + childCount)
        if (childCount == 0) return
        // A negative index picks a random drawable
        val selectedIndex = if (index < 0) {
            (0..childCount - 1).random()
        } else {
            // An index past the end is clamped to the last drawable, so with 5 drawables select(9)
            // reports index 4.
            min(index, childCount - 1)
        }

        // Only the listener is invoked; no swatch is clicked, highlighted or otherwise changed.
        drawableReference?.getOrNull(selectedIndex)?.let {
            onChangeListener.invoke(
                selectedIndex,
                Response.DrawableResponse(it)
            )
        }

    }


    /**
     * Builds and styles one swatch and passes it to apply as the receiver; the callers' blocks set
     * the click listener and add the swatch to scrollViewLayout, which addItem itself does not do.
     */
    private fun addItem(
        color: Int? = null,
        resId: Int? = null,
        apply: (View.() -> Unit)
    ) {
        val view = View(context)
        view.layoutParams = LayoutParams(context.dpToPx(40f), context.dpToPx(40f))
        view.margin(10f)
        if (color != null) {
            view.setBackgroundColor(color)
        }
        // If both values are given, the drawable replaces the color background because it is
        // assigned last.
        if (resId != null) {
            view.background = AppCompatResources.getDrawable(context, resId)
        }
        view.isFocusable = true
        view.isClickable = true
        view.apply()
    }

    private fun initView() {

        // Views are added from a coroutine on the main dispatcher, so they appear after the
        // current main-thread work rather than during the constructor or setter. Each run first
        // removes the items of earlier runs. Colors are added before drawables. Click indices
        // count within each array, so a color and a drawable can report the same index.
        CoroutineScope(Dispatchers.Main).launch {
            // Clearing first keeps repeated setter calls from stacking duplicate swatches.
            scrollViewLayout.removeAllViews()

            _colorsReference?.let {
                it.forEachIndexed { index, color ->

                    addItem(color) {
                        setOnClickListener {
                            onChangeListener(
                                index,
                                Response.ColorResponse(color)
                            )
                        }
                        scrollViewLayout.addView(this)
                    }
                }
            }

            _drawableReference?.let {
                it.forEachIndexed { index, resId ->
                    addItem(resId = resId) {
                        setOnClickListener {
                            onChangeListener(
                                index,
                                Response.DrawableResponse(resId)
                            )
                        }
                        scrollViewLayout.addView(this)
                    }
                }
            }

        }
    }
}
