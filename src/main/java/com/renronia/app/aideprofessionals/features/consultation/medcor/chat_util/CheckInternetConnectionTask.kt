/*
 * Updates the connection status banner on each tick of a timer, using the activity's
 * isConnectedNet and isActiveNetwork flags. While isActiveNetwork is true but isConnectedNet is
 * false, it shows a "Connecting ..." banner. Once that no longer holds and the banner is still
 * visible, it switches the banner to "Online" and hides it two seconds later. View changes go
 * through runOnUiThread because the timer runs off the main thread.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.renronia.app.aideprofessionals.R

import java.util.TimerTask

internal class CheckInternetConnectionTask(
    private val activity: MedcorConversationActivity
) : TimerTask() {

    override fun run() {
        // Skips the tick while the activity is finishing, so the views of a closing screen are not
        // touched.
        if (!(activity.mContext as Activity).isFinishing) {
            if (!activity.isConnectedNet && activity.isActiveNetwork) {
                activity.runOnUiThread { //From other Thread
                    activity.findViewById<TextView>(R.id.tv_connectionStatus).visibility =
                        View.VISIBLE
                    activity.findViewById<TextView>(R.id.tv_connectionStatus).text = "Connecting ..."
                    activity.findViewById<TextView>(R.id.tv_connectionStatus)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                activity.mContext, R.color.connecting
                            )
                        )
                }
            } else if (activity.findViewById<TextView>(R.id.tv_connectionStatus).visibility
                == View.VISIBLE && activity.isActiveNetwork
            ) {
                activity.runOnUiThread { //From other Thread
                    activity.findViewById<TextView>(R.id.tv_connectionStatus).text = "Online"
                    activity.findViewById<TextView>(R.id.tv_connectionStatus)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                activity.mContext, R.color.online
                            )
                        )
                    // The hide is posted to the main looper with a 2000 ms delay, so "Online"
                    // stays on screen for two seconds.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        activity.findViewById<TextView>(R.id.tv_connectionStatus).visibility =
                            View.GONE
                    }, 2000)
                }
            }
        }
    }
}
