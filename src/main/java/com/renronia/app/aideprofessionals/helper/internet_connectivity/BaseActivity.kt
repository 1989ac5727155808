/*
 * Base activity that shows a lasting offline snackbar while the connectivity receiver reports no
 * network, and dismisses it once the network is back. onCreate registers a receiver for
 * connectivity broadcasts. onResume sets the receiver's shared static listener to this activity,
 * so each resume replaces the previous listener and only the latest resumed activity gets the
 * callbacks.
 */
package com.renronia.app.aideprofessionals.helper.internet_connectivity

import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renronia.app.aideprofessionals.R
import com.google.android.material.snackbar.Snackbar

open class BaseActivity : AppCompatActivity(), ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Kept so that a later connected callback can dismiss the snackbar made by the last offline
     * callback.
     */
    private var mSnackBar: Snackbar? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // register connection status listener
        registerReceiver(ConnectivityReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun showMessage(isConnected: Boolean) {
        if (!isConnected) {
            val layout = this.window.decorView
            this.mSnackBar = Snackbar.make(layout.rootView, "You are offline now.", Snackbar.LENGTH_LONG)
            val view = this.mSnackBar!!.view
            view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)

            // The duration is changed to indefinite after make, so the notice stays until a
            // connected callback dismisses it.
            this.mSnackBar?.duration = Snackbar.LENGTH_INDEFINITE
            this.mSnackBar?.show()

        } else {
            this.mSnackBar?.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()

        // register connectivity changes listener
        ConnectivityReceiver.connectivityReceiverListener = this
    }

    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        this.showMessage(isConnected)
    }
}
