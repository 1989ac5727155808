/*
 * Shows MPAvailability slots as rows in a list backed by BaseAdapter, each row holding a formatted
 * time range. getItemViewType puts every entry into one of three cases: header, taken or
 * available. isEnabled and getView both branch on that case, so only available rows can be picked.
 * Row text comes from displayTime, which parses the server start and end strings and reformats
 * them.
 */
package com.renronia.app.aideprofessionals.features.consultation.video_chat

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.request_bodies.videocall_availability.MPAvailability
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.google.gson.Gson
import java.util.Date

class TimeSlotAdapter(
    val context: Context,
    var dataSource: List<MPAvailability>
): BaseAdapter() {
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * These are the row kinds returned by getItemViewType; DEFAULT (0) marks the header entry.
     */
    private val SCHEDULE_AVAILABLE = 1
    private val SCHEDULE_TAKEN = 2
    private var DEFAULT = 0

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItem(i: Int): Any {
        return dataSource[i]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        // An entry whose id equals "first item" counts as the header whatever its is_taken value.
        // Otherwise is_taken == 1 means taken, and any other value, 0 included, means available.
        return if (dataSource[position].id.equals("first item")){
            DEFAULT
        }else{
            if (dataSource[position].is_taken == 1){
                SCHEDULE_TAKEN
            }else{
                SCHEDULE_AVAILABLE
            }
        }
    }

    override fun isEnabled(position: Int): Boolean {
        // only available slots can be selected
        return getItemViewType(position) == SCHEDULE_AVAILABLE
    }

    /**
     * Inflates a new item_timeslot row on each call and tags it with its holder. A header row
     * hides the calendar icon and shows fixed gray text. A taken row is drawn at half opacity,
     * shows its taken label and is disabled. An available row only shows its time range.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val vHolder: ItemHolder
        val availability: MPAvailability = getItem(position) as MPAvailability
        val rowView: View = inflater.inflate(R.layout.item_timeslot, parent, false)

        vHolder =
            ItemHolder(rowView)
        rowView.tag = vHolder

        if (getItemViewType(position) == DEFAULT) {
            vHolder.img.visibility = View.GONE
            vHolder.label.setTextColor(ContextCompat.getColor(context, R.color.gray_text))
            vHolder.label.setText("Your available timeslots")
        } else if (getItemViewType(position) == SCHEDULE_TAKEN){
            rowView.alpha = 0.5f
            vHolder.takenLabel.visibility = View.VISIBLE
            rowView.isEnabled = false
            vHolder.label.setText(displayTime(availability.date_available_start, availability.date_available_end))
        } else {
            vHolder.label.setText(displayTime(availability.date_available_start, availability.date_available_end))
        }

        Log.e("TimeSlotAdapter", "data" + Gson().toJson(availability))
        return rowView
    }

    private class ItemHolder(row: View?) {
        val label: TextView
        val takenLabel: TextView
        val img: ImageView

        init {
            label = row?.findViewById<View>(R.id.tv_timeSlot) as TextView
            takenLabel = row?.findViewById<View>(R.id.tv_takenLbl) as TextView
            img = row?.findViewById<View>(R.id.iv_calendar) as ImageView
        }
    }

    /**
     * Builds "start - end" from two server date-time strings, using requestTimeFormat. If the
     * start fails to parse, the empty string is returned at once. If only the end fails, the start
     * time is returned alone; for example, a valid start with a null end gives just the formatted
     * start.
     */
    fun displayTime(str_from: String?, str_to: String?): String{
        var result = ""

        try {
            var date: Date? = DateFormatter.serverDateTimeFormat.parse(str_from)
            result = DateFormatter.requestTimeFormat.format(date)
        } catch (e: Exception){
            return result
        }

        try{
            var date: Date? = DateFormatter.serverDateTimeFormat.parse(str_to)
            result += " - " + DateFormatter.requestTimeFormat.format(date)
        } catch (e: Exception){
            // keep only the start time if the end time can't be parsed
        }

        return result
    }
}
