/*
 * Runs as a TimerTask on its Timer's thread and drives the connection-status banner of
 * ConversationActivity from its isConnectedNet and isActiveNetwork flags. While the activity is
 * not finishing, a lost connection shows a Connecting banner. Once the connection returns while
 * the banner is still showing, the banner turns to Online and hides itself two seconds later. View
 * changes are posted to the UI thread.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renronia.app.aideprofessionals.R
import java.util.TimerTask

class CheckInternetConnectionTimerTask (val activity: ConversationActivity) : TimerTask() {

    override fun run() {

        // Skipping the work once the activity is finishing keeps the task from touching the views
        // of a closing screen.
        if (!(activity.mContext as Activity).isFinishing) {

            if (!activity.isConnectedNet && activity.isActiveNetwork) {

                activity.runOnUiThread(object : Runnable{
                    override fun run() {
                        activity.findViewById<TextView>(R.id.tv_connectionStatus).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.tv_connectionStatus).text = "Connecting ..."
                        activity.findViewById<TextView>(R.id.tv_connectionStatus).setBackgroundColor(
                            ContextCompat.getColor(activity.mContext,
                                R.color.connecting
                            )
                        )
                    }
                })

            } else {
                // The Online state is shown only when a banner is already visible, so a connection
                // that never dropped shows no banner.
                if (activity.findViewById<TextView>(R.id.tv_connectionStatus).visibility == View.VISIBLE && activity.isActiveNetwork){

                    activity.runOnUiThread(object : Runnable{
                        override fun run() {

                            activity.findViewById<TextView>(R.id.tv_connectionStatus).text = "Online"
                            activity.findViewById<TextView>(R.id.tv_connectionStatus).setBackgroundColor(
                                ContextCompat.getColor(activity.mContext,
                                    R.color.online
                                )
                            )
                            // The hide is delayed by 2000 ms on the main looper so the Online
                            // state stays readable before the banner goes away.
                            Handler(Looper.getMainLooper()).postDelayed({
                                activity.findViewById<TextView>(R.id.tv_connectionStatus).visibility = View.GONE
                            }, 2000)
                        }
                    })

                }
            }

        }


    }
}
