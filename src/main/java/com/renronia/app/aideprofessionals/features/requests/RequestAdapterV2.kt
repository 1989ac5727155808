package com.renronia.app.aideprofessionals.features.requests

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.RequestOffer
import com.renronia.app.aideprofessionals.helper.GlideApp
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * Shows request offers as appointment rows and loads each avatar asynchronously. It reports a tap
 * on a row's view button to the listener. setData replaces the list and redraws. addData appends
 * in place. Each bind clears recycled state, then fills each field inside its own try, so one bad
 * field leaves the others intact.
 */
class RequestAdapterV2(
    private val mContext: Context,
    private val apiCommon: AideProApi,
    private val listener: RequestClickListener
) : RecyclerView.Adapter<RequestAdapterV2.ViewHolder>() {
    /**
     * Holds every avatar lookup this adapter starts. It is never cleared here, so it grows by one
     * per bind.
     */
    private val cd = CompositeDisposable()
    private var requests: ArrayList<RequestOffer> = arrayListOf()
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvDayName = v.findViewById<TextView>(R.id.tvDayName)
        val tvDate = v.findViewById<TextView>(R.id.tvDate)
        val tvName = v.findViewById<TextView>(R.id.tvName)
        val tvAge = v.findViewById<TextView>(R.id.tvAge)
        val ivProfile = v.findViewById<ImageView>(R.id.ivProfile)
        val tvHeader = v.findViewById<TextView>(R.id.tvHeader)
        val tvLocation = v.findViewById<TextView>(R.id.tvLocation)
        val tvView = v.findViewById<TextView>(R.id.tvView)
    }

    /**
     * The cast throws ClassCastException unless the runtime list is an ArrayList. The adapter then
     * keeps the caller's list object, so addData appends into it.
     */
    fun setData(requests: List<RequestOffer>) {
        this.requests = requests as ArrayList<RequestOffer>
        notifyDataSetChanged()
    }

    /**
     * Calls no notify method, so new rows appear only after a later notify or setData.
     */
    fun addData(requests: List<RequestOffer>) {
        this.requests.addAll(requests)
    }

    interface RequestClickListener {
        /**
         * The default body does nothing, so implementers may skip overriding it.
         */
        fun onRequestClicked(request: Request) {}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_appointment_new, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A recycled holder still carries the previous row's date, tag and image. These are reset
        // before anything that can fail.
        holder.tvDate.text = ""
        holder.tvDayName.text = ""
        holder.itemView.tag = null
        GlideApp.with(mContext).clear(holder.ivProfile)
        // Any exception not caught by an inner try ends the bind and is only logged. Name, header
        // and location may then still show an earlier row's text.
        try {
            val data = requests[position].request
            val profile = data?.profile!!

            // Each space becomes a line break, so "Mary Ann" shows on two lines. A missing name
            // shows blank.
            holder.tvName.text = data.profile?.first_name?.replace(" ", "\n") ?: ""
            try {
                holder.tvHeader.text = data.training_details?.title ?: ""
            } catch (e: Exception) {

            }
            // Cleared first, so a null gender or bad birthdate leaves the age empty rather than
            // stale.
            holder.tvAge.text = ""
            try {
                // Takes the gender's first character and the age truncated to an integer, e.g.
                // "Female" and 34.7 give "F/34". An empty gender string throws here and is caught.
                val age: String = profile.gender!![0].toString() + "/" + DateFormatter.getAgeInt(data.profile!!.birthdate).toInt().toString()
                holder.tvAge.text = age
            } catch (e: Exception) {

            }

            try {
                // The request is held in cd, which this adapter never clears; the callback can
                // land after the holder is reused, so it loads only if the holder still shows this request.
                holder.itemView.tag = data
                cd.add(
                    apiCommon.getAvatarUrl(profile.avatar_id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (holder.itemView.tag === data) {
                                GlideApp.with(mContext)
                                    .load(it.payload!!.url)
                                    .into(holder.ivProfile)
                            }
                        }, {
                            // On failure the image view stays cleared from the start of the bind.
                            Log.e("W-T", "avatar not loaded")
                        })
                )
            } catch (e: Exception) {

            }
            try {
                // A null or unparseable date throws and is caught, leaving both date fields empty.
                val schedule_From = DateFormatter.serverDateFormat.parse(data.schedule_from)
                // With the default locale this gives e.g. "Mon" and "05".
                val dayName = outFormatDay.format(schedule_From!!)
                val date = outFormatDate.format(schedule_From)
                holder.tvDayName.text = dayName
                holder.tvDate.text = date
            } catch (e: Exception) {

            }
            try {
                // A null address throws and is caught, so the location keeps its earlier text.
                val location = data.address!!
                // Skip city and province when the street already contains both
                val locationString: String = if (location.street.contains(location.city) && location.street.contains(location.province)) {
                    "Location: ${location.street}"
                } else {
                    "Location: ${location.street}, ${location.city}, ${location.province}"
                }
                holder.tvLocation.text = locationString
            } catch (e: Exception) {

            }

            // Registered on each bind, so a recycled view's click always reports the request it
            // now shows.
            holder.tvView.setOnClickListener {
                listener.onRequestClicked(data)
            }
        } catch (e: Exception) {
            Log.e("putangina", "exception" + e.message)
        }
    }

    override fun getItemCount(): Int {
        return requests.size
    }

    /**
     * The formatters use the device's default locale and are shared by every bind.
     */
    private var outFormatDay = SimpleDateFormat("EEE")
    private var outFormatDate = SimpleDateFormat("dd")
}
