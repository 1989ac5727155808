/*
 * Line-background span that draws two circles of the given radius side by side just below a line
 * of text, then restores the paint's original color.
 */
package com.renronia.app.aideprofessionals.helper

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.LineBackgroundSpan

class TwoDotSpan(val radius: Float, val color: Int) : LineBackgroundSpan {

    override fun drawBackground(
        canvas: Canvas,
        paint: Paint,
        left: Int,
        right: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        charSequence: CharSequence,
        start: Int,
        end: Int,
        lineNum: Int
    ) {
        // Save initial paint color
        val oldColor = paint.color

        // A color of 0 keeps the paint's existing color.
        if (color != 0) {
            paint.color = color
        }

        // The centers sit at (left+right)/2.25 and (left+right)/1.75. With left 0 and right 90,
        // that gives x 40 and x about 51.4, both at bottom + radius.
        val totalWidth = left + right

        canvas.drawCircle(
            (totalWidth / 2.25).toFloat(),
            (bottom + radius).toFloat(),
            radius,
            paint
        ) // draw first circle
        canvas.drawCircle(
            (totalWidth / 1.75).toFloat(),
            (bottom + radius).toFloat(),
            radius,
            paint
        ) // draw second circle

        paint.color = oldColor
    }
}
