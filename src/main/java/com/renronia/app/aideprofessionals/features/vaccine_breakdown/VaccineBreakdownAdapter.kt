/*
 * Shows a read-only price summary grouped by vaccine, with one card per name in `vaccineNames`.
 * For each card, `onBindViewHolder` scans all of `vaccineList` and adds one child row for every
 * entry whose `vaccine_name` matches exactly (case-sensitive). Each row shows `pro_fee +
 * vaccine_fee`. When `isMultipleVaccine` is set, the card numbers its entries and shows their
 * summed subtotal.
 */
package com.renronia.app.aideprofessionals.features.vaccine_breakdown

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.vaccine_breakdown.VaccineBreakDown
import com.renronia.app.aideprofessionals.helper.formatter.CurrencyFormatter

class VaccineBreakdownAdapter(
    val mContext: Context,
    var isMultipleVaccine: Boolean = true,
    var hasVaccine: Boolean = false,
    var vaccineList: MutableList<VaccineBreakDown>,
    var vaccineNames: MutableList<String>
) : RecyclerView.Adapter<VaccineBreakdownAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_vaccine_breakdown, parent, false)
        return ViewHolder(view)
    }

    /**
     * The row count follows `vaccineNames`, not `vaccineList`, so entries whose name is missing
     * from `vaccineNames` are never shown.
     */
    override fun getItemCount(): Int {
        return vaccineNames.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val currentItem = vaccineNames[position]

        val view = LayoutInflater.from(mContext).inflate(R.layout.item_bd_name_price, holder.ll_vaccineList, false)

        holder.tv_vaccineName.text = currentItem

        var subTotal = 0.0
        var counter = 1

        // A recycled holder still contains the rows of its previous name, so they are removed
        // before the new rows are added.
        holder.ll_vaccineList.removeAllViewsInLayout()

        // One row per entry of this vaccine; the first price has no "+" prefix
        vaccineList.forEach {
            if (it.vaccine_name == currentItem) {
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_bd_name_price, holder.ll_vaccineList, false)
                val tvName = view.findViewById<TextView>(R.id.tv_item)
                val tvPrice = view.findViewById<TextView>(R.id.tv_itemPrice)

                // Example: entries with fees 100+500 and 100+600 produce row prices 600 and "+ "
                // 700, and a subtotal of 1300.
                var price = it.pro_fee!! + it.vaccine_fee!!
                var priceStr = ""

                tvName.alpha = 0.4F

                priceStr = if (counter > 1) {
                    "+ " + mContext.getString(R.string.peso) + " " + CurrencyFormatter.getDisplay(price)
                } else {
                    mContext.getString(R.string.peso) + " " + CurrencyFormatter.getDisplay(price)
                }
                // The subtotal only accumulates in multiple-vaccine mode, which is the only mode
                // that displays it.
                if (isMultipleVaccine) {
                    tvName.text = "#$counter ${it.vaccine_brand}"
                    subTotal += price
                } else {
                    tvName.text = it.vaccine_brand
                }

                counter++
                tvPrice.text = priceStr

                holder.ll_vaccineList.addView(view)
            }
        }

        // Outside multiple-vaccine mode, the subtotal block's visibility and text are left as they
        // already were.
        if (isMultipleVaccine) {
            holder.ll_subTotal.visibility = View.VISIBLE

            val tvItemStr = "Subtotal for $currentItem"
            val tvItemPriceStr = mContext.getString(R.string.peso) + " " + CurrencyFormatter.getDisplay(subTotal)


            holder.tv_item.text = tvItemStr
            holder.tv_itemPrice.text = tvItemPriceStr
        }



    }

    /**
     * `tv_item` and `tv_itemPrice` are the subtotal line in the card's own layout, separate from
     * the same-named views inside each inflated child row. Each lookup is force-unwrapped, so a
     * missing id throws when the holder is created.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v){
        val tv_vaccineName = v.findViewById<TextView>(R.id.tv_vaccineName)!!
        val ll_vaccineList = v.findViewById<LinearLayout>(R.id.ll_vaccineList)!!
        val ll_subTotal = v.findViewById<View>(R.id.ll_subTotal)!!
        val tv_item = v.findViewById<TextView>(R.id.tv_item)!!
        val tv_itemPrice = v.findViewById<TextView>(R.id.tv_itemPrice)!!
    }
}
