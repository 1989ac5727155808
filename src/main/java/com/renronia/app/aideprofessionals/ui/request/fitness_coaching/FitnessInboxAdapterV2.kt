package com.renronia.app.aideprofessionals.ui.request.fitness_coaching

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.data.models.fitness_coach.Conversation
import com.renronia.app.aideprofessionals.data.response_bodies.GetAvatarResponse
import com.renronia.app.aideprofessionals.helper.GlideApp

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class FitnessInboxAdapterV2(private val mContext: Context, private val apiCommon: AideProApi, private val listener: InboxItemClickListener) :
    RecyclerView.Adapter<FitnessInboxAdapterV2.ViewHolder>() {
    private val cd = CompositeDisposable()
    private var requests = ArrayList<Conversation>()

    fun setData(requests: List<Conversation>){
        // The list passed in must be an ArrayList at runtime, or the cast throws. It is kept as
        // is, not copied, so a later addData appends to the caller's own list.
        this.requests = requests as ArrayList<Conversation>
        notifyDataSetChanged()
    }

    /**
     * No change is notified here, so the caller has to refresh the adapter after appending.
     */
    fun addData(requests: List<Conversation>) {
        this.requests.addAll(requests)
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvTime: TextView = v.findViewById(R.id.tvTime)
        val tvName: TextView = v.findViewById(R.id.tvName)
         val ivProfile: ImageView = v.findViewById(R.id.ivProfile)
        val tvHeader: TextView = v.findViewById(R.id.tvHeader)
        val tvSubHeader: TextView = v.findViewById(R.id.tvSubHeader)
        val indicator: LinearLayout = v.findViewById(R.id.indicator)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(mContext)
        return ViewHolder(inflater.inflate(R.layout.item_inbox_new, parent, false))

    }

    private val outFormatDay = SimpleDateFormat("EEE")
    private val outFormatDate = SimpleDateFormat("dd")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Holders are recycled, so the texts are cleared first. A row that fails to bind then
        // shows blanks instead of another conversation's data.
        holder.tvTime.text = ""
        holder.tvName.text = ""
        holder.tvHeader.text = ""
        holder.tvSubHeader.text = ""
        try {
            val requestOffer = requests[position]
            requestOffer.request
            // A conversation without a user throws here. The outer catch logs it and leaves the
            // row cleared.
            val user = requestOffer?.user!!
            holder.tvName.text = (user.first_name ?: "").replace(" ", "\n")
            holder.tvHeader.text = user.first_name ?: ""

            /**
             *  Bind avatar
             */
            try {
                // Each avatar lookup is kept in cd. On failure it is only logged, and the
                // ImageView stays empty.
                GlideApp.with(mContext).clear(holder.ivProfile)
                cd.add(
                    apiCommon.getAvatarUrl(user.avatar_id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ t: GetAvatarResponse ->
                            if (holder.adapterPosition == position) {
                                GlideApp.with(mContext)
                                    .load(t.payload!!.url)
                                    .into(holder.ivProfile)
                            }

                        }, {
                            Log.e("W-T", "avatar not loaded")
                        })
                )
            } catch (e: Exception) {

            }

            /** Bind the time of the last message */
            try {

                val iso = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                var output = ""
                var date: Date? = null
                val currDate = SimpleDateFormat("yyyy-MM-dd")
                Calendar.getInstance().time
                if (requestOffer != null) {
                    var difference = 0
                    try {
                        date = iso.parse(requestOffer.last_message?.created_at!!)
                        // This is the gap in whole days, truncated toward zero and negative for
                        // past messages. For example, a message from 36 hours ago gives -1 and one
                        // from 20 hours ago gives 0.
                        difference = ((date!!.time - Date().getTime()) / (1000 * 60 * 60 * 24)).toInt()
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    Log.e("date", difference.toString())

                    // Only the clock time is shown, for example "03:45 PM". If parsing failed,
                    // date is still null, the format call throws, the surrounding catch takes it,
                    // and tvTime stays empty.
                    val dformat = SimpleDateFormat("hh:mm aaa")
                    output = dformat.format(date)
                    holder.tvTime.text = output
                } else {
                    holder.tvTime.text = "--/--/--"
                }
            } catch (e: Exception) {

            }


            // The click hands back the whole Conversation bound at this position.
            holder.itemView.setOnClickListener {
                this@FitnessInboxAdapterV2.listener.onItemClick(requestOffer)
            }

            // Without a last message, the indicator and subheader keep their previous state.
            if (requestOffer != null && requestOffer.last_message != null){
                if (requestOffer.last_message!!.is_read) {
                    // INVISIBLE rather than GONE keeps the row layout the same whether the message
                    // is read or unread.
                    holder.indicator.visibility = View.INVISIBLE
                } else {
                    holder.indicator.visibility = View.VISIBLE
                }

                var body = ""
                // Marker checks run before the empty check, so any content containing "image>>" or
                // "recording>>" is shown as a label and never as raw text.
                body = if ((requestOffer.last_message?.content ?: "").contains("image>>")) {
                    "Sent an image"
                } else if ((requestOffer.last_message?.content ?: "").contains("recording>>")) {
                    "Sent a recording"
                } else if (requestOffer.last_message?.content?.isEmpty() == true || requestOffer.last_message?.content == null) {
                    "No conversation yet."
                } else {
                    requestOffer.last_message?.content ?: ""
                }
                requestOffer.last_message?.content ?: ""
                holder.tvSubHeader.text = body
            }


        } catch (e: Exception) {
            Log.e("putangina", "exception"+  e.stackTraceToString())
        }
    }

    override fun getItemCount(): Int {
        return requests.size
    }

    interface InboxItemClickListener {
        /**
         * The default empty body lets implementers leave clicks unhandled.
         */
        fun onItemClick(request: Conversation) {}
    }
}
