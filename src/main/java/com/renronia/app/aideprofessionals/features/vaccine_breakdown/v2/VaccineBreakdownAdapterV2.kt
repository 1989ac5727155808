/*
 * Shows a read-only earnings summary for each VaccineBreakDown: vaccine price, professional fee
 * and net earning, with a 20 percent deduction when isSCPwd is set. All amounts are worked out
 * again in onBindViewHolder each time a row is bound, from the item's fees alone. Nothing is
 * written back to the list.
 */
package com.renronia.app.aideprofessionals.features.vaccine_breakdown.v2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.vaccine_breakdown.VaccineBreakDown
import com.renronia.app.aideprofessionals.helper.formatter.CurrencyFormatter

class VaccineBreakdownAdapterV2(
    val mContext : Context,
    var isMultipleVaccine : Boolean = true,
    var hasVaccine: Boolean= false,
    var vaccineList : List<VaccineBreakDown>,
    var vaccineNames : List<String>,
    var isSCPwd : Boolean = false
) : RecyclerView.Adapter<VaccineBreakdownAdapterV2.ViewHolder>(){

    /**
     * Holds the patient line, the price and fee rows, and the subtotal, discount and net rows of
     * item_vaccine_breakdown_patient, along with the two dividers.
     */
    class ViewHolder (v: View) : RecyclerView.ViewHolder(v){
        val tvPatientInfo: TextView  = v.findViewById<TextView>(R.id.tvPatientInfo)
        val tvVaccinePriceLbl: TextView = v.findViewById<TextView>(R.id.tvVaccinePriceLbl)
        val tvVaccinePrice: TextView = v.findViewById<TextView>(R.id.tvVaccinePrice)
        val tvProfFeeLbl: TextView = v.findViewById<TextView>(R.id.tvProfFeeLbl)
        val tvProfFee: TextView = v.findViewById<TextView>(R.id.tvProfFee)
        val v_divider1: View = v.findViewById<View>(R.id.v_divider1)

        val tv_subTotalLbl: TextView = v.findViewById<TextView>(R.id.tv_subTotalLbl)
        val tv_subTotalAmount: TextView = v.findViewById<TextView>(R.id.tv_subTotalAmount)
        val tv_discountLbl: TextView  = v.findViewById<TextView>(R.id.tv_discountLbl)
        val tv_discountAmount: TextView = v.findViewById<TextView>(R.id.tv_discountAmount)
        val v_divider2: View = v.findViewById<View>(R.id.v_divider2)

        val tv_netEarningLabel: TextView = v.findViewById<TextView>(R.id.tv_netEarningLabel)
        val tv_netEarning: TextView = v.findViewById<TextView>(R.id.tv_netEarning)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_vaccine_breakdown_patient, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return vaccineList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = vaccineList[position]
        val vaccineDisplay = currentItem.vaccine_name.toString() + " for " + currentItem.patient_name.toString() + ", " + currentItem.age.toString()
        holder.tvPatientInfo.text = vaccineDisplay

        // A missing fee counts as 0.0, so the sums below never fail on null fields.
        var vaccinePrice = currentItem.vaccine_fee ?: 0.0
        var professionalFee = currentItem.pro_fee ?: 0.0
        var subTotal = vaccinePrice + professionalFee
        var scDiscountAmount = 0.0
        // Without the flag, the net amount equals the subtotal and the discount stays 0.0.
        var finalTotal = subTotal

        // The discount is 20 percent of the subtotal. For example, a price of 1000.0 plus a fee of
        // 500.0 gives 1500.0, a discount of 300.0 and a net of 1200.0. Only this branch changes
        // visibility, so without the flag these rows keep whatever visibility they already have.
        if (isSCPwd){
            scDiscountAmount = subTotal * 0.2
            finalTotal = subTotal - scDiscountAmount

            holder.tv_subTotalLbl.visibility = View.VISIBLE
            holder.tv_subTotalAmount.visibility = View.VISIBLE
            holder.tv_discountLbl.visibility = View.VISIBLE
            holder.tv_discountAmount.visibility = View.VISIBLE
            holder.v_divider2.visibility  = View.VISIBLE
        }

        // Every amount gets the peso string resource as a prefix. The fee is marked "+ " and the
        // discount "- ", so the rows read as a running sum. The subtotal and discount texts are
        // set even when those rows are not made visible.
        val displayVaccinePrice = mContext.getString(R.string.peso) + " " + CurrencyFormatter.getDisplay(vaccinePrice)
        val displayProfFee = "+ " + mContext.getString(R.string.peso) + " " + CurrencyFormatter.getDisplay(professionalFee)
        val displaySubTotal = mContext.getString(R.string.peso) + " " + CurrencyFormatter.getDisplay(subTotal)
        val displaySCdiscount = "- " + mContext.getString(R.string.peso) + " " + CurrencyFormatter.getDisplay(scDiscountAmount)
        val displayNetEarning = mContext.getString(R.string.peso) + " " + CurrencyFormatter.getDisplay(finalTotal)

        holder.tvVaccinePrice.text = displayVaccinePrice
        holder.tvProfFee.text = displayProfFee
        holder.tv_subTotalAmount.text = displaySubTotal
        holder.tv_discountAmount.text = displaySCdiscount
        holder.tv_netEarning.text = displayNetEarning
    }
}
