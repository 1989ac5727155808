/*
 * Shows one row per entry of the hours24 array and marks the hours covered by a list of
 * availabilities. setAvailabilities stores the list, recomputes the covered hours and start hours
 * through the avIndexes getter, then refreshes every row. onBindViewHolder treats each row
 * position as an hour of the day. The jump value lives in the companion and is shared by all
 * adapters.
 */
package com.renronia.app.aideprofessionals.features.availability

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.Availability

import io.reactivex.disposables.CompositeDisposable

internal class AvailabilityAdapter(val mContext: Context) : RecyclerView.Adapter<AvailabilityAdapter.ViewHolder>() {
    private var jumped: Boolean = false
    private val hours24: Array<String>
    private var availabilities: List<Availability> = emptyList()
    private val cd = CompositeDisposable()
    private var availabilityIndexes: List<Int> = emptyList()
    /**
     * Start hours of the availabilities, filled as a side effect of avIndexes. Rows at these hours
     * show the label and close icon. The same hour may be added several times, which contains
     * ignores.
     */
    private var availabilityFroms: ArrayList<Int> = ArrayList()
    /**
     * Cursor into availabilities for avIndexes, reset to 0 on each computation.
     */
    private var av_index: Int = 0

    init {
        // Computed at construction time, and recomputed by setAvailabilities.
        availabilityIndexes = avIndexes
        hours24 = mContext.resources.getStringArray(R.array.hours24)
        jump = -1
    }

    fun resetJump() {
        jump = -1
    }

    fun setAvailabilities(availabilities: List<Availability>) {
        this.availabilities = availabilities
        availabilityIndexes = avIndexes
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_availability, parent, false))
    }

    override fun getItemCount(): Int {
        return hours24.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv_time.text = hours24[position]

        // Both visibilities are set on every bind because recycled holders keep the state from
        // their last position.
        if (availabilityIndexes.contains(position))
            holder.rl_available.visibility = View.VISIBLE
        else
            holder.rl_available.visibility = View.GONE

        if (availabilityFroms.contains(position)) {
            holder.tv_available.visibility = View.VISIBLE
            holder.iv_close.visibility = View.VISIBLE
        } else {
            holder.tv_available.visibility = View.GONE
            holder.iv_close.visibility = View.GONE
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        cd.clear()
        cd.dispose()
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tv_time = v.findViewById<TextView>(R.id.tv_time)
        val tv_available = v.findViewById<TextView>(R.id.tv_available)
        val iv_close = v.findViewById<ImageView>(R.id.iv_close)
        val rl_available = v.findViewById<RelativeLayout>(R.id.rl_available)
    }

    companion object {

        var jump = -1
    }

    /**
     * Reads the first two characters as the hour, so times must begin with a two-digit hour such
     * as "09:00:00". Anything else throws NumberFormatException.
     */
    private fun getHourOfTheDay(time: String): Int {
        return time.substring(0, 2).toInt()
    }

    // Hours of the day covered by the availabilities; also collects their start hours
    private val avIndexes: List<Int>
        get() {
            val avIndexes = ArrayList<Int>()
            availabilityFroms = ArrayList()
            av_index = 0
            // The cursor only moves forward, so the list must be in time order. Example: a single
            // slot from 09:00 to 12:00 marks hours 9, 10 and 11. At hour 12 the cursor moves past
            // it, and every later hour skips the inner loop.
            for (i in 0..23) {
                while (availabilities.isNotEmpty() && av_index < availabilities.size) {
                    val from = getHourOfTheDay(availabilities[av_index].time_from)
                    val to = getHourOfTheDay(availabilities[av_index].time_to)

                    availabilityFroms.add(from)

                    // The end hour is exclusive: from 9 to 12 marks 9, 10 and 11. The cursor
                    // advances past every availability that has ended by this hour.
                    if (i >= to) {
                        av_index++
                    } else {
                        if (from <= i)
                            avIndexes.add(i)
                        break
                    }
                }
            }
            return avIndexes
        }
}
