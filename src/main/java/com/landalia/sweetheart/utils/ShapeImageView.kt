/*
 * Clips an image view's drawing to a rounded rectangle. onSizeChanged rebuilds the clip path
 * whenever the view is resized, and onDraw draws through that path.
 */
package com.landalia.sweetheart.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * 圆角 ImageView：内容裁剪为 4dp 圆角矩形
 */
class ShapeImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    /**
     * The radius is 4dp in pixels, for example 8px at density 2.
     */
    private val radius = 4 * context.resources.displayMetrics.density
    private val clipPath = Path()
    private val bounds = RectF()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds.set(0f, 0f, w.toFloat(), h.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        // Before the first layout the path is empty, so drawing goes unclipped instead of being
        // clipped away entirely.
        if (clipPath.isEmpty) {
            super.onDraw(canvas)
            return
        }
        val save = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(save)
    }
}
