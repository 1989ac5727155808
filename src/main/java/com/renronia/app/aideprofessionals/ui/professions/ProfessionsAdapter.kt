/*
 * Binds professions to rows and ends the selection. Each row shows the formatted name and keeps
 * the profession id in the view's tag. A tap writes the name into the search field, puts the name
 * and id into a result Intent aimed at SignUpActivity, sets RESULT_OK on the hosting activity and
 * finishes it. setData swaps the list and redraws every row.
 */
package com.renronia.app.aideprofessionals.ui.professions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.mp.Profession
import com.renronia.app.aideprofessionals.features.authentication.SignUpActivity
import com.renronia.app.aideprofessionals.helper.formatter.StringFormatter

class ProfessionsAdapter(
    professions: List<Profession>,
    val mContext: Context,
    val et_search: EditText
) : RecyclerView.Adapter<ProfessionsAdapter.ViewHolder>() {
    var professions: List<Profession>

    init {
        this.professions = professions
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(mContext).inflate(R.layout.item_profession, parent, false)
        return ViewHolder(v)
    }

    fun setData(professions: List<Profession>) {
        this.professions = professions
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val profession: Profession = professions[position]
        val profName = StringFormatter.standardWithSpace(profession.profession)

        holder.profession.text = profName
        holder.profession.tag = profession.id

        // The listener is attached again on every bind, so a recycled holder always reports the
        // profession it shows now.
        holder.profession.setOnClickListener { v: View ->
            et_search.setText(profName)
            val intent: Intent = Intent(mContext, SignUpActivity::class.java)
            intent.putExtra(Constants.PROFESSION, profName)
            // The id is read back from the tag as a string, so this extra is a String whatever the
            // id's type.
            intent.putExtra(Constants.PROFESSION_ID, holder.profession.tag.toString())
            (mContext as Activity).setResult(Activity.RESULT_OK, intent)
            (mContext as Activity).finish()
        }
    }

    override fun getItemCount(): Int = professions.size


    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val profession = v.findViewById<TextView>(R.id.tv_profession)!!
    }

}
