/*
 * Shows one editable form row per VaccineBreakDown and writes each edit straight back into the
 * matching item of vaccineList, so after editing the caller can read the updated fees and brand
 * from that list. At bind time the row shows a "vaccine for patient, age" label and prefills any
 * positive fees and a non-empty brand from the item. It then attaches TextWatchers that copy the
 * field contents back into the item on every change. When hasVaccine is true, only the
 * professional fee stays editable and written back, while the vaccine price and brand fields are
 * disabled. Because getItemViewType returns the position, every row is created as its own view
 * type.
 */
package com.renronia.app.aideprofessionals.features.vaccine_breakdown.v2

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

class BreakdownFormAdapterV2(
    val mContext : Context,
    var isMultipleVaccine : Boolean = true,
    var hasVaccine: Boolean= false,
    var vaccineList : List<VaccineBreakDown>

) : RecyclerView.Adapter<BreakdownFormAdapterV2.ViewHolder>(){

    /**
     * Looks up the label and the three input fields of item_breakdown_formv2 once per holder, so
     * binding only sets their text and listeners.
     */
    class ViewHolder(v:View) : RecyclerView.ViewHolder(v){
        val tvVaccineName : TextView = v.findViewById(R.id.tvVaccineName)
        val cetVaccinePrice : CurrencyEditText = v.findViewById(R.id.cet_vaccinePrice)
        val cetProfFee : CurrencyEditText = v.findViewById(R.id.cet_profFee)
        val etBrandName : EditText= v.findViewById(R.id.et_vaccineBrand)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_breakdown_formv2, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return vaccineList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so holders are never shared between items
        return position
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // getItemViewType returns its argument unchanged, so this is a plain lookup of the item at
        // this adapter position.
        val currentItem = vaccineList[getItemViewType(position)]
        // Each part goes through toString(), so a null name, patient or age appears as the text
        // "null" instead of failing.
        val vaccineDisplay = currentItem.vaccine_name.toString() + " for " + currentItem?.patient_name.toString() + ", " + currentItem?.age.toString()
        holder.tvVaccineName.text = vaccineDisplay

        // Auto populate
        if(currentItem.pro_fee!! > 0.0){
            val profFee= CurrencyFormatter.getDisplay(currentItem.pro_fee!!)
            holder.cetProfFee.setText(profFee)
        }
        if(currentItem.vaccine_fee!! > 0.0){
            val vaccinePrice = CurrencyFormatter.getDisplay(currentItem.vaccine_fee!!)
            holder.cetVaccinePrice.setText(vaccinePrice)
        }

        if (!currentItem.vaccine_brand.isNullOrEmpty()){
            holder.etBrandName.setText(currentItem.vaccine_brand)
        }


        // Each finished edit stores the parsed amount in the list item for this position, which
        // keeps vaccineList in step with what is on screen.
        holder.cetProfFee.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                vaccineList[getItemViewType(position)].pro_fee = holder.cetProfFee.getCurrencyDouble()
            }
        })

        // With hasVaccine set, both fields are locked and get no watchers, so vaccine_fee and
        // vaccine_brand keep the values they were loaded with.
        if(hasVaccine){
            holder.cetVaccinePrice.hint = "Not applicable"
            holder.etBrandName.hint = "Not Applicable"
            holder.cetVaccinePrice.isEnabled = false
            holder.etBrandName.isEnabled = false
        }
        else{
            holder.cetVaccinePrice.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                }

                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

                override fun afterTextChanged(editable: Editable) {
                    // If getCurrencyDouble throws, the exception is dropped and the item keeps its
                    // previous vaccine_fee.
                    try {
                        vaccineList[getItemViewType(position)].vaccine_fee =
                            holder.cetVaccinePrice.getCurrencyDouble()
                    } catch (e: Exception) {
                    }
                }
            })

            holder.etBrandName.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(editable: Editable?) {
                    // The brand is stored exactly as typed, so clearing the field stores an empty
                    // string.
                    vaccineList[getItemViewType(position)].vaccine_brand = editable.toString()
                }
            })
        }

    }
}
