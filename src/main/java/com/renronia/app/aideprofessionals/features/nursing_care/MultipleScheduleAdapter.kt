/*
 * Renders each MonthlySchedule as a block with a year label, a month name and a grid of its days,
 * seven to a row. The last row is padded with invisible cells so its cells keep the same width as
 * full rows. The year label's visibility depends on lastYearDisplayed, which is carried across
 * binds, so the result depends on the order in which rows are bound while scrolling. The day grid
 * is rebuilt from scratch on every bind.
 */
package com.renronia.app.aideprofessionals.features.nursing_care

import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R

import java.text.DateFormatSymbols

class MultipleScheduleAdapter(val schedule: List<MonthlySchedule>?, val mContext: Context) : RecyclerView.Adapter<MultipleScheduleAdapter.ViewHolder>() {

    /**
     * Month names in the default locale, with index 0 for January, matching the zero-based month
     * in the key.
     */
    private val months: Array<String> = DateFormatSymbols().months
    private var lastYearDisplayed: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_multiple_sched_chunk, parent, false)
        return ViewHolder(v)
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tv_year: TextView = v.findViewById(R.id.tv_year)
        val tv_month: TextView = v.findViewById(R.id.tv_month)
        val ll_weeks: LinearLayout = v.findViewById(R.id.ll_weeks)
    }

    override fun getItemCount(): Int {
        return schedule?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (schedule != null) {
            val mS: MonthlySchedule = schedule[position]

            //Year and Month
            val y_m: List<String> = mS.id.split("-")

            //Display a year when it first appears to indicate when a year changes
            val year: String = y_m[0]
            // The first bound item only records its year and leaves tv_year's visibility as the
            // layout or recycled view had it.
            if (lastYearDisplayed == "") {
                lastYearDisplayed = year
            } else {
                if (lastYearDisplayed != year) {
                    holder.tv_year.visibility = View.VISIBLE
                } else {
                    holder.tv_year.visibility = View.GONE
                }
                lastYearDisplayed = year
            }
            holder.tv_year.text = year

            val month: Int = y_m[1].toInt()
            holder.tv_month.text = months[month] //Display month text instead of Int

            // Worked example: 10 days gives weeks = 1 and fillInvisibleTextCount = 3, so the loop
            // makes two rows, one of 7 days and one of 3 days plus 4 invisible cells.
            val weeks: Int = mS.days.size / 7 //How many full rows for this corresponding month
            val fillInvisibleTextCount: Int = mS.days.size % 7 //Determines the amount of empty cells when an incomplete week is displayed
            val textViewsToAdd: Int = 7 - fillInvisibleTextCount

            // A recycled holder still carries the previous month's rows.
            holder.ll_weeks.removeAllViews()
            // i counts rows, w is the index of the next day to place across all rows, and d counts
            // the cells in the current row.
            var i = 0
            var w = 0
            var d = 0
            while (i <= weeks) {
                if(d > 7) {
                    d = 0
                    continue
                }
                val ll_row = LinearLayout(mContext)
                ll_row.orientation = LinearLayout.HORIZONTAL
                ll_row.layoutParams =
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                // Starting at w continues each row where the previous one stopped.
                for (j in w until mS.days.size) {
                    Log.e("W-T", mS.days[j].toString())

                    val tv_day = TextView(mContext)
                    tv_day.gravity = Gravity.CENTER
                    tv_day.setTypeface(null, Typeface.BOLD)
                    tv_day.layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1F
                    )

                    tv_day.text = mS.days[j].toString()

                    ll_row.addView(tv_day)

                    d++
                    w++
                    if (d == 7) {
                        //Start the next row with an empty count
                        d = 0
                        // Leaving after seven cells hands the remaining days to the next row.
                        break
                    }
                }

                // Only the final row is padded, and only when it is incomplete, because
                // textViewsToAdd is 7 when there is no remainder.
                if (i == weeks && fillInvisibleTextCount > 0) {
                    //Fill the rest of the last row so cells don't become big
                    for (fill in 0 until textViewsToAdd) {
                        ll_row.addView(generateInvisibleTextView())
                    }
                }

                holder.ll_weeks.addView(ll_row)
                i++
            }
        }
    }

    fun generateInvisibleTextView(): TextView {
        val tv_invisibleDay = TextView(mContext)
        tv_invisibleDay.visibility = View.INVISIBLE
        // Width 0 with weight 1 gives the padding the same share of the width as a day cell, and
        // INVISIBLE, unlike GONE, keeps that space taken.
        tv_invisibleDay.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1F)
        return tv_invisibleDay
    }
}
