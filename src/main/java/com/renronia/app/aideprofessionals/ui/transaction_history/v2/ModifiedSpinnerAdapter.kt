/*
 * Binds each string of dataSource into a filter_item row. Position 0 is reported as the HINT view
 * type and every other position as DEFAULT, although binding writes the text the same way for
 * both. Item ids are simply the row positions.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history.v2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R

class ModifiedSpinnerAdapter(val context: Context, var dataSource: List<String>) :
    RecyclerView.Adapter<ModifiedSpinnerAdapter.ViewHolder>() {


    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tv_filter: TextView = v.findViewById(R.id.tv_filter)
    }

    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val DEFAULT = 0;
    private val HINT = 1;
    private val SCHEDULE_TAKEN = 2;

    /**
     * Only the first row is the hint; for example, ["Select", "Day"] gives types 1 and 0.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return HINT;
        } else {
            return DEFAULT;
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.filter_item, parent, false)

        return ViewHolder(view)
    }


    interface TimeSlotSelectedListener {
        fun onTimeSelected(time: String)
    }

    /**
     * The row text is the string at this position, placed into the row without change.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataSource[position];

        holder.tv_filter.text = data;
        val viewType: Int = getItemViewType(position);

    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    /**
     * Ids follow position rather than content, so a row whose text changes or moves to a new place
     * keeps the id of its position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong();
    }
}
