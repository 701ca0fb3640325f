/*
 * Weight lives only in the layout params, so the parent must be a LinearLayout or both accessors
 * throw ClassCastException. The setter calls requestLayout because changing the params field alone
 * starts no new measure.
 */
package com.bravolor.mainmodel.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * FrameLayout inside a vertical LinearLayout whose share of the height is its layout weight, exposed as
 * the animatable property "yWeight" (MainActivity resizes the description panel with it).
 */
public class WeightedFrameLayout extends FrameLayout {

    public WeightedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getYWeight() {
        return ((LinearLayout.LayoutParams) getLayoutParams()).weight;
    }

    public void setYWeight(float weight) {
        ((LinearLayout.LayoutParams) getLayoutParams()).weight = weight;
        requestLayout();
    }

    /** The height in pixels from the last layout. */
    public int getViewHeight() {
        return getHeight();
    }
}
