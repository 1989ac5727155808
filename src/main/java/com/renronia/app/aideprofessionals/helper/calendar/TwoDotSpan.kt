/*
 * Draws two dots under a text line in the given color, or in the paint's current color when color
 * is 0, and puts the original color back afterwards.
 */
package com.renronia.app.aideprofessionals.helper.calendar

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
        if (color != 0) {
            paint.color = color
        }

        val total = left + right

        // The dots sit at left+right divided by 2.25 and by 1.75, which places them left and right
        // of the midpoint, one radius below bottom.
        canvas.drawCircle(
            (total / 2.25).toFloat(),
            (bottom + radius),
            radius,
            paint
        )

        canvas.drawCircle(
            (total / 1.75).toFloat(),
            (bottom + radius),
            radius,
            paint
        )

        paint.color = oldColor
    }
}
