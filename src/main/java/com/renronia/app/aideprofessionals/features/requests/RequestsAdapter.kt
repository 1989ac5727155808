/*
 * Both modes are folded into one shared Row list, so binding works the same way for each. The
 * offer only changes the status text and the extras passed on a tap. A row is bound from its own
 * request and also from the row above, because the date header depends on that neighbour. setData
 * replaces the rows and redraws them. addData grows the list without notifying, so the owner must
 * notify the RecyclerView itself. Avatar loads started while binding are added to the adapter's
 * CompositeDisposable.
 */
package com.renronia.app.aideprofessionals.features.requests

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.RequestOffer
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.image.PatientProfileAvatarLoader
import com.renronia.app.aideprofessionals.helper.request.AppointmentStatus
import com.renronia.app.aideprofessionals.helper.request.StatusDisplay
import com.renronia.app.aideprofessionals.ui.request.RequestActivity
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient

import io.reactivex.disposables.CompositeDisposable

/**
 * Lists open requests, or appointments (request offers) when isApptMode is set, one item_request
 * row each. A row opens RequestActivity with the request, and with the offer for appointments.
 */
class RequestsAdapter(
    private val mContext: Context,
    private var isApptMode: Boolean,
    private val apiCommon: AideProApi
) : RecyclerView.Adapter<RequestsAdapter.ViewHolder>() {
    /**
     * Collects the avatar load subscriptions that onBindViewHolder starts through
     * PatientProfileAvatarLoader.
     */
    private val cd = CompositeDisposable()
    /**
     * The single backing list for both modes: setData swaps it for a new list and addData appends
     * to it in place.
     */
    private var rows: ArrayList<Row> = arrayListOf()
    private var awsAppSyncClient: AWSAppSyncClient? = null

    /**
     * One row: the request, and its offer when the list shows appointments.
     */
    private class Row(val request: Request?, val offer: RequestOffer?)

    /**
     * Looks up every view of item_request once per inflated row, so binding only sets values.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val item: RelativeLayout = v.findViewById(R.id.rl_item)
        val ll_dateDay: LinearLayout = v.findViewById(R.id.ll_dateDay)
        val tv_day: TextView = v.findViewById(R.id.tv_day)
        val tv_date: TextView = v.findViewById(R.id.tv_date)
        val tv_timeRange: TextView = v.findViewById(R.id.tv_timeRange)
        val tv_reason: TextView = v.findViewById(R.id.tv_reason)
        val tv_status: TextView = v.findViewById(R.id.tv_status)
        val ll_profile: LinearLayout = v.findViewById(R.id.ll_profile)
        val tv_name: TextView = v.findViewById(R.id.tv_name)
        val tv_genderAge: TextView = v.findViewById(R.id.tv_genderAge)
        val iv_avatar: ImageView = v.findViewById(R.id.iv_avatar)
        val iv_next: ImageView = v.findViewById(R.id.iv_next)
    }

    /**
     * Replaces the rows with open requests; an empty list clears the adapter.
     */
    fun setData(requests: List<Request>) {
        // Wrapped in an ArrayList so that later addData calls can append to it.
        rows = ArrayList(requests.map { Row(it, null) })
        // Full redraw, since the new rows may share nothing with the old ones.
        notifyDataSetChanged()
    }

    /**
     * Replaces the rows with appointments.
     */
    fun setData(requestOffers: List<RequestOffer>, isApptMode: Boolean) {
        this.isApptMode = isApptMode
        // An offer whose request is null still gets a row: it binds with an empty title, no time,
        // the Constants.PATIENT name and its offer status, and a tap on it does nothing.
        rows = ArrayList(requestOffers.map { Row(it.request, it) })
        notifyDataSetChanged()
    }

    /**
     * Appends a page of requests; the caller notifies the insertion.
     */
    fun addData(requests: List<Request>) {
        // The first appended row compares its day with the last row already loaded, so a day that
        // spans two pages shows its header only once.
        rows.addAll(requests.map { Row(it, null) })
    }

    /**
     * Appends a page of appointments; the caller notifies the insertion.
     */
    fun addData(requestOffers: List<RequestOffer>, isApptMode: Boolean) {
        this.isApptMode = isApptMode
        // The mode flag applies to every row, old ones included, the next time each is bound.
        rows.addAll(requestOffers.map { Row(it.request, it) })
    }

    /**
     * Keeps the AppSync client of the appointments screen; the rows themselves send nothing
     * through it.
     */
    fun setAppSyncInAdapter(awsAppSyncClient: AWSAppSyncClient) {
        this.awsAppSyncClient = awsAppSyncClient
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false: the parent only supplies the layout params, and RecyclerView
        // attaches the row itself.
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_request, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = rows[position]
        val request = row.request

        // Set on every bind, so a recycled holder always shows the profile block and hides the
        // next arrow.
        holder.ll_profile.visibility = View.VISIBLE
        holder.iv_next.visibility = View.GONE

        // Takes the position rather than the row, because the header depends on the row above.
        displaySchedule(holder, position)
        holder.tv_reason.text = typeTitle(request?.type)

        // Appointments show the offer's state, open requests the request's own state.
        val offer = row.offer
        if (isApptMode && offer != null) {
            val status = AppointmentStatus(offer.status, mContext)
            holder.tv_status.text = status.display
            holder.tv_status.setTextColor(status.color)
        } else {
            // A missing request or status is passed on as the empty state, for both the text and
            // the colour.
            val state = request?.status ?: ""
            holder.tv_status.text = StatusDisplay.getDisplay(state)
            holder.tv_status.setTextColor(StatusDisplay.getColor(state, mContext))
        }

        val profile = request?.profile
        if (profile != null) {
            holder.tv_name.text = "${profile.first_name} ${profile.last_name}"
            // Gender initial and age, e.g. "F/34"; an empty gender shows the age alone.
            holder.tv_genderAge.text =
                "${profile.gender.take(1)}/${DateFormatter.getAge(profile.birthdate)}"
            // The placeholder is set first, so a recycled holder never shows the previous row's
            // photo while the new one loads.
            holder.iv_avatar.setImageResource(R.drawable.ic_default_profile_pic)
            PatientProfileAvatarLoader.load(cd, apiCommon, mContext, profile.avatar_id, holder.iv_avatar)
        } else {
            // With no profile the row shows the generic label, a blank gender/age and the default
            // picture, which clears whatever the recycled holder showed.
            holder.tv_name.text = Constants.PATIENT
            holder.tv_genderAge.text = ""
            holder.iv_avatar.setImageResource(R.drawable.ic_default_profile_pic)
        }

        // Rebound on every bind so a recycled holder opens the current row.
        holder.item.setOnClickListener {
            // A row without a request stays clickable but does nothing when tapped.
            if (request != null) {
                val intent = Intent(mContext, RequestActivity::class.java)
                intent.putExtra(Constants.REQUEST, request)
                // Open requests carry no offer extra, so RequestActivity gets only
                // Constants.REQUEST.
                if (offer != null) {
                    intent.putExtra(Constants.REQUEST_OFFER, offer)
                }
                mContext.startActivity(intent)
            }
        }
    }

    /**
     * The day and date head a row only when its day differs from the row above; the time range
     * is always shown, e.g. "9:00 AM - 10:00 AM".
     */
    private fun displaySchedule(holder: ViewHolder, position: Int) {
        // A row with no request or an unparsable schedule_from gets no header and an empty time
        // range.
        val from = parse(rows[position].request?.schedule_from)
        val to = parse(rows[position].request?.schedule_to)
        // The first row has no row above, so it always shows a header when its start parses; an
        // unparsable row above also counts as a new day.
        val previous = if (position > 0) parse(rows[position - 1].request?.schedule_from) else null

        // The two starts are compared by their serverDateFormat text. For example, rows at 9:00
        // and 14:00 on the same day give the same text, so the second row hides its header.
        if (from != null && (previous == null ||
                    DateFormatter.serverDateFormat.format(previous) != DateFormatter.serverDateFormat.format(from))) {
            holder.ll_dateDay.visibility = View.VISIBLE
            holder.tv_day.text = DateFormatter.dayNameFormat.format(from)
            holder.tv_date.text = DateFormatter.dateOfMonthFormat.format(from)
        } else {
            // The texts are cleared as well as hidden, so a recycled holder keeps no stale day.
            holder.ll_dateDay.visibility = View.GONE
            holder.tv_day.text = ""
            holder.tv_date.text = ""
        }

        holder.tv_timeRange.text = if (from == null) {
            ""
        } else if (to == null) {
            // A missing end shows the start time alone.
            DateFormatter.requestTimeFormat.format(from)
        } else {
            "${DateFormatter.requestTimeFormat.format(from)} - ${DateFormatter.requestTimeFormat.format(to)}"
        }
    }

    /**
     * Server date-times, e.g. "2024-03-05 09:00:00"; a missing or malformed value gives null.
     */
    private fun parse(dateTime: String?) = try {
        // Any exception, not only a parse error, maps to null, so one bad value never stops
        // binding.
        if (dateTime == null) null else DateFormatter.serverDateTimeFormat.parse(dateTime)
    } catch (e: Exception) {
        null
    }

    /**
     * Known type codes map to titles, and the vaccine and COVID test types use the Constants
     * templates. An unknown code is shown as it is, and null shows as empty text.
     */
    private fun typeTitle(type: String?): String {
        return when (type) {
            Constants.REQ_TYPE_DOCTOR_VISIT -> "Doctor Visit"
            Constants.REQ_TYPE_PT -> "Physical Therapy"
            Constants.REQ_TYPE_NURSING_CARE -> "Nursing Care"
            Constants.REQ_TYPE_DIAGNOSTIC -> "Laboratory Test"
            Constants.REQ_TYPE_DIAGNOSTIC_M -> "Laboratory Test (Multiple Patients)"
            Constants.REQ_TYPE_VAX_A -> Constants.VAX_A_TEMPL8
            Constants.REQ_TYPE_VAX_P -> Constants.VAX_P_TEMPL8
            Constants.REQ_TYPE_VAX_B -> Constants.VAX_B_TEMPL8
            Constants.REQ_TYPE_COVID_TEST -> Constants.CT_TEMPL8
            Constants.REQ_TYPE_PERSONAL_COACH -> "Personal Coach"
            else -> type ?: ""
        }
    }
}
