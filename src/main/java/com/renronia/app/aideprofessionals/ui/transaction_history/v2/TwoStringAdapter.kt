/*
 * Shows a list of rows, each holding a main string and a second string, both taken from
 * TwoStringDisplay items in l_data. When isBreakdown is true, the last row's second string turns
 * blue, such as a total row under price lines. setData swaps in a new list and clearData empties
 * the current one, and both refresh the whole list.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history.v2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.TwoStringDisplay

/**
 * l_data is held by reference, so clearData also empties the list that the caller passed in.
 */
class TwoStringAdapter(val mContext: Context, var l_data: ArrayList<TwoStringDisplay> , var isBreakdown: Boolean = false): RecyclerView.Adapter<TwoStringAdapter.ViewHolder>() {

    class ViewHolder(v: View):RecyclerView.ViewHolder(v){
        val tv_name = v.findViewById<TextView>(R.id.tv_item)
        val tv_subtext = v.findViewById<TextView>(R.id.tv_itemPrice)
    } 

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_two_string_display, parent, false))
    } 

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv_name.text=l_data.get(position).mainString
        holder.tv_subtext.text=l_data.get(position).secondString

        // the last row of a breakdown is highlighted
        if((itemCount-1)==position && isBreakdown){
            holder.tv_subtext.setTextColor(ContextCompat.getColor(mContext,R.color.aide_bluee))
        }
    } 

    override fun getItemCount(): Int {
        return l_data.size
    }

    fun clearData(){
        l_data.clear()
        notifyDataSetChanged()
    }

    /**
     * Replaces the list reference without copying, so later changes to newList reach the adapter.
     */
    fun setData(newList: ArrayList<TwoStringDisplay> ){
        l_data = newList
        notifyDataSetChanged()
    }
}
