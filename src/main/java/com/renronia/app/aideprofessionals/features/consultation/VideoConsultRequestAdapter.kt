/*
 * Binds consultation requests into list rows that show a patient name, the first reason, a time
 * range, a coloured status label and a date header that appears only when a row's start date
 * differs from the row before it. onBindViewHolder reads the request at the given position and
 * formats its times with displayTimeRange. It then parses schedule_from and passes it to
 * displaySchedule, which looks back at position - 1 in the same list. Rows whose request has no
 * video are blanked and lose their click listener, so a recycled view keeps no old content.
 * setData swaps the backing list and refreshes the rows, while addData only appends without
 * notifying observers.
 */
package com.renronia.app.aideprofessionals.features.consultation

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import java.text.ParseException
import java.util.Date

class VideoConsultRequestAdapter(private val mContext: Context) : RecyclerView.Adapter<VideoConsultRequestAdapter.ViewHolder>() {
    /**
     * Backing list read by getItemCount, by onBindViewHolder and by the look-back in
     * displaySchedule.
     */
    private var requestList = ArrayList<Request>()
    /**
     * Each call to displaySchedule overwrites this field before reading it, so no value carries
     * over from one bind to the next.
     */
    private var lastUniqueDate = "null"


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_video_consult_request, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val request = requestList[position]

