package com.landalia.sweetheart.helper

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * 圆角背景色文字：文字画在圆角矩形背景上
 *
 * The span is as wide as its text plus [radius] on each side, and the background spans the
 * font's ascent to descent. Applied to one character at a time, each gets its own rounded box.
 */
class RoundBackgroundColorSpan(private val bgColor: Int, private val textColor: Int, private val radius: Int) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (fm != null) {
            paint.getFontMetricsInt(fm)
        }
        return (paint.measureText(text, start, end) + 2 * radius).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val originalColor = paint.color
        val originalStyle = paint.style
        val width = paint.measureText(text, start, end) + 2 * radius
        // A small gap keeps boxes of neighbouring characters apart.
        val gap = radius / 4f
        val metrics = paint.fontMetrics
        val rect = RectF(x + gap, y + metrics.ascent, x + width - gap, y + metrics.descent)
        paint.style = Paint.Style.FILL
        paint.color = bgColor
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        paint.color = textColor
        canvas.drawText(text, start, end, x + radius, y.toFloat(), paint)
        paint.color = originalColor
        paint.style = originalStyle
    }
}
