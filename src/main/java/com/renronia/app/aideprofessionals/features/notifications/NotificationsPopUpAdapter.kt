/*
 * Shows Notification items as rows in a popup list, each row showing the short message with its
 * close control hidden. Tapping a row opens the notifications screen when isApptMode is true,
 * otherwise the follow-ups screen. Construction stores the list size in a counter shared by all
 * instances and loads a fade-out animation from the given context. The context must be an
 * Activity, because the click handler casts it to one before starting the next screen.
 */
package com.renronia.app.aideprofessionals.features.notifications

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.notification.Notification
import com.renronia.app.aideprofessionals.ui.follow_ups.FollowUpsActivity
import com.renronia.app.aideprofessionals.ui.notifications.NotificationsActivity

class NotificationsPopUpAdapter(var notifs: List<Notification>, val mContext: Context, val rv_notifs: RecyclerView, val isApptMode: Boolean) : RecyclerView.Adapter<NotificationsPopUpAdapter.ViewHolder>() {

    private var anim_fadeOut: Animation

    companion object {
        /**
         * Lives in the companion object, so one value is shared by all adapters, and each new
         * adapter overwrites it with its own list size.
         */
        var notifCount: Int = 0
    }

    init {
        // Taken once at construction, so assigning a new list to notifs later does not change this
        // count.
        notifCount = notifs.size

        anim_fadeOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out)
    }

    //Inflate view from XML
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_notif_popup, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return notifs.size
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tv_notif: TextView = v.findViewById(R.id.tv_notif)
        val ll_close: LinearLayout = v.findViewById(R.id.ll_close)
        val rl_notif: RelativeLayout = v.findViewById(R.id.rl_notif)
    }

    //Bind all the views of ViewHolder
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notif = notifs[position]

        holder.tv_notif.text = notif.short_msg

        // Set on every bind, so a recycled row never shows the close control.
        holder.ll_close.visibility = View.GONE

        holder.rl_notif.setOnClickListener {
            // isApptMode is fixed at construction, so every row in one adapter opens the same
            // screen; a context that is not an Activity makes the cast throw.
            if (isApptMode) {
                (mContext as Activity).startActivity(Intent(mContext, NotificationsActivity::class.java))
            } else {
                (mContext as Activity).startActivity(Intent(mContext, FollowUpsActivity::class.java))
            }
        }
    }
}
