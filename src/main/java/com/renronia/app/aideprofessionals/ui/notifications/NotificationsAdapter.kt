/*
 * Shows notifications in a RecyclerView, each row with a message, a reformatted time and an
 * avatar, and for rows whose data has ids it starts background requests that fill that row's
 * Intent extras. Binding starts with the row disabled behind a skeleton. The avatar response adds
 * an extra and loads the image, and only an offer response that carries a request enables the
 * click that opens RequestActivity. Each holder's container collects its requests so recycling can
 * cancel them, while setData and addData decide what is bound and how fast rows are revealed.
 */
package com.renronia.app.aideprofessionals.ui.notifications

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.Html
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
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.notification.Notification
import com.renronia.app.aideprofessionals.data.request_bodies.request_offers.OfferId
import com.renronia.app.aideprofessionals.data.response_bodies.GetAvatarResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetRequestOfferResponse
import com.renronia.app.aideprofessionals.helper.GlideApp
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.ui.request.RequestActivity
import com.faltenreich.skeletonlayout.SkeletonLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class NotificationsAdapter(private val mContext: Context, private val apiPro: AideProApi, private val apiCommon: AideProApi) :
    RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {

    private var notifs= ArrayList<Notification>()
    private val cd = CompositeDisposable()
    /**
     * Set only by addData; once true, every later bind reveals the row at once instead of after
     * the 500 ms delay.
     */
    private var itemsAdded=false
    /**
     * Shared by all rows, so it holds whichever avatar response arrived last; each response writes
     * it and reads it straight back.
     */
    private var avatarUrl = ""

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /** Each row opens its own request, with the avatar and offer extras of its responses. */
        val intent = Intent(v.context, RequestActivity::class.java)
        val item: LinearLayout = v.findViewById(R.id.ll_item)
        val tv_dateTime :TextView = v.findViewById(R.id.tv_timeRange)
        val tv_reason :TextView = v.findViewById(R.id.tv_reason)
        val iv_avatar : ImageView = v.findViewById(R.id.iv_avatar)
        val skeleton :SkeletonLayout = v.findViewById(R.id.skeleton)
        val requests = CompositeDisposable()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder{
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_notification, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = notifs.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notif = notifs[position]
        // Stays disabled unless the offer response for this row contains a request, which
        // re-enables it.
        holder.item.isEnabled=false
        // Content stays hidden until showOriginal runs, either from the delay below or from either
        // outcome of the offer request.
        holder.skeleton.showSkeleton()
        if (notif.data != null) {
            val data = notif.data
            if (data.avatar_id != null) {
                // Rows without an avatar_id keep whatever image the view already shows.
                displayPatientProfile(data.avatar_id, holder)
            }
            if (data.offer_id != null) {
                getRequestOffer(data.offer_id, holder)
            }
        }
        // short_msg is parsed as HTML, so its markup is rendered rather than shown as text.
        holder.tv_reason.text = Html.fromHtml(notif.short_msg)

        // time
        if (notif.created_at!!.isNotEmpty()) {
            val dateTimeText =
                DateFormatter.notifDateTimeFormat.format(DateFormatter.serverDateTimeFormat.parse(notif.created_at))
            holder.tv_dateTime.text = dateTimeText
        }else{
            // INVISIBLE keeps the view's space in the layout, so row height stays the same.
            holder.tv_dateTime.visibility=View.INVISIBLE
        }

        // Launches with whatever extras the responses have added so far; the cast requires
        // mContext to be an Activity.
        holder.item.setOnClickListener {
            (mContext as Activity).startActivity(holder.intent)
        }
        if(itemsAdded){
            holder.skeleton.showOriginal()
        }else{
            // Runs on the main looper after 500 ms.
            Handler(Looper.getMainLooper()).postDelayed({
                holder.skeleton.showOriginal()
            }, 500)
        }

    }

    /**
     * A response without payload changes nothing, and errors are dropped by the empty handler.
     */
    fun displayPatientProfile(avatar_id: String, holder: ViewHolder) {
        holder.requests.add(
            apiCommon.getAvatarUrl(avatar_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: GetAvatarResponse ->
                    if (response.payload != null) {
                        avatarUrl = response.payload.url
                        holder.intent.putExtra(Constants.PATIENT_AVATAR_URL, avatarUrl)
                        GlideApp.with(mContext).load(avatarUrl).into(holder.iv_avatar)
                    }
                }, { })
        )
    }

    /**
     * Success is a case-insensitive match of message against Constants.SUCCESS_; the request extra
     * and the enabled state need both a payload and its request.
     */
    fun getRequestOffer(offerId: String, holder: ViewHolder) {
        holder.requests.add(
            apiPro.getRequestOffer(OfferId(offerId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: GetRequestOfferResponse ->
                    if (response.message.toLowerCase() == Constants.SUCCESS_.toLowerCase()) {
                        val reqOffer = response.payload
                        if (reqOffer != null) {
                            holder.intent.putExtra(
                                Constants.REQUEST_OFFER,
                                reqOffer as Parcelable?
                            )
                            if (reqOffer.request != null) {
                                Log.e("W-T", "click now")
                                holder.intent.putExtra(
                                    Constants.REQUEST,
                                    reqOffer.request as Parcelable?
                                )
                                holder.item.isEnabled=true
                            } else {
                                Log.e("W-T", "click not")
                            }
                        }
                    }
                    // Reached on success and on any other message alike, so the skeleton never
                    // outlasts a finished response.
                    holder.skeleton.showOriginal()
                }, { error: Throwable ->
                    holder.skeleton.showOriginal()
                    Log.e("W-T", "req-offer", error)
                })
        )
    }

    fun setData(notifs: List<Notification>){
        // Keeps the caller's list itself, so later addData calls change that list too; a List that
        // is not an ArrayList fails this cast.
        this.notifs = notifs as ArrayList<Notification>
        notifyDataSetChanged()
    }
    fun addData(notifs: List<Notification>){
        // Nothing is notified here, so appended rows appear only after the adapter is refreshed by
        // other code.
        this.notifs.addAll(notifs)
        itemsAdded=true
    }
    override fun onViewRecycled(holder: ViewHolder) {
        // Clearing this holder's container cancels only its own pending requests. The container
        // can still accept new requests afterwards, which dispose() would not allow.
        super.onViewRecycled(holder)
        // cancel pending requests but keep the container usable for later binds
        holder.requests.clear()
    }


}
