/*
 * One ValueAnimator drives the drawing: each frame stores its fraction in phase and invalidates,
 * and onDraw turns phase into bar heights. The end listener resets phase to 0, which onDraw draws
 * as short, still bars.
 */
package com.bravolor.mainmodel.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of bars that wave while a word is spoken: play() starts the wave, stop() lets the current
 * beat finish, forceStop() flattens it at once.
 */
public class AudioWaveView extends View {
    private static final int BARS = 7;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float phase;

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
        animator.setDuration(600);
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                phase = 0f;
                invalidate();
            }
        });
    }

    public void play() {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // isStarted keeps a second play from restarting the running beat; the infinite repeat
        // count applies at its next repeat.
        if (!animator.isStarted()) animator.start();
    }

    public void stop() {
        // With no repeats left, the running beat reaches 1 and ends, and the end listener resets
        // phase.
        animator.setRepeatCount(0);
    }

    public void forceStop() {
        // cancel also fires onAnimationEnd, so the bars drop to still at once.
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) BARS;
        float mid = getHeight() / 2f;
        for (int i = 0; i < BARS; i++) {
            // Still bars are short; a playing wave lifts each bar in turn by the phase.
            double lift = Math.abs(Math.sin(Math.PI * (phase + i / (float) BARS)));
            // Half height runs from 0.15 to 1 times mid; at phase 0.5, bar 0 gets lift sin(pi/2) =
            // 1 and so full height.
            float half = mid * (0.15f + 0.85f * (float) (phase == 0f ? 0 : lift));
            // Each bar fills the middle half of its slot, leaving a quarter slot of gap on either
            // side.
            canvas.drawRect(i * slot + slot / 4, mid - half, (i + 1) * slot - slot / 4, mid + half, paint);
        }
    }
}
