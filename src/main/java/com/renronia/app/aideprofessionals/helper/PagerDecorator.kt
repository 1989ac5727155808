/*
 * Draws page-indicator dots over a RecyclerView pager and scrolls to a page when its dot is
 * tapped. onDrawOver computes the dot positions from the view's size on the first draw. It then
 * outlines the dots and fills the one for the first completely visible item. isIndicatorPressing
 * takes the caller's MotionEvent and hit-tests the stored positions.
 */
package com.renronia.app.aideprofessionals.helper

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.pow
import kotlin.math.sqrt

class PagerDecorator : RecyclerView.ItemDecoration() {
    private var paintStroke: Paint
    private val paintFill: Paint
    /**
     * Holds the dot centers in page order. They are filled once by setupIndicators and reused on
     * every draw.
     */
    private val indicators = mutableListOf<Pair<Float, Float>>()
    private val indicatorRadius = 15F
    /**
     * This gap is split across the two spaces between the three dots, giving 400 pixels between
     * dot edges.
     */
    private val indicatorPadding = 800F
    /**
     * Ensures positions are computed only once, so a later size change does not move the dots.
     */
    private var isInitialized = false
    /**
     * Holds the last known page. It is kept when no item is completely visible, for example
     * mid-swipe, so the filled dot doesn't disappear.
     */
    private var activeIndicator = 0


    init {
        paintStroke = Paint()
        paintStroke.style = Paint.Style.STROKE
        paintStroke.strokeWidth = 4F
        paintStroke.color = Color.DKGRAY

        paintFill = Paint()
        paintFill.style = Paint.Style.FILL
        paintFill.color = Color.WHITE

    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (!isInitialized) {
            setupIndicators(parent)
        }
        if (parent.adapter != null) {
            for (x in 0 until (parent.adapter!!.itemCount - 1)) {
                drawCircle(canvas, indicators[x].first, indicators[x].second)
            }

            // The cast requires a LinearLayoutManager; any other manager type throws
            // ClassCastException.
            val currentVisibleItemPosition =
                (parent.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()

            if(currentVisibleItemPosition >= 0) {
                activeIndicator = currentVisibleItemPosition
            }
            // The filled dot is drawn after the outlines so it covers the outline at the same
            // center.
            drawCircle(
                canvas,
                indicators[activeIndicator].first,
                indicators[activeIndicator].second,
                true
            )
        }

    }

    private fun drawCircle(canvas: Canvas, x: Float, y: Float, isFill: Boolean = false) {
        canvas.drawCircle(x, y, indicatorRadius, if (isFill) paintFill else paintStroke)
    }

    private fun setupIndicators(recyclerView: RecyclerView) {
        isInitialized = true
        // The row width is three diameters plus padding: 15*6+800 = 890. On a 1080-wide view,
        // startX is 95 and the dot centers sit at 110, 540 and 970.
        val totalWidth = (indicatorRadius * 6) + indicatorPadding
        val startX = (recyclerView.width - totalWidth) / 2
        // Places the dot centers (15*6)/2 = 45 pixels above the bottom edge.
        val startY = recyclerView.height - (indicatorRadius * 6) / 2
        // Exactly three indicator positions are created, spread evenly across the span along one row.
        indicators.add(Pair(startX + indicatorRadius, startY))
        indicators.add(Pair(startX + indicatorRadius * 3 + indicatorPadding / 2, startY))
        indicators.add(Pair(startX + indicatorRadius * 5 + indicatorPadding, startY))
    }

    /**
     * Returns the index of the first dot whose center is within twice the radius (30 pixels) of
     * the touch, which makes the hit area larger than the drawn circle. Returns null if no dot is
     * that close.
     */
    private fun checkIfIndicatorPressing(touchX: Float, touchY: Float): Int? {
        for (index in 0..indicators.size - 1) {
            val distance = sqrt((indicators[index].first - touchX).pow(2) + (indicators[index].second - touchY).pow(2))
            if (distance <= indicatorRadius * 2) return index
        }
        return null
    }

    /**
     * On ACTION_DOWN, scrolls to the tapped dot's index, treating the dot index as the adapter
     * position. Every path returns false.
     */
    fun isIndicatorPressing(motionEvent: MotionEvent, recyclerView: RecyclerView): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                val result = checkIfIndicatorPressing(motionEvent.x, motionEvent.y)
                result?.let { recyclerView.scrollToPosition(it) }
            }
        }
        return false
    }



}