        if (request.video != null) {
            // Only the first reason entry is shown.
            holder.tv_reason.text = request.video?.reason?.get(0)
            // If profile or a name part is null, Kotlin string templates print "null" in its
            // place.
            val patientName = "${request.profile?.first_name} ${request.profile?.last_name}"
            holder.tv_patientName.text = patientName

            displayTimeRange(request.schedule_from, request.schedule_to, holder)
            val dateFormat = DateFormatter.serverDateFormat
            val date = dateFormat.parse(request.schedule_from)
            // Rows with no video skip this and hide the header instead.
            displaySchedule(date, holder, position)

            // Stays empty for any status not matched below, so the label is blank for unmatched
            // statuses.
            var statusText = ""

            holder.tv_time.visibility = View.VISIBLE
            when {
                request.status == RequestStates.NEW.toString() -> {
                    statusText = "New Request"
                    holder.tv_status.alpha = 1f
                    holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))

                    // Only NEW hides the time; it is made visible again before the status check.
                    holder.tv_time.visibility = View.INVISIBLE

                }
                request.status == RequestStates.OPEN.toString() -> {
                    statusText = "Waiting for Patient Confirmation"
                    holder.tv_status.alpha = 1f
                    holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.waiting_for_confirmation))
                }
                request.status == RequestStates.CONFIRMED.toString() -> {
                    statusText = "Confirmed Request"
                    holder.tv_status.alpha = 1f
                    holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.online))
                }
                // No text colour is set here, so the view keeps the colour it already had.
                request.status == RequestStates.COMPLETE.toString() -> {
                    statusText = "Completed Request"
                    holder.tv_status.alpha = 1f
                }
                request.status == RequestStates.CANCELLED.toString() -> {
                    statusText = "Cancelled Request"
                    // Half opacity fades cancelled rows compared with every other status, which
                    // use full opacity.
                    holder.tv_status.alpha = 0.5f
                    holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                }
            }

            holder.tv_status.text = statusText

            // Each bind replaces the listener, so a tap opens the detail screen for the request
            // currently bound to this row.
            holder.rl_itemView.setOnClickListener {
                val intent = Intent(mContext, VideoConsultRequestActivity::class.java)
                intent.putExtra("request", request)
                mContext.startActivity(intent)
            }
        } else {
            // Clears every field a previous bind could have filled, because views are recycled
            // between positions.
            holder.rl_dateHeader.visibility = View.GONE
            holder.tv_date.text = ""
            holder.tv_time.text = ""
            holder.tv_patientName.text = ""
            holder.tv_reason.text = ""
            holder.tv_status.text = ""
            holder.rl_itemView.setOnClickListener(null)
        }
    }

    class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
        val rl_dateHeader: RelativeLayout = v.findViewById(R.id.rl_date_header)
        val tv_date: TextView = v.findViewById(R.id.tv_dateConsult)
        val tv_cancelledRequests: TextView = v.findViewById(R.id.tv_cancelledRequests)

        val tv_time: TextView = v.findViewById(R.id.tv_time)
        val tv_patientName: TextView = v.findViewById(R.id.tv_patientName)
        val tv_reason: TextView = v.findViewById(R.id.tv_reasonConsult)
        val tv_status: TextView = v.findViewById(R.id.tv_statuss)
        val rl_itemView: RelativeLayout = v.findViewById(R.id.rl_itemView)
    }

    fun addData(requests: List<Request>) {
        requestList.addAll(requests)
    }

    fun setData(requests: List<Request>?) {
        // Replaces the list reference and then rebinds all rows through notifyDataSetChanged.
        requestList = requests as ArrayList<Request>
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return requestList.size
    }

    /**
     * Compares against the item at position - 1, so which rows show a header does not depend on
     * binding order.
     */
    fun displaySchedule(scheduleFrom: Date, holder: ViewHolder, position: Int) {

        var headerDate = ""
        // The literal "null" marks that there is no previous row; otherwise lastUniqueDate holds
        // the start date of the row at position - 1.
        lastUniqueDate = if (position > 0) requestList[position - 1].schedule_from?.let { DateFormatter.serverDateFormat.parse(it).toString() } ?: "null" else "null"
        // Position 0 always shows a header. For example, with start dates A, A and B, row 0 shows
        // A, row 1 matches A and hides its header, and row 2 differs and shows B.
        if (lastUniqueDate == "null") {
            lastUniqueDate = scheduleFrom.toString()
            // The header text uses birthDateFormat, while the comparison uses Date.toString.
            headerDate = DateFormatter.birthDateFormat.format(scheduleFrom)
            holder.rl_dateHeader.visibility = View.VISIBLE
        }
        else {
            holder.rl_dateHeader.visibility = View.GONE
            if (scheduleFrom.toString() != lastUniqueDate) {
                lastUniqueDate = scheduleFrom.toString()
                headerDate = DateFormatter.birthDateFormat.format(scheduleFrom)
                holder.rl_dateHeader.visibility = View.VISIBLE
            }
            else {
                holder.rl_dateHeader.visibility = View.GONE
            }
        }

        // Rows without a header get an empty string, which clears text left over from a recycled
        // view.
        holder.tv_date.text = headerDate
    }

    @Throws(ParseException::class)
    fun displayTimeRange(str_from: String?, str_to: String?, holder: ViewHolder) {
        //Display request schedule time
        var time = ""
        // The second space-separated token is taken as the time. A value with no space leaves the
        // start time empty.
        val from = str_from?.split(" ")
        if (from != null) {
            if (from.size > 1) {

                val response_time = from[1]
                val timeFormat = DateFormatter.serverTimeFormat
                // The time is parsed with the server time format and re-formatted for display.
                // Nothing here catches a ParseException.
                val rTime = timeFormat.parse(response_time)
                time = DateFormatter.requestTimeFormat.format(rTime)
            }
        }

        if (str_to != null) {
            val to =  str_to.split(" ")
            if (to.size > 1) {
                val to_surplus = to[1]
                val timeFormat = DateFormatter.serverTimeFormat
                val rTime = timeFormat.parse(to_surplus)
                // The end time is appended after " - ", so both parts read as start - end.
                time += " - ${DateFormatter.requestTimeFormat.format(rTime)}"
            }
        }

        // When both strings are equal, including when both are null, only the text before the
        // first hyphen is kept, which is the start time followed by a trailing space.
        if (str_from.equals(str_to)) {
            holder.tv_time.text = time.split("-")[0]
        }
        else    holder.tv_time.text = time
    }
}
