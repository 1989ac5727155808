/*
 * Receives push messages and turns them into one heads-up notification that opens MainActivity
 * with the request_id, conversation_id and type data as extras. onMessageReceived decides whether
 * to show it, using the conversation flag and request id stored in AIDE.prefs. showNotification
 * builds the notification on channel "1", creates that channel on API 26 and above, attaches the
 * launch intent and posts it.
 */
package com.renronia.app.aideprofessionals.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.ui.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import io.reactivex.disposables.CompositeDisposable

class AideProFirebaseMessagingService : FirebaseMessagingService() {

    private val apiPro: AideProApi = AideRxService.proApi!!
    private val cd = CompositeDisposable()

    /**
     * A message without a request_id key is always shown, so the prefs check applies only when the
     * key exists. Example: a conversation is presented with stored requestId "42". An incoming
     * "42" shows nothing. An incoming "43" stores "43" and shows the notification.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Log.d("W-T", "From: ${remoteMessage?.from}")

        if (remoteMessage?.data!!.isNotEmpty()) {
            Log.d("W-T", "Message data payload: " + remoteMessage.data)
        }

        Log.e("notifs", "${remoteMessage.data}")
        if (remoteMessage.data["request_id"] != null) {

            Log.e("equals", "${remoteMessage.data["request_id"]} = ${AIDE.prefs?.requestId}")

            // The !! throws if prefs or the flag is null.
            if (AIDE.prefs?.isConvoPresented!!) {
                // while a conversation is open, only notify for a different request
                if (remoteMessage.data["request_id"] != AIDE.prefs?.requestId) {

                    if (remoteMessage.data["request_id"] == "") {
                        // casual convo, no request_id attached to notif
                        AIDE.prefs?.requestId = remoteMessage.data["conversation_id"]!!
                    } else {
                        AIDE.prefs?.requestId = remoteMessage.data["request_id"]!!
                    }
                    showNotification(remoteMessage)
                }
            } else {
                showNotification(remoteMessage)
            }
        } else {
            showNotification(remoteMessage!!)
        }
    }


    override fun onNewToken(token: String) {
        Log.d("W-T refresh", "Refreshed token: ${token!!}")
    }

    /**
     * Each message produces one notification built from the notification title and body. Its data
     * payload rides along as intent extras.
     */
    private fun showNotification(remoteMessage: RemoteMessage) {

        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)

        // Build the notification
        Log.e("token", "there")
        // The channel id "1" must match the channel created below. On API 26 and above the
        // channel's importance decides heads-up display, not this builder priority.
        val notifBuilder = NotificationCompat.Builder(this, "1")
            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
            .setSmallIcon(R.drawable.ic_aide_primary_color)
            .setLargeIcon(bitmap)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setStyle(NotificationCompat.BigTextStyle())
            .setContentTitle(remoteMessage.notification?.title)
            .setContentText(remoteMessage.notification?.body)

        //to handle heads up 26 or more
        val notificationManager =
            this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            // This runs on every message. Re-creating an existing channel id does not change its
            // importance.
            notificationManager.createNotificationChannel(
                NotificationChannel("1", "AIDE_CHANNEL", importance).also { it ->
                    it.description = "this channel is for AIDE"
                }
            )
            Log.e("token", "here")
        }

        Log.e("chatNotif", "${remoteMessage.data.isEmpty()}")

        val notifIntent =
            Intent(
                this, MainActivity::class.java
            )

        // An extra is null when the data map lacks that key.
        notifIntent.putExtra("request_id", remoteMessage.data["request_id"])
        notifIntent.putExtra("convo_id", remoteMessage.data["conversation_id"])
        notifIntent.putExtra("type", remoteMessage.data["type"])

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are replaced by the latest message.
        val pendingNotifIntent = PendingIntent.getActivity(
            this, 0,
            notifIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        notifBuilder.setContentIntent(pendingNotifIntent)

        // Display the notification
        val notifId = 1
        // The fixed id means each new notification replaces the one already shown instead of
        // stacking.
        notificationManager.notify(notifId, notifBuilder.build())
    }
}
