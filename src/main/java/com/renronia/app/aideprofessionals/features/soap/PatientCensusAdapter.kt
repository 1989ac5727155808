/*
 * Binds a list of patient requests into RecyclerView rows, one inflated item_request view per
 * request. Each bind parses the request's schedule_from and decides whether to show a day/date
 * header by comparing it with the previous request in the list. It then writes the schedule text
 * and appends the time range, fills in the patient line after a short delay, and ends the skeleton
 * placeholder later still. Tapping a row opens a SOAP viewer chosen by request type, or shows a
 * toast when the request has no SOAP.
 */
package com.renronia.app.aideprofessionals.features.soap

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatSoapViewer
import com.renronia.app.aideprofessionals.data.models.patient_profile.PatientProfile
import com.renronia.app.aideprofessionals.features.patient_profile.PatientProfileActivity
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter

import io.rmiri.skeleton.SkeletonGroup

import java.text.ParseException
import java.util.Date

/**
 * The list is held by reference and mutated by addData. Because each header depends on the
 * previous element, inserting or removing items changes the headers of neighbouring rows.
 */
class PatientCensusAdapter(private val mContext: Context, private var patientRequest: MutableList<Request>): RecyclerView.Adapter<PatientCensusAdapter.ViewHolder>() {

    // "null" marks that the row being bound has no previous row
    private var lastUniqueDate = "null"
    /**
     * Reused for every row click and reassigned before each use.
     */
    private lateinit var intent : Intent

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing attachToRoot false leaves attaching the row view to the RecyclerView.
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_request, parent, false))
    }

    override fun getItemCount(): Int {
        return patientRequest.count()
    }

    /**
     * Appends to the backing list without notifying the adapter, so the caller must signal the
     * change before the new rows appear.
     */
    fun addData(requests: MutableList<Request>) {
        this.patientRequest.addAll(requests)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // These are reset on every bind because recycled views keep the state of the previous row.
        holder.ll_profile.visibility = View.GONE
        holder.iv_next.visibility = View.VISIBLE

        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // These margins are in pixels, not dp, since setMargins takes raw pixel values.
        params.setMargins(0,20,0,20)
        holder.tv_reason.layoutParams = params

        val request = patientRequest[position]
        val scheduleFrom = DateFormatter.serverDateFormat.parse(request.schedule_from)
        // The header is decided by comparing with the previous row in the list, so it does not
        // depend on bind order.
        displaySchedule(scheduleFrom, holder, position)
        // This must run after displaySchedule: that call sets tv_timeRange's text, and this one
        // appends to it.
        displayTimeRange(request.schedule_from, request.schedule_to, holder)

        request?.profile?.let { patient ->
            Handler(Looper.getMainLooper()).postDelayed({
                displayPatientProfile(patient, request, holder)
            }, 200)
        }

        Handler(Looper.getMainLooper()).postDelayed({
            holder.sk_group.finishAnimation()
        }, 500)

        holder.item.setOnClickListener {
            (mContext as Activity).let {
                if(request.soap != null) {
                    Log.e("soap", request.soap?.id.toString())
                    // A request that has a SOAP but matches neither branch does nothing on tap.
                    when {
                        request.type.equals(Constants.REQ_TYPE_DOCTOR_VISIT) -> {
                            intent = Intent(mContext, SoapActivity::class.java)
                            intent.putExtra(Constants.REQUEST, request)
                            intent.putExtra("mode", "view")
                            mContext.startActivity(intent)
                        }
                        request.type.equals("CHAT_DOCTOR") || request.type.equals("VIDEO_CONSULT") -> {
                            intent = Intent(mContext, ChatSoapViewer::class.java)
                            intent.putExtra(Constants.REQUEST, request)
                            mContext.startActivity(intent)
                        }
                    }
                } else
                    Toast.makeText(mContext, "This request has no SOAP.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Shows the day/date header only when the schedule differs from the previous row's
    fun displaySchedule(scheduleFrom: Date, holder: ViewHolder, position: Int) {
        var day: String
        var date: String
        // The previous row's schedule_from is reparsed on every bind, so this field holds no state
        // between rows.
        lastUniqueDate = if (position > 0) DateFormatter.serverDateFormat.parse(patientRequest[position - 1].schedule_from).toString() else "null"

        when {
            // The first row always shows the header, since there is no previous row.
            lastUniqueDate.equals("null") -> {
                lastUniqueDate = scheduleFrom.toString()
                day = DateFormatter.dayNameFormat.format(scheduleFrom)
                date = DateFormatter.dateOfMonthFormat.format(scheduleFrom)
                holder.ll_dateDay.visibility = View.VISIBLE
            }
            else -> {
                holder.ll_dateDay.visibility = View.GONE

                // The full Date.toString() text is compared. Two rows share a header only when
                // their parsed schedule_from values print identically.
                if (scheduleFrom.toString() != lastUniqueDate) {
                    lastUniqueDate = scheduleFrom.toString()
                    day = DateFormatter.dayNameFormat.format(scheduleFrom)
                    date = DateFormatter.dateOfMonthFormat.format(scheduleFrom)
                    holder.ll_dateDay.visibility = View.VISIBLE
                } else {
                    holder.ll_dateDay.visibility = View.GONE
                    // Blank strings are written so a recycled view does not keep the previous
                    // row's day and date.
                    day = ""
                    date = ""
                }
            }
        }

        holder.tv_day.text = day
        holder.tv_date.text = date
        // This sets the text, which displayTimeRange then extends.
        holder.tv_timeRange.text = DateFormatter.nurseSchedFormat.format(scheduleFrom)
    }

    fun displayPatientProfile(profile: PatientProfile, request: Request, holder: ViewHolder) {
        // Inside PatientProfileActivity the row shows the first visit reason; an empty or null
        // reason prints "null".
        holder.tv_reason.text = if (mContext is PatientProfileActivity) "Doctor Visit for "+request?.doctor_visit?.reason?.firstOrNull() else "${profile.first_name} ${profile.last_name}"
        // An empty gender string shows nothing before the slash.
        holder.tv_genderAge.text = "${profile.gender.take(1)}/"+ DateFormatter.getAge(profile.birthdate)
    }

    @Throws(ParseException::class)
    fun displayTimeRange(str_from: String?, str_to: String?, holder: ViewHolder) {
        // A part whose string is null or has no space stays empty. With both empty, only a single
        // space is appended.
        var from = ""
        var to = ""

        str_from?.split(" ")?.let { temp ->
            if(temp.size > 1){
                // Only the second space-separated token is parsed as a time. A token that does not
                // match serverTimeFormat throws ParseException out of the bind.
                val sched_from = DateFormatter.serverTimeFormat.parse(temp[1])
                from = DateFormatter.requestTimeFormat.format(sched_from)
            }
        }

        str_to?.split(" ")?.let { temp ->
            if(temp.size > 1){
                val sched_to = DateFormatter.serverTimeFormat.parse(temp[1])
                to = " - ${DateFormatter.requestTimeFormat.format(sched_to)}"
            }
        }

        // For example, a from time of 09:00 and a to time of 10:00 append " <from> - <to>" in
        // requestTimeFormat.
        holder.tv_timeRange.append(" $from$to")
    }

    class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
        /**
         * Each view is looked up once when the row is inflated, and is then reused across binds.
         */
        val item: RelativeLayout = v.findViewById(R.id.rl_item)
        val ll_dateDay: LinearLayout = v.findViewById(R.id.ll_dateDay)
        val tv_day: TextView = v.findViewById(R.id.tv_day)
        val tv_date: TextView = v.findViewById(R.id.tv_date)
        val tv_timeRange: TextView = v.findViewById(R.id.tv_timeRange)
        val tv_reason: TextView = v.findViewById(R.id.tv_reason)
        val tv_name: TextView = v.findViewById(R.id.tv_name)
        val tv_genderAge: TextView = v.findViewById(R.id.tv_genderAge)
        val iv_avatar: ImageView = v.findViewById(R.id.iv_avatar)
        val sk_group: SkeletonGroup = v.findViewById(R.id.sk_group)
        val ll_profile: LinearLayout = v.findViewById(R.id.ll_profile)
        val iv_next: ImageView = v.findViewById(R.id.iv_next)
    }

}
