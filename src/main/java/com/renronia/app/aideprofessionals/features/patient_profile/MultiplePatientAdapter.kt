/*
 * Shows a list of diagnostic records as patient header rows, each with a name, a birthday, gender
 * and age line, and an avatar. The caller supplies the list, a context, a CompositeDisposable and
 * an API client. setData swaps the list and redraws every row. Each bind loads the avatar through
 * PatientProfileAvatarLoader, which is given the caller's disposable so the caller owns those
 * requests.
 */
package com.renronia.app.aideprofessionals.features.patient_profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.data.models.request_types.MultipleDiagnostic
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.image.PatientProfileAvatarLoader

import io.reactivex.disposables.CompositeDisposable

class MultiplePatientAdapter(
    var patients: List<MultipleDiagnostic>,
    val mContext: Context,
    val cd: CompositeDisposable,
    val apiCommon: AideProApi?
): RecyclerView.Adapter<MultiplePatientAdapter.ViewHolder>() {

    /**
     * Replaces the whole list reference rather than copying it, then redraws all rows.
     */
    fun setData(patients: List<MultipleDiagnostic>) {
        this.patients = patients
        notifyDataSetChanged()
    }

    class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
        /**
         * The !! makes holder creation throw if the inflated layout lacks one of these ids.
         */
        val tv_patientName = v.findViewById<TextView>(R.id.tv_patientName)!!
        val tv_patientGenderAge = v.findViewById<TextView>(R.id.tv_patientGenderAge)!!
        val iv_avatar = v.findViewById<ImageView>(R.id.iv_avatar)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passes attachToRoot false because RecyclerView attaches the row itself.
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_patient_profile_header, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // bday, gender and avatar are each forced with !!, so a record with any of them null
        // throws during binding. apiCommon must also be non-null before any row binds.
        val data = patients[position]
        // Example: a female patient gives "<birthday> | F, <age>"; an empty gender string shows no
        // initial.
        val gender = DateFormatter.formatBirthday(data.bday!!) + " | " + data.gender!!.take(1) + ", " + DateFormatter.getAge(data.bday!!)

        holder.tv_patientName.text = data.patient + " " + data.last_name
        holder.tv_patientGenderAge.text = gender
        PatientProfileAvatarLoader.load(
                cd,
                apiCommon!!,
                mContext,
                data.avatar!!,
                holder.iv_avatar
        )
    }

    override fun getItemCount(): Int {
        return patients.size
    }
}
