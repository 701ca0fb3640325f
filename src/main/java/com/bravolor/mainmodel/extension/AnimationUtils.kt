/*
 * Runs one-shot property animations on a View: a two-stage flip around the X axis, a scale bounce,
 * a quarter turn and a horizontal shake. Each function builds ObjectAnimators, puts them in an
 * AnimatorSet that carries the start delay, and starts it. The call therefore returns at once and
 * the view changes over later frames. Only cardFlip and bounce take callbacks that report when
 * stages end.
 */
package com.bravolor.mainmodel.extension

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator

class AnimationUtils {

    companion object {

        fun cardFlip(
            view: View,
            onFirstFlipEnd: (() -> Unit) = {},
            onSecondFlipEnd: (() -> Unit) = {},
            duration: Long = 150,
            startDelay: Long = 0,
        ) {
            // Turns the view from flat to edge-on in 200 ms, and onFirstFlipEnd runs while it is
            // edge-on, so content swapped there is not seen changing.
            val flip1 = ObjectAnimator.ofFloat(view, "rotationX", 0f, 90f).apply {
                this.duration = 200
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        onFirstFlipEnd()
                    }
                })
            }

            val flip2 =
                ObjectAnimator.ofFloat(view, "rotationX", -90f, 0f, 40f, -10f, 0f).apply {
                    this.duration = 700
                    this.interpolator = DecelerateInterpolator(0.5f)
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            onSecondFlipEnd()
                        }
                    })
                }

            val ourAnimatorSet = AnimatorSet()
            ourAnimatorSet.apply {
                this.startDelay = startDelay
            }
            // flip2 starts only when flip1 ends, so the whole flip lasts 200 + 700 = 900 ms after
            // startDelay.
            ourAnimatorSet.play(flip1).before(flip2)
            ourAnimatorSet.start()

        }

        fun bounce(
            view: View,
            onFirstFlipEnd: (() -> Unit) = {},
            onSecondFlipEnd: (() -> Unit) = {},
            duration: Long = 200,
            startDelay: Long = 0,
        ) {

            // Attached only to the X animator, it calls both callbacks back to back; the Y
            // animator has the same duration, so it ends at the same time.
            val animationListener = object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onFirstFlipEnd()
                    onSecondFlipEnd()
                }
            }
            // Dips to 0.9, swells to 1.1 and returns to 1; at the default 200 ms each of the three
            // steps gets about 67 ms before easing.
            val growAndShrinkX =
                ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f, 1.1f, 1f)
            val growAndShrinkY =
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f, 1.1f, 1f)
            growAndShrinkX.interpolator = DecelerateInterpolator(0.5f)
            growAndShrinkY.interpolator = DecelerateInterpolator(0.5f)
            growAndShrinkX.duration = duration
            growAndShrinkY.duration = duration
            growAndShrinkX.addListener(animationListener)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(growAndShrinkX, growAndShrinkY)
            animatorSet.startDelay = startDelay
            animatorSet.start()
        }

        fun rotate(
            view: View,
            duration: Long = 1000,
            startDelay: Long = 0,
        ) {

            val listener = object : AnimatorListenerAdapter() {}
            // Ends at rotationX 90, which leaves the view edge-on; nothing here turns it back.
            val animator = ObjectAnimator.ofFloat(view, "rotationX", 0f, 90f)
                .apply {
                    this.interpolator = DecelerateInterpolator(0.5f)
                    this.duration = duration
                    addListener(listener)
                }
            val animatorSet = AnimatorSet()
            animatorSet.play(animator)
            animatorSet.startDelay = startDelay
            animatorSet.start()
        }

        fun shake(
            view: View,
            duration: Long = 300,
            startDelay: Long = 0,
        ) {

            val shakeAnimation: ObjectAnimator =
                ObjectAnimator.ofFloat(view, "translationX", 0f, 10f, -8f, 6f, -4f, 2f, 0f)
            shakeAnimation.interpolator = DecelerateInterpolator(0.5f)
            shakeAnimation.duration = duration

            val animatorSet = AnimatorSet()
            animatorSet.play(shakeAnimation)
            animatorSet.startDelay = startDelay
            animatorSet.start()
        }

    }

}
