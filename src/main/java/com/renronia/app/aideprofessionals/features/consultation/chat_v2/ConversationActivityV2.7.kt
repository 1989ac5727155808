package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.GetUserCognitoQuery
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus
import com.renronia.app.aideprofessionals.helper.internet_connectivity.ConnectivityReceiver
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.codesgood.views.JustifiedTextView
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class ConversationActivityV2 : AppCompatActivity(), ConnectivityReceiver.ConnectivityReceiverListener{

    companion object{
        lateinit var activity: Activity
        private const val REQUEST_ID_MULTIPLE_PERMISSIONS = 23
    }

    var status: String? = null
    private var from = ""
    lateinit var userId: String
    lateinit var recepientId: String
    private var isStart = false
    private var isDone = false
    var mpAccepted = false

    private lateinit var mContext: Context

    private var timer: Timer? = null

    private fun prepareConditionViews(){
        //shows different views depending on the status and whether it was opened from the consultations screen
        handleStatus(status ?: "")
        // A finished conversation shows the transcript read-only: the action bar, done button and
        // accept or decline controls are hidden, and the completion notices are shown.
        if(isDone) {
            //hide the action bar
            findViewById<RelativeLayout>(R.id_2.rl_actionBar).visibility = View.INVISIBLE
            findViewById<View>(R.id_2.v_actionLine).visibility = View.GONE
            findViewById<Button>(R.id_2.btn_done).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id_2.ll_ping_consult).visibility = View.GONE
            findViewById<LinearLayout>(R.id_2.ll_acceptOrDecline).visibility = View.GONE
            findViewById<LinearLayout>(R.id_2.ll_seniorPwdMessageCD).visibility = View.GONE
            findViewById<TextView>(R.id_2.tv_consultComplete).visibility = View.VISIBLE
            findViewById<TextView>(R.id_2.tv_cantReply).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id_2.rv_conversation).visibility = View.VISIBLE
        }
        else{
            findViewById<TextView>(R.id_2.tv_consultComplete).visibility = View.GONE
            findViewById<TextView>(R.id_2.tv_cantReply).visibility = View.GONE
            findViewById<ProgressBar>(R.id_2.pb_load).visibility = View.GONE
            // In this branch status must be non-null. The safe call followed by !! throws a
            // NullPointerException on null, even though handleStatus above received "" in that
            // case.
            if(status?.equals(ConsultationStatus.OPEN.toString())!!){ //hide the done button for open and new statuses
                findViewById<Button>(R.id_2.btn_done).visibility = View.INVISIBLE
            }else if(status?.equals(ConsultationStatus.NEW.toString())!!) {
                findViewById<Button>(R.id_2.btn_done).visibility = View.INVISIBLE
            }

            //hide or show based on acceptance
            if(mpAccepted){
                findViewById<RecyclerView>(R.id_2.rv_conversation).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id_2.rl_actionBar).visibility = View.VISIBLE
                findViewById<View>(R.id_2.v_actionLine).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id_2.ll_acceptOrDecline).visibility = View.GONE
                findViewById<LinearLayout>(R.id_2.ll_seniorPwdMessageCD).visibility = View.GONE

                if(from == "consultation"){
                    if (status?.equals(ConsultationStatus.CONFIRMED.toString())!! || status?.equals(ConsultationStatus.OPEN.toString())!! || status?.equals(ConsultationStatus.NEW.toString())!!) {
                        // Inside the outer condition status is CONFIRMED, OPEN or NEW, so only the
                        // CONFIRMED test can pass here.
                        if (status?.equals(ConsultationStatus.CONFIRMED.toString())!!) {
                            makeProfileViewLinesVisible()
                        } else if(status?.equals(ConsultationStatus.COMPLETE.toString())!!){
                            makeProfileViewLinesVisible()
                        }

                        if (status?.equals(ConsultationStatus.CONFIRMED.toString())!!) { //only show the done button on confirmed statuses
                            findViewById<Button>(R.id_2.btn_done).visibility = View.VISIBLE
                        }

                        // The delay is 2000 ms on the main looper, so the send button's enabled
                        // state and colour change on the UI thread once the layout is shown. The
                        // runnable is not removed if the activity goes away first.
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({ //Enable the send text button after 2 seconds
                            findViewById<TextView>(R.id_2.tv_send).isEnabled = true
                            findViewById<TextView>(R.id_2.tv_send).setTextColor(ContextCompat.getColor(mContext, R.color.blue_normal))
                        }, 2000)
                    }

                    // The from check repeats the enclosing condition, so inside this branch only
                    // the status comparison decides. A COMPLETE status never enters the block
                    // above, so the send button is not enabled after the delay.
                    if (from == "consultation" && status == ConsultationStatus.COMPLETE.toString()){
                        findViewById<RelativeLayout>(R.id_2.rl_actionBar).visibility = View.INVISIBLE
                        findViewById<View>(R.id_2.v_actionLine).visibility = View.GONE
                        findViewById<Button>(R.id_2.btn_done).visibility = View.INVISIBLE
                        findViewById<LinearLayout>(R.id_2.ll_ping_consult).visibility = View.GONE
                        findViewById<LinearLayout>(R.id_2.ll_acceptOrDecline).visibility = View.GONE
                        findViewById<LinearLayout>(R.id_2.ll_seniorPwdMessageCD).visibility = View.GONE
                        findViewById<TextView>(R.id_2.tv_consultComplete).visibility = View.VISIBLE
                        findViewById<TextView>(R.id_2.tv_cantReply).visibility = View.VISIBLE
                        findViewById<TextView>(R.id_2.tv_cantReply).text = "This conversation has ended"
                    }

                    // The parentheses tie "consultation" only to DECLINED. A CANCELLED status
                    // matches here whatever from holds.
                    if ((from == "consultation" && status == ConsultationStatus.DECLINED.toString()) || status == ConsultationStatus.CANCELLED.toString()){
                        findViewById<RelativeLayout>(R.id_2.rl_actionBar).visibility = View.INVISIBLE
                        findViewById<View>(R.id_2.v_actionLine).visibility = View.GONE
                        findViewById<Button>(R.id_2.btn_done).visibility = View.INVISIBLE
                        findViewById<LinearLayout>(R.id_2.ll_ping_consult).visibility = View.GONE
                        findViewById<LinearLayout>(R.id_2.ll_acceptOrDecline).visibility = View.GONE
                        findViewById<LinearLayout>(R.id_2.ll_seniorPwdMessageCD).visibility = View.GONE
                        findViewById<TextView>(R.id_2.tv_consultComplete).visibility = View.VISIBLE
                        findViewById<TextView>(R.id_2.tv_cantReply).visibility = View.VISIBLE
                        findViewById<TextView>(R.id_2.tv_cantReply).text = "This conversation has been declined or cancelled"
                    }
                    }else{
                    // isStart is only read here. The reminder dialog appears only for an accepted
                    // conversation not opened from consultations.
                    if(isStart){
                        // Inflating with a null root means the layout params in the included
                        // layout's root are ignored. The dialog sizes the view instead.
                        val view = LayoutInflater.from(mContext).inflate(R.layout.include_consultation_reminder, null)

                        val dialog = AlertDialog.Builder(mContext)
                            .setView(view)
                            .show()

                        view.findViewById<TextView>(R.id_2.tv_title).text = "Start your conversation"
                        view.findViewById<JustifiedTextView>(R.id_2.tv_firstPar).text = getString(R.string.convo_paragraph_1)
                        view.findViewById<JustifiedTextView>(R.id_2.tv_firstPar).typeface = Typeface.DEFAULT
                        view.findViewById<JustifiedTextView>(R.id_2.tv_secondPar).text = getString(R.string.convo_paragraph_2)
                        view.findViewById<JustifiedTextView>(R.id_2.tv_secondPar).setTypeface(Typeface.DEFAULT, Typeface.ITALIC)

                        view.findViewById<ImageView>(R.id_2.iv_image).setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_convo_image))

                        // The confirm button only dismisses the dialog. It records nothing about
                        // the reminder having been seen.
                        view.findViewById<Button>(R.id_2.btn_confirm).setOnClickListener { dialog.dismiss() }
                    }
                }
            }else{ //mp hasn't accepted
                findViewById<RelativeLayout>(R.id_2.rl_actionBar).visibility = View.INVISIBLE
                findViewById<View>(R.id_2.v_actionLine).visibility = View.GONE
                // Same grouping as the accepted branch: CANCELLED closes the conversation from any
                // entry point, DECLINED only when opened from consultations.
                if((from == "consultation" && status == ConsultationStatus.DECLINED.toString()) || status == ConsultationStatus.CANCELLED.toString()){
                    findViewById<RelativeLayout>(R.id_2.rl_actionBar).visibility = View.INVISIBLE
                    findViewById<View>(R.id_2.v_actionLine).visibility = View.GONE
                    findViewById<Button>(R.id_2.btn_done).visibility = View.INVISIBLE
                    findViewById<LinearLayout>(R.id_2.ll_ping_consult).visibility = View.GONE
                    findViewById<LinearLayout>(R.id_2.ll_acceptOrDecline).visibility = View.GONE
                    findViewById<LinearLayout>(R.id_2.ll_seniorPwdMessageCD).visibility = View.GONE
                    findViewById<TextView>(R.id_2.tv_consultComplete).visibility = View.VISIBLE
                    findViewById<TextView>(R.id_2.tv_cantReply).visibility = View.VISIBLE
                    findViewById<TextView>(R.id_2.tv_cantReply).text = "This conversation has been declined or cancelled"
                }else {
                    // Any status other than DECLINED from consultations or CANCELLED shows the
                    // accept or decline row while acceptance is pending.
                    findViewById<LinearLayout>(R.id_2.ll_acceptOrDecline).visibility = View.VISIBLE
                }
            }

        }
    }

    // Prepares the cognitoId lookup of the other person in convo; the query is never sent
    fun getCognitoId(userId: String) {

        GetUserCognitoQuery.builder()
            .userId(userId).build()

        object : GraphQLCall.Callback<GetUserCognitoQuery.Data>() {
            override fun onResponse(response: Response<GetUserCognitoQuery.Data>) {

                response.hasErrors()
                // When data, user or cognitoId is null, toString() yields the text "null", so
                // recepientId is always assigned a non-null string.
                recepientId = response.data()?.getUser()?.cognitoId().toString()

            }

            override fun onFailure(e: ApolloException) {
                // Rethrowing from the callback propagates the ApolloException to whichever thread
                // invokes the callback.
                throw e
            }
        }

    }

    override fun onPause() {
        super.onPause()
        // The flag is cleared whenever the activity leaves the foreground, not only when it is
        // finished.
        AIDE.prefs?.convoPresented = false
    }

    /**
     * Every call to isDestroyed also resets convoPresented and sets requestId to "0", so a simple
     * state query has these side effects.
     */
    override fun isDestroyed(): Boolean {
        AIDE.prefs?.convoPresented = false
        AIDE.prefs?.requestId = "0"
        return super.isDestroyed()
    }

    override fun onResume() {
        super.onResume()
        // The listener is registered again on each resume, so connectivity callbacks go to the
        // visible instance.
        ConnectivityReceiver.setConnectivityReceiverListener(this)
    }

    fun checkInternetConnection(){ //checks internet connectivity
        // schedule is called only when timer is non-null. With a 0 ms delay and a 6000 ms period,
        // the task runs immediately and then every 6 seconds on the timer thread.
        timer?.schedule(object : TimerTask() {
            override fun run() {
            }
        }, 0, 6000)
    }

    // permissions check for record, read and write
    private fun checkAndRequestPermissions(): Boolean {
        // Despite its name, camera holds the READ_EXTERNAL_STORAGE grant state. No camera
        // permission is checked.
        val camera= ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val writeStorage= ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val recordAudio= ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)


        val listPermissionsNeeded = ArrayList<String>()

        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        if (writeStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (recordAudio != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.RECORD_AUDIO)
        }

        // Only the missing permissions are requested, in one batch under
        // REQUEST_ID_MULTIPLE_PERMISSIONS. The result arrives asynchronously, so false here means
        // the request is pending, not denied.
        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }

        // Returns true only when all three permissions are already granted.
        return true
    }

    /**
     * The same listener handles both buttons. It must tell them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    private fun showDialogOK(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            .setNegativeButton("Cancel", okListener)
            .create()
            .show()
    }

}
