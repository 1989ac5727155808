/*
 * Binds each Request to a row showing the patient's name, the chat reasons, a formatted date, a
 * status label with its color and an unread badge. Tapping a row starts ConversationActivityV2
 * with the request's ids and status. The adapter holds the caller's list itself, so setData and
 * addData change that list too. Only setData notifies the RecyclerView.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter

/**
 * The chat consultation requests; a row opens its conversation. It shows the caller's list, so
 * setData refills that same list.
 */
class ConsultationAdapterV2(
    private val mContext: Context,
    private val requestList: MutableList<Request>
) : RecyclerView.Adapter<ConsultationAdapterV2.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_consultation_request, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val request = requestList[position]
        // With no profile, the template prints null, so the row reads "null null".
        holder.tv_patient.text = "${request.profile?.first_name} ${request.profile?.last_name}"
        // Example: reasons [Fever, Cough] show as "Fever, Cough". No chat, no reasons or an empty
        // list shows empty text.
        holder.tv_reason.text = request.chat?.reason?.joinToString(", ") ?: ""
        // updated_at is used when present, so the row shows the latest change rather than the
        // creation time.
        holder.tv_date.text = displayDate(request.updated_at ?: request.created_at)

        // An unknown or null status gets an empty label and the gray color.
        val (statusText, statusColor) = when (request.status) {
            ConsultationStatus.NEW.toString() -> "New Chat Request" to R.color.colorPrimary
            ConsultationStatus.OPEN.toString() -> "Waiting for Patient" to R.color.waiting_for_confirmation
            ConsultationStatus.CONFIRMED.toString() -> "Ongoing Consultation" to R.color.online
            ConsultationStatus.COMPLETE.toString() -> "Completed" to R.color.gray_text
            ConsultationStatus.DECLINED.toString() -> "Declined" to R.color.gray_text
            ConsultationStatus.CANCELLED.toString() -> "Cancelled" to R.color.gray_text
            else -> "" to R.color.gray_text
        }
        holder.tv_status.text = statusText
        holder.tv_status.setTextColor(ContextCompat.getColor(mContext, statusColor))

        // The count is written even when the badge is hidden, so a recycled row never keeps an old
        // number.
        val unread = request.chat?.unread_message ?: 0
        holder.tv_unread.visibility = if (unread > 0) View.VISIBLE else View.GONE
        holder.tv_unread.text = unread.toString()

        holder.ll_item.setOnClickListener {
            val intent = Intent(mContext, ConversationActivityV2::class.java)
            // user_id and recipient_id both carry request.user_id.
            intent.putExtra("request_id", request.id)
            intent.putExtra("convo_id", request.conversation_id)
            intent.putExtra("user_id", request.user_id)
            intent.putExtra("recipient_id", request.user_id)
            intent.putExtra("username", "${request.profile?.first_name} ${request.profile?.last_name}")
            intent.putExtra("status", request.status)
            intent.putExtra("from", "consultation")
            // A new request waits for the professional's answer; any other one was accepted.
            intent.putExtra("mp_accept", request.status != ConsultationStatus.NEW.toString())
            mContext.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return requestList.size
    }

    fun setData(requests: List<Request>) {
        // The copy is taken before clearing because requests may be requestList itself. Clearing
        // first would empty it and add nothing back.
        val copy = ArrayList(requests)
        requestList.clear()
        requestList.addAll(copy)
        notifyDataSetChanged()
    }

    /**
     * Appends without notifying; the caller tells which range was inserted.
     */
    fun addData(requests: List<Request>) {
        // Example: with 10 rows and 5 added, the caller announces an inserted range starting at 10
        // with a count of 5.
        requestList.addAll(requests)
    }

    companion object {
        /** A server date-time as the rows show it; text that doesn't parse is shown as it is. */
        fun displayDate(serverDateTime: String?): String {
            // Null or empty input returns an empty string without any parsing.
            if (serverDateTime.isNullOrEmpty()) return ""
            return try {
                DateFormatter.notifDateTimeFormat.format(DateFormatter.serverDateTimeFormat.parse(serverDateTime)!!)
            } catch (e: java.text.ParseException) {
                serverDateTime
            }
        }
    }

    /** A row of item_consultation_request, shared with the medical coordinator's inquiries. */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Views are looked up once per holder and reused for every binding of that row.
         */
        val ll_item: LinearLayout = v.findViewById(R.id.ll_consultItem)
        val tv_patient: TextView = v.findViewById(R.id.tv_consultPatient)
        val tv_reason: TextView = v.findViewById(R.id.tv_consultReason)
        val tv_status: TextView = v.findViewById(R.id.tv_consultStatus)
        val tv_date: TextView = v.findViewById(R.id.tv_consultDate)
        val tv_unread: TextView = v.findViewById(R.id.tv_consultUnread)
    }
}
