/*
 * Binds each request to the shared consultation row holder: patient name, reasons, date, a status
 * label and colour, and an unread badge. Tapping a row starts the chat screen with extras derived
 * from the request and its status. The list can be swapped out whole with a full refresh, or
 * extended in place.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.ConsultationAdapterV2.Companion.displayDate
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.ConsultationAdapterV2.ViewHolder
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus

/**
 * The medical coordinator's patient inquiries; a row opens the chat about it.
 */
class InquiryAdapterV2(
    private val mContext: Context,
    private var requestList: ArrayList<Request>
) : RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_consultation_request, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val request = requestList[position]
        // A missing profile produces the text "null null", because string templates print null as
        // text.
        val name = "${request.profile?.first_name} ${request.profile?.last_name}"
        holder.tv_patient.text = name
        holder.tv_reason.text = request.chat?.reason?.joinToString(", ") ?: ""
        // The scheduled start is preferred; the creation time is used when no schedule is set.
        holder.tv_date.text = displayDate(request.schedule_from ?: request.created_at)

        // Only NEW counts as not yet accepted; every other status, including declined or done,
        // opens the chat as accepted and gets the online colour.
        val isNew = request.status == ConsultationStatus.NEW.toString()
        holder.tv_status.text = when (request.status) {
            ConsultationStatus.NEW.toString() -> "New Inquiry"
            ConsultationStatus.COMPLETE.toString() -> "Done"
            ConsultationStatus.DECLINED.toString() -> "Declined"
            ConsultationStatus.CANCELLED.toString() -> "Cancelled"
            else -> "Accepted Inquiry"
        }
        holder.tv_status.setTextColor(
            ContextCompat.getColor(mContext, if (isNew) R.color.colorPrimary else R.color.online)
        )

        val unread = request.chat?.unread_message ?: 0
        // A zero or missing count hides the badge, though its text is still set to the number.
        holder.tv_unread.visibility = if (unread > 0) View.VISIBLE else View.GONE
        holder.tv_unread.text = unread.toString()

        holder.ll_item.setOnClickListener {
            val intent = Intent(mContext, MedcorConversationActivity::class.java)
            intent.putExtra("mp_accept", !isNew)
            // Sent as "First Last, userId"; the chat screen shows only the part before the comma.
            intent.putExtra("username", "$name, ${request.user_id}")
            intent.putExtra("recipient_id", request.user_id)
            intent.putExtra("status", request.status)
            intent.putExtra("user_id", request.user_id)
            intent.putExtra("profile_id", request.profile_id)
            intent.putExtra("request_id", request.id)
            intent.putExtra("convo_id", request.conversation_id)
            intent.putExtra("is_done", request.status == ConsultationStatus.COMPLETE.toString())
            mContext.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return requestList.size
    }

    fun setData(requests: ArrayList<Request>) {
        // Keeps the caller's list itself, so later addData calls grow that same list.
        requestList = requests
        notifyDataSetChanged()
    }

    /**
     * Appends without notifying; the caller tells what was inserted.
     */
    fun addData(requests: ArrayList<Request>) {
        requestList.addAll(requests)
    }
}
