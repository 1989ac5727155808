/*
 * Shows MPAvailability slots as tappable time cards in a RecyclerView and tracks at most one
 * selected card through selectedIndex. getItemViewType works out each card's look from that index
 * and the slot's is_taken flag. onBindViewHolder then applies the matching background and click
 * handler. Clicks update selectedIndex and call notifyItemChanged so the affected cards are bound
 * again. setSelectedIndex changes the index without notifying, so cards already bound keep their
 * look until they are bound again.
 */
package com.renronia.app.aideprofessionals.features.consultation.video_chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.request_bodies.videocall_availability.MPAvailability
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter

class TimeSlotAdapterV2(
    val context: Context,
    var dataSource: List<MPAvailability>,
    var time: String,
    val listener: TimeSlotSelectedListener
): RecyclerView.Adapter<TimeSlotAdapterV2.ViewHolder>() {
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var AVAILABLE = 0
    private val SELECTED = 1
    private val SCHEDULE_TAKEN = 2
    /**
     * A value of -1 means no card is selected; any other value is an index into dataSource.
     */
    private var selectedIndex = -1

    override fun getItemViewType(position: Int): Int {
        // Selection is checked first, so a selected position reports SELECTED even if its slot is
        // taken. For example, selectedIndex 3 on a taken slot 3 returns 1, not 2.
        return if (selectedIndex == position){
            SELECTED
        }else if (dataSource[position].is_taken == 1){
            SCHEDULE_TAKEN
        }else{
            AVAILABLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeSlotAdapterV2.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_vc_schedule_timeslot_single, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: TimeSlotAdapterV2.ViewHolder, position: Int) {
        var data = dataSource[position]

        if (getItemViewType(position) == AVAILABLE){
            holder.rl_card.setBackground(ContextCompat.getDrawable(context, R.drawable.view_elevate_vc))
            holder.tv_time.setTextColor(ContextCompat.getColor(context, R.color.request_horiz))

            // The listener gets the adapter's time property, not this slot's start. Then selection
            // moves here: with card 2 selected and a tap on card 5, cards 2 and 5 are both bound
            // again.
            holder.rl_card.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?) {
                    listener.onTimeSelected(time)
                    // The previously selected row is refreshed here, so it drops its selected look.
                    val previousIndex = selectedIndex
                    selectedIndex = position
                    if (previousIndex > -1) notifyItemChanged(previousIndex)
                    notifyItemChanged(position)
                }
            })
        } else if (getItemViewType(position) == SCHEDULE_TAKEN){
            holder.rl_card.setBackground(ContextCompat.getDrawable(context, R.drawable.view_elevate_gray))
        } else {
            holder.rl_card.setBackground(ContextCompat.getDrawable(context, R.drawable.view_elevate_blue))
            holder.tv_time.setTextColor(ContextCompat.getColor(context, R.color.white))

            // Tapping the selected card clears the selection and rebinds only this card; the
            // listener is not called.
            holder.rl_card.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?) {
                    selectedIndex = -1
                    notifyItemChanged(position)
                }
            })
        }

        // Only the slot's start time is shown, in requestTimeFormatVC. This local time hides the
        // time property from here to the end of the method.
        var time = DateFormatter.serverDateTimeFormat.parse(data.date_available_start)
        holder.tv_time.setText(DateFormatter.requestTimeFormatVC.format(time))
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * Returns the slot at selectedIndex, or null while nothing is selected.
     */
    fun returnSelectedItem(): MPAvailability? {
        if (selectedIndex > -1){
            return dataSource.get(selectedIndex)
        }
        return null
    }

    fun returnSelectedItemIndex(): Int {
        return selectedIndex
    }

    /**
     * The index is stored as given, with no range check and no redraw.
     */
    fun setSelectedIndex(newIndex: Int){
        selectedIndex = newIndex
    }

    class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
        val tv_time = v.findViewById<TextView>(R.id.tv_time)
        val rl_card = v.findViewById<RelativeLayout>(R.id.rl_card)
    }

    public interface TimeSlotSelectedListener {
        fun onTimeSelected(time: String)
    }
}
