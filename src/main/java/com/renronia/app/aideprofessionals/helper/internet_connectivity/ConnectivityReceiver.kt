/*
 * On each broadcast, reads the active network from ConnectivityManager and passes a boolean to
 * whatever listener the companion holds. When no listener is stored, the result is dropped.
 */
package com.renronia.app.aideprofessionals.helper.internet_connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Tells the screen in front, through the one listener slot, whether the device is online after
 * each connectivity change.
 */
class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives false rather than an exception.
        val isConnected = cm.activeNetworkInfo?.isConnectedOrConnecting == true
        connectivityReceiverListener?.onNetworkConnectionChanged(isConnected)
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    companion object {
        /**
         * Shared by every receiver instance; setting a new listener replaces the previous one.
         */
        var connectivityReceiverListener: ConnectivityReceiverListener? = null
    }
}
