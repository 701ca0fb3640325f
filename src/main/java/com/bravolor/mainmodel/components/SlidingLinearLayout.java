/*
 * yFraction is the only stored value, and translationY is derived from it. The setter applies it
 * to the current height and onSizeChanged reapplies it to each new height, so the offset stays
 * proportional across resizes.
 */
package com.bravolor.mainmodel.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Vertical panel that slides along Y by a fraction of its own height: yFraction 0 shows it in place,
 * 1 pushes it fully below. MainActivity animates "yFraction" to slide the description panel.
 */
public class SlidingLinearLayout extends LinearLayout {
    private float yFraction;

    public SlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The getter lets an animator of yFraction read the start value.
     */
    public float getYFraction() {
        return yFraction;
    }

    public void setYFraction(float fraction) {
        yFraction = fraction;
        setTranslationY(fraction * getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A fraction set before the first layout takes effect once the height is known.
        setTranslationY(yFraction * h);
    }
}
