/*
 * Shows each chosen MedicationsPrescription as a row with its generic name on one line and dosage,
 * frequency and duration on a second line. The second line's wording depends on whether quantity
 * is null.
 */
package com.renronia.app.aideprofessionals.features.soap.plan

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.soap.MedicationsPrescription

/**
 * Every count and bind call reads medicines by index, and mContext is used only to inflate rows.
 */
class ChosenMedicineItemAdapter(var medicines: List<MedicationsPrescription>, val mContext:Context):RecyclerView.Adapter<ChosenMedicineItemAdapter.ViewHolder>() {

    class ViewHolder(v:View):RecyclerView.ViewHolder(v){
        /**
         * The !! makes a missing view id fail when the holder is created rather than later during
         * binding.
         */
        val tv_medsPrescription = v.findViewById<TextView>(R.id.tv_medsPrescription)!!
        val tv_duration = v.findViewById<TextView>(R.id.tv_duration)!!

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_chosen_medicine, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        Log.e("medsSize", medicines.size.toString())
        return medicines.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // With a quantity, the three fields are joined with spaces: "500mg", "2x" and "7 days"
        // give "500mg 2x 7 days". Without a quantity, the same values give "500mg 2x a day for 7
        // days".
        if(medicines[position].quantity!=null){

            holder.tv_medsPrescription.text = medicines[position].generic_name
            holder.tv_duration.text = medicines[position].dosage+" "+medicines[position].frequency+" "+medicines[position].duration

        }else{
            holder.tv_medsPrescription.text = medicines[position].generic_name
            holder.tv_duration.text = medicines[position].dosage+" "+medicines[position].frequency+" a day for "+medicines[position].duration

        }



    }
    fun setMedsPrescription(){
        

    }

}
