/*
 * Shows a list of HistoryFilter items as tappable rows, keeping each row's selected state in the
 * item's own isSelected flag. getItemViewType turns that flag into SELECTED or DEFAULT, and
 * onBindViewHolder uses it to set the highlight and text colour. Each row's click handler toggles
 * the flag and repaints the row. In "period" and "request_type" modes, selectedIndex enforces a
 * single selection, so a new tap clears the previous row. Other modes allow several selections,
 * which callers read through showSelected, while setData, selectDefault and resetFilters replace
 * or clear the selection state.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history.v2

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.HistoryFilter

import java.util.ArrayList

class HistoryFilterAdapter(
    val mContext: Context,
    var l_filters: ArrayList<HistoryFilter>,
    val mode: String,
    internal var listener: FilterClickListener,
) : RecyclerView.Adapter<HistoryFilterAdapter.ViewHolder>() {

    interface FilterClickListener {
        fun onFilterClick(mode: String)
    }

    /**
     * View-type codes returned by getItemViewType, derived from isSelected rather than from
     * different layouts; every type inflates the same row.
     */
    val DEFAULT = 0
    val SELECTED = 1

    /**
     * Position of the single selected row, or -1 when none; set by taps only in the single-select
     * modes, and also by selectDefault.
     */
    var selectedIndex = -1


    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tv_filterName: TextView = v.findViewById(R.id.tv_filterName)
        val rl_selectedIndicator: RelativeLayout = v.findViewById(R.id.rl_selectedIndicator)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryFilterAdapter.ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_filter_history, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryFilterAdapter.ViewHolder, position: Int) {
        holder.tv_filterName.text = l_filters.get(position).filterName

        val viewType: Int = getItemViewType(position)
        //set selected indicator
        if (viewType == SELECTED) {
            holder.rl_selectedIndicator.background = ContextCompat.getDrawable(mContext, R.drawable.selected_item_hightlight_primary)
            holder.tv_filterName.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
        } else if (viewType == DEFAULT) {
            //unset selected indicator
            holder.rl_selectedIndicator.background = null
            holder.tv_filterName.setTextColor(ContextCompat.getColor(mContext, R.color.black))
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The view type is read again at click time, so the flag's current value decides
                // whether this tap selects or deselects.
                if (getItemViewType(position) == SELECTED) {
                    //set unselected
                    holder.rl_selectedIndicator.background = null
                    holder.tv_filterName.setTextColor(ContextCompat.getColor(mContext, R.color.black))
                    l_filters.get(position).isSelected = false
                    selectedIndex = -1
                } else if (getItemViewType(position) == DEFAULT) {
                    //set selected
                    holder.rl_selectedIndicator.background = ContextCompat.getDrawable(mContext, R.drawable.selected_item_hightlight_primary)
                    holder.tv_filterName.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                    l_filters.get(position).isSelected = true

                    // The listener is told only when a row becomes selected, and it receives the
                    // adapter's mode rather than the tapped item.
                    listener.onFilterClick(mode)

                    // Single-select modes: tapping row 3 while row 1 is selected sets row 3's
                    // flag, clears row 1's flag, rebinds row 1 and leaves selectedIndex at 3.
                    if (mode == "period" || mode == "request_type") {

                        if (selectedIndex > -1) {
                            l_filters.get(selectedIndex).isSelected = false
                            notifyItemChanged(selectedIndex)
                            selectedIndex = position
                        } else {
                            selectedIndex = position
                        }
                    }
                }
            }
        })


    }

    override fun getItemCount(): Int {
        return l_filters.size
    }

    /**
     * The selection flag doubles as the view type, so RecyclerView treats a selected row and an
     * unselected row as different types.
     */
    override fun getItemViewType(position: Int): Int {
        if (l_filters.get(position).isSelected) {
            return SELECTED
        } else {
            return DEFAULT
        }
    }

    /**
     * Collects every item whose flag is set, in list order, which suits the multi-select modes.
     */
    fun showSelected(): List<HistoryFilter> {
        val result = ArrayList<HistoryFilter>()
        for (filter: HistoryFilter in l_filters) {
            if (filter.isSelected) {
                result.add(filter)
            }
        }

        return result
    }

    /**
     * Reads the tracked index rather than the flags, so it returns null unless a single-select tap
     * or selectDefault has set one.
     */
    fun showSelectedSingle(): HistoryFilter? {

        Log.e("AAAAAAAAA", "data2: $selectedIndex")

        if (selectedIndex > -1) {
            return l_filters[selectedIndex]
        } else {
            return null
        }

    }

    /**
     * Swaps the list reference and forgets the tracked index, but selection flags already set on
     * the new items are kept and shown.
     */
    fun setData(newList: ArrayList<HistoryFilter>) {

        l_filters = newList
        selectedIndex = -1
        notifyDataSetChanged()

    }

    fun showData(): ArrayList<HistoryFilter> {
        return l_filters
    }

    /**
     * Clears every flag, then marks only the given row and records it; the index must lie inside
     * the list or the lookup throws.
     */
    fun selectDefault(index: Int) {
        for (filter: HistoryFilter in l_filters) {
            filter.isSelected = false
        }

        selectedIndex = -1

        //set default as selected
        l_filters.get(index).isSelected = true
        selectedIndex = index
        notifyItemChanged(index)
    }

    /**
     * Clears every flag and the tracked index, then rebinds all rows so that no highlight remains.
     */
    fun resetFilters() {
        for (filter: HistoryFilter in l_filters) {
            filter.isSelected = false
        }
        selectedIndex = -1
        notifyDataSetChanged()
    }

}
