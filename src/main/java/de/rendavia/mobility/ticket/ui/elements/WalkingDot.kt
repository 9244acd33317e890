/*
 * Draws an animated row of dots as a plain Drawable. The configuration fixes the dot count, timing
 * and colours. Each draw works out the lit dots from the wall clock and then schedules its own
 * next invalidation at the next step boundary. Because the state is computed from time rather than
 * counted, a redraw at any moment shows the same frame.
 */
package de.rendavia.mobility.ticket.ui.elements

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import androidx.annotation.ColorInt

/**
 * A row of [stepCount] dots in which one lit dot walks on by one dot every [stepDurationMs],
 * trailed by [stepsBehind] lit dots, starting over every [loopDurationMs]; all in step with the
 * wall clock from [referenceTimeMs] (epoch ms), so two screens of the same ticket walk alike. A
 * dot's diameter is [sizeRatio] of the space per dot.
 */
data class WalkingDotConfig(
    val stepCount: Int,
    val stepsBehind: Int,
    val referenceTimeMs: Long,
    val stepDurationMs: Long,
    val loopDurationMs: Long,
    val sizeRatio: Float,
    @param:ColorInt val baseColor: Int,
    @param:ColorInt val activeColor: Int,
)

/**
 * Intrinsic size of one dot's slot, in pixels, used only to give the drawable its aspect ratio.
 */
private const val DOT_SPACE = 16

class WalkingDotDrawable : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var config: WalkingDotConfig? = null
    /**
     * A single runnable is reused, so removing it before each reschedule keeps at most one redraw
     * pending.
     */
    private val nextStep = Runnable { invalidateSelf() }

    fun setConfig(config: WalkingDotConfig) {
        this.config = config
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        // Nothing is drawn until setConfig has been called.
        val config = config ?: return
        val elapsed = System.currentTimeMillis() - config.referenceTimeMs
        // floorMod keeps the loop position non-negative even when the reference time lies ahead of
        // the clock.
        val inLoop = Math.floorMod(elapsed, config.loopDurationMs)
        // With 375 ms steps, an inLoop of 800 gives step 2. The modulo keeps the head inside the
        // row when a loop holds more steps than there are dots.
        val head = (inLoop / config.stepDurationMs).toInt() % config.stepCount
        val space = bounds.width().toFloat() / config.stepCount
        val radius = minOf(space, bounds.height().toFloat()) * config.sizeRatio / 2
        for (i in 0 until config.stepCount) {
            // Counts how many steps dot i trails the head, wrapping around the row. With 6 dots
            // and the head at 1, dot 5 is 2 behind, so a stepsBehind of 3 lights the head and the
            // three dots after it in that count.
            val behind = Math.floorMod(head - i, config.stepCount)
            paint.color = if (behind <= config.stepsBehind) config.activeColor else config.baseColor
            canvas.drawCircle(bounds.left + space * (i + 0.5f), bounds.exactCenterY(), radius, paint)
        }
        unscheduleSelf(nextStep)
        // Wakes at the next step boundary: at an inLoop of 800 with 375 ms steps, 800 % 375 = 50,
        // so the redraw is due 325 ms later.
        scheduleSelf(nextStep, SystemClock.uptimeMillis() + config.stepDurationMs - inLoop % config.stepDurationMs)
    }

    /** One square space per dot: the row's shape, for scaling it into the space given. */
    override fun getIntrinsicWidth(): Int = (config?.stepCount ?: 1) * DOT_SPACE

    override fun getIntrinsicHeight(): Int = DOT_SPACE

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
