/*
 * moveToValue clamps and stores the value, then invalidates. onDraw then draws the grey upper arc
 * from the current size, a red needle from the middle of the bottom edge and the number above that
 * point.
 */
package com.fenrovik.employeeservice

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A half-circle dial from 0 to 100 whose needle moveToValue moves.
 */
class Gauge(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var value = 0f
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun moveToValue(newValue: Float) {
        // Out-of-range input is clamped, e.g. 150 becomes 100 and -5 becomes 0, so the needle
        // never leaves the arc.
        value = newValue.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The arc stands on the bottom edge, so the radius fits the smaller of half the width and
        // the full height; a 400x150 view gives 150 * 0.9 = 135.
        val radius = minOf(width / 2f, height.toFloat()) * 0.9f
        val cx = width / 2f
        val cy = height.toFloat()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = radius / 8
        paint.color = Color.LTGRAY
        canvas.drawArc(RectF(cx - radius, cy - radius, cx + radius, cy + radius), 180f, 180f, false, paint)
        // 1.8 degrees per unit maps 0..100 onto 180..360 degrees; with screen y growing downward,
        // 180 points left, 270 straight up and 360 right, so 50 gives 270.
        val angle = Math.toRadians(180.0 + value * 1.8)
        paint.color = Color.RED
        paint.strokeWidth = radius / 20
        canvas.drawLine(cx, cy, cx + radius * Math.cos(angle).toFloat(), cy + radius * Math.sin(angle).toFloat(), paint)
        paint.style = Paint.Style.FILL
        paint.color = Color.BLACK
        paint.textSize = radius / 4
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(value.toString(), cx, cy - radius / 3, paint)
    }
}
