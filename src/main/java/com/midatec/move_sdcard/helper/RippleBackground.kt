/*
 * Draws a pulsing ripple. start creates a repeating two-second animator whose updates store the
 * progress and redraw. onDraw paints a circle whose radius grows and alpha falls with that
 * progress. stop cancels the animator and redraws once, so the circle disappears.
 */
package com.midatec.move_sdcard.helper

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Draws a circle that grows from the centre and fades, over and over, between start() and stop().
 */
class RippleBackground(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF3F8EFC.toInt() }
    private var animator: ValueAnimator? = null
    private var fraction = 0f

    fun start() {
        // A second start while running is ignored, so only one animator drives the view.
        if (animator != null) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2000L
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                fraction = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stop() {
        animator?.cancel()
        // Clearing the field is what makes onDraw skip the circle and lets start create a new
        // animator.
        animator = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (animator == null) return
        // Alpha falls from 160 to 0; at fraction 0.5 it is 80, and the radius is a quarter of the
        // smaller side.
        paint.alpha = ((1f - fraction) * 160).toInt()
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f * fraction, paint)
    }
}
