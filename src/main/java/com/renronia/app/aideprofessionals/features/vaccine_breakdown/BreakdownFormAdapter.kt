/*
 * Shows an editable fee form for a list of vaccine entries and writes each edit straight back into
 * the matching `VaccineBreakDown` in `vaccineList`. `onBindViewHolder` fills the item's text
 * fields from the entry and attaches `TextWatcher`s that copy the professional fee, the vaccine
 * price and the brand back to that entry. `getItemViewType` returns the position, so every
 * position has its own view type. The same index is used both to read an entry and to write edits
 * back to it. When `hasVaccine` is true, the price and brand fields are disabled and only the
 * professional fee is captured.
 */
package com.renronia.app.aideprofessionals.features.vaccine_breakdown

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.vaccine_breakdown.VaccineBreakDown
import com.renronia.app.aideprofessionals.helper.formatter.CurrencyFormatter

import faranjit.currency.edittext.CurrencyEditText

class BreakdownFormAdapter(
    val mContext: Context,
    var isMultipleVaccine: Boolean = true,
    var hasVaccine: Boolean = false,
    var vaccineList: MutableList<VaccineBreakDown>
) : RecyclerView.Adapter<BreakdownFormAdapter.ViewHolder>(){

    /**
     * Only ever written, in `onBindViewHolder`.
     */
    private var lastVaccine: String = ""
    private var lastNumber = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_breakdown_form, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return vaccineList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // `getItemViewType` returns `position`, so this is simply `vaccineList[position]`.
        val currentItem = vaccineList[getItemViewType(position)]

        var vaccineNumber = 1

        // Second consecutive entry of the same vaccine is numbered #2
        vaccineNumber = if (position > 0 && vaccineList[position - 1].vaccine_name.equals(currentItem.vaccine_name, true)) {
            2
        } else {
            1
        }

        if (isMultipleVaccine){
            holder.tvVaccineName.text = "${currentItem.vaccine_name} #$vaccineNumber"
        } else {
            holder.tvVaccineName.text = currentItem.vaccine_name
        }

        // Comparison is case-insensitive and only against the list item just before, so a third
        // consecutive entry is also labelled #2.
        lastVaccine = currentItem.vaccine_name!!

        holder.tvName.text = currentItem.patient_name
        holder.tvAge.text = currentItem.age

        // A fee of zero or less leaves the field's existing text or hint in place instead of
        // showing "0".
        if (currentItem.pro_fee!! > 0) {
            holder.cetProfFee.setText(CurrencyFormatter.getDisplay(currentItem.pro_fee!!))
        }
        if (currentItem.vaccine_fee!! > 0) {
            holder.cetVaccinePrice.setText(CurrencyFormatter.getDisplay(currentItem.vaccine_fee!!))
        }
        if (!currentItem.vaccine_brand.isNullOrEmpty()) {
            holder.etBrandName.setText(currentItem.vaccine_brand)
        }

        // The listener captures the bound `position`, and every change stores the parsed amount
        // into that entry's `pro_fee`.
        holder.cetProfFee.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable) {
                vaccineList[getItemViewType(position)].pro_fee = holder.cetProfFee.currencyDouble
            }
            override fun beforeTextChanged(charSequence: CharSequence, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(charSequence: CharSequence, p1: Int, p2: Int, p3: Int) {}
        })

        // When `hasVaccine` is true, no watchers are attached, so the entry's `vaccine_fee` and
        // `vaccine_brand` keep the values they had when bound.
        if (hasVaccine) {
            holder.cetVaccinePrice.setHint("Not applicable")
            holder.etBrandName.setHint("Not Applicable")
            holder.cetVaccinePrice.isEnabled = false
            holder.etBrandName.isEnabled = false
        } else {
            holder.cetVaccinePrice.addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(editable: Editable) {
                    // If reading `currencyDouble` throws, the exception is swallowed and
                    // `vaccine_fee` keeps its previous value.
                    try {
                        vaccineList[getItemViewType(position)].vaccine_fee = holder.cetVaccinePrice.currencyDouble
                    } catch (e: Exception){

                    }
                }
                override fun beforeTextChanged(charSequence: CharSequence, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(charSequence: CharSequence, p1: Int, p2: Int, p3: Int) {}
            })

            holder.etBrandName.addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    vaccineList[getItemViewType(position)].vaccine_brand = s.toString()
                }
            })
        }

    }

    /**
     * One view type per position means RecyclerView only reuses a holder for the same position, so
     * a holder's watchers stay tied to their own entry.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Caches the six views of `item_breakdown_form` once per inflated item.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v){
        val tvVaccineName: TextView = v.findViewById(R.id.tv_vaccineName)
        val tvName: TextView = v.findViewById(R.id.tv_name)
        val tvAge: TextView = v.findViewById(R.id.tv_age)
        val cetVaccinePrice: CurrencyEditText = v.findViewById(R.id.cet_vaccinePrice)
        val cetProfFee: CurrencyEditText = v.findViewById(R.id.cet_profFee)
        val etBrandName: EditText = v.findViewById(R.id.et_brandName)
    }
}
