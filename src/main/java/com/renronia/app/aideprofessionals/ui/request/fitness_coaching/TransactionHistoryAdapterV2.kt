/*
 * Turns a list of Request records into transaction history rows. Each row shows the patient name,
 * schedule date, city and province, status and avatar, plus a button that passes the tapped
 * request to the RequestClickListener. setData replaces the list and addData extends it, while
 * onBindViewHolder reads it by position. Each bind fetches the avatar URL through AideProApi on an
 * io thread, then loads the image with Glide on the main thread.
 */
package com.renronia.app.aideprofessionals.ui.request.fitness_coaching

import android.content.Context
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.patient_profile.PatientProfile
import com.renronia.app.aideprofessionals.helper.GlideApp
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.item_transaction_hist_new.view.*

import java.text.SimpleDateFormat
import java.util.Date

class TransactionHistoryAdapterV2(private val mContext: Context,
                                   private val apiCommon: AideProApi,
                                   private val listener: RequestClickListener) : RecyclerView.Adapter<TransactionHistoryAdapterV2.ViewHolder>() {

        /**
         * Collects every avatar lookup subscription started by onBindViewHolder.
         */
        private val cd = CompositeDisposable()
        private var requests: ArrayList<Request> = ArrayList()
        /**
         * Both patterns give an abbreviated weekday, full month name, two-digit day and year,
         * using the device default locale.
         */
        private var outFormatDay = SimpleDateFormat("EEE, MMMM dd yyyy")
        private var outFormatDate = SimpleDateFormat("EEE, MMMM dd yyyy")

        /**
         * The argument must be an ArrayList, or the cast throws ClassCastException. The list is
         * kept by reference, not copied, so a later addData appends to the caller's list.
         */
        fun setData(requests: List<Request>) {
            this.requests = requests as ArrayList<Request>
            notifyDataSetChanged()
        }

        /**
         * Appends without notifying the RecyclerView, so the new rows appear only after a later
         * notify call or setData.
         */
        fun addData(requests: List<Request>) {
            this.requests.addAll(requests)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_transaction_hist_new, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val request = requests[position]
            // A request with a null profile throws here, before any view is set. The rest of the
            // bind relies on profile being non-null.
            val profile: PatientProfile = request.profile!!
            // Spaces become line breaks, so a two-word first name shows on two lines. A null name
            // gives empty text.
            holder.tvName.text = (request.profile?.first_name ?: "").replace(" ", "\n")
            Log.e("putanginaaa", "request: ${Gson().toJson(request)}")

            // Takes the first letter of gender, if any; the line is then hidden anyway.
            holder.tvAge.text = "${profile.gender.take(1)}/${DateFormatter.getAge(profile.birthdate)}"
            holder.tvAge.visibility = View.GONE
            try {
                // Each bind starts a new lookup; a late reply is ignored once the holder has been
                // bound to another request.
                holder.itemView.tag = request
                cd.add(apiCommon.getAvatarUrl(profile.avatar_id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (holder.itemView.tag !== request) return@subscribe
                            GlideApp.with(mContext)
                                    .load(it.payload!!.url)
                                    .into(holder.ivProfile)
                        }, {
                            Log.e("W-T", "avatar not loaded")
                        }))
            } catch (error: Exception) {
                Log.e("transac", "Exception: ${error.message}")
            }
            try {
                // A null or unparsable schedule_from lands in the catch below. In that case tvDate
                // keeps whatever text the recycled holder already had.
                val newDateFormat = DateFormatter.serverDateFormat.parse(request.schedule_from) as Date

                outFormatDay.format(newDateFormat)
                val outDate = outFormatDate.format(newDateFormat)
                // On API 24 and above the styled Spanned is kept. Below that, the compact-mode
                // result is flattened to a plain String, so markup in appointment_fill is dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    holder.tvDate.text = HtmlCompat.fromHtml(
                            mContext.resources.getString(R.string.appointment_fill, outDate)
                            , HtmlCompat.FROM_HTML_MODE_LEGACY)
                else
                    holder.tvDate.text = HtmlCompat.fromHtml(
                            mContext.resources.getString(R.string.appointment_fill, outDate)
                            , HtmlCompat.FROM_HTML_MODE_COMPACT).toString()
            } catch (error: Exception) {
                Log.e("transac", "Exception: ${error.message}")
            }
            try {
                // A null address throws and is caught, leaving the previous row's location text in
                // a recycled holder.
                holder.tvLocation.text = "Location: ${request.address!!.city}, ${request.address.province}"
            } catch (error: Exception) {
                Log.e("transac", "Exception: ${error.message}")
            }
            holder.tvViewAppointment.setOnClickListener {
                listener.onRequestClicked(request)
            }

            // Status is compared with the enum's text. Only COMPLETE is relabelled and coloured
            // online; any other value is shown as-is in fitness_grayy.
            if (request.status == RequestStates.COMPLETE.toString()) {
                holder.tvStatus.text = "Completed"
                holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.online))
            } else {
                holder.tvStatus.text = request.status
                holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.fitness_grayy))
            }
        }

        override fun getItemCount(): Int {
            return requests.size
        }

        /**
         * Caches each row view once through the synthetic layout accessors so later binds reuse
         * them.
         */
        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val tvDate = v.tvSchedule1
            val tvName = v.tvName
            val tvAge = v.tvAge
            val ivProfile = v.ivProfile
            val tvLocation = v.tvLocation1
            val tvViewAppointment = v.tvViewAppointment
            val tvStatus = v.tvStatus
        }

        /**
         * The empty default body lets implementers omit onRequestClicked, in which case taps do
         * nothing.
         */
        interface RequestClickListener {
            fun onRequestClicked(request: Request) {}
        }
    }
