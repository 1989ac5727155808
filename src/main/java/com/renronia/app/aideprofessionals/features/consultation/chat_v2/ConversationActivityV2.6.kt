package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.renronia.app.aideprofessionals.GetSingleConvoQuery
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.request_bodies.RequestId
import com.renronia.app.aideprofessionals.data.response_bodies.GetSingleRequest
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.formatter.StringArrayFormatter
import com.renronia.app.aideprofessionals.helper.internet_connectivity.ConnectivityReceiver
import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import kotlinx.android.synthetic.main.activity_conversation_v2.*

// This file is one part of the ConversationActivityV2 class. It shows the permission
// handling, the activity lifecycle and the code that loads and displays the patient
// profile. The members below are declared in other parts and are used here:
//   val REQUEST_ID_MULTIPLE_PERMISSIONS: Int (companion object)
//   fun prepareConditionViews()
//   private fun leaveAndReleaseChannel()
class ConversationActivityV2 : AppCompatActivity(),
    ConnectivityReceiver.ConnectivityReceiverListener {

    lateinit var mContext: Context
    var dialogbar: AlertDialog? = null
    private val PERMISSION_REQUEST_AUDIO = 0
    private var mPlayer: MediaPlayer? = null

    var isImageOpen = false

    private var convo_id = ""

    var status: String? = null

    private var from: String? = null

    var requestId: String? = null
    private lateinit var request: Request
    lateinit var ra: ConversationAdapterV2
    val cd = CompositeDisposable()
    val apiPro = AideProApi.create()

    private var timer: Timer? = null

    // Asks for the audio recording permission, answered with ID PERMISSION_REQUEST_AUDIO
    private fun requestAudioPermissions() {
        // When the permission is missing, it is requested either way. The toast is only an extra
        // hint, shown when the platform says a rationale is due.
        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.RECORD_AUDIO
            )
            != PackageManager.PERMISSION_GRANTED) {
            // The permission is NOT already granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {

                Toast.makeText(this, "Please grant permissions to record audio", Toast.LENGTH_LONG).show()
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQUEST_AUDIO)

            }

            else  {
                // Permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO),
                    PERMISSION_REQUEST_AUDIO)
            }
        } else  //You already have the permission, just go ahead.
        {
            // This branch always repeats a check that already passed, so it only shows the granted
            // toast. mContext must be initialised before this runs.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO
                )
                == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, "Access to audio recording granted", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun notifyitemChange(position: Int) {
        ra.notifyItemChanged(position)
    }

    // The player is stopped and released, and the channel is left, before super.onDestroy() runs.
    override fun onDestroy() {
        if (mPlayer != null) {
            mPlayer!!.stop()
            mPlayer!!.release()
        }
        leaveAndReleaseChannel()
        super.onDestroy()
    }

    // Back only works while no image is open, so back presses are ignored while isImageOpen is
    // true. The timer is cancelled before the activity finishes.
    override fun onBackPressed() {
        if (!isImageOpen) {
            timer?.cancel()
            timer = null
            val returnIntent = Intent()
            // Returns the convo_id to the caller as the result. This is an empty string unless it
            // was set elsewhere.
            returnIntent.putExtra("convo_id", convo_id)
            setResult(Activity.RESULT_OK, returnIntent)
            super.onBackPressed()
            finish()
        }
    }


    // The query and callback are built here but never enqueued in this method, so calling it makes
    // no request.
    fun getSingleConvo(convoId: String) {
        Log.e("notifs", convoId)
        val query = GetSingleConvoQuery.builder().id(convoId).build()

        val graphqlCallback = object : ApolloCall.Callback<GetSingleConvoQuery.Data>() {
            override fun onResponse(response: Response<GetSingleConvoQuery.Data>) {
            }

            override fun onFailure(e: ApolloException) {
                Log.e("notifs", e.message.toString())
            }
        }

    }


    @SuppressLint("SetTextI18n")
    private fun profileViews() {


        // Runs the request fetch on the io scheduler and the result on the main thread, because
        // the callback writes to views. The disposable is held in cd. requestId must be set before
        // this runs, or the !! throws at once.
        cd.add(apiPro.getSingleRequest(RequestId(requestId!!))

            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<GetSingleRequest> { response ->
               Log.e("profileViews", "success")
                // Stores the payload in the lateinit request. Reading request before the first
                // success throws UninitializedPropertyAccessException.
                request = response.payload

                tv_name!!.text = "${request.profile?.first_name} ${request.profile?.last_name}"

                tv_gender!!.text = request.profile?.gender

                // birthdate must be non-null. A null throws inside the success consumer, so the
                // views below it, including dialogbar, are left untouched.
                tv_age!!.text = "${DateFormatter.getAgeInt(request.profile?.birthdate!!).toInt()} years old"

                Log.e("profileViews", "data ${Gson().toJson(request)}")

                // equals on a nullable String returns false when from is null, so a null from
                // takes the non-consultation branch.
                if (from.equals("consultation")) {


                    if (!request.chat?.reason.isNullOrEmpty()) {
                        tv_reason!!.text = StringArrayFormatter(request.chat?.reason!!).getDisplayForText()
                    }

                    if (request.note_to_mp.isNullOrEmpty()) {
                        tv_notes!!.text = "N/A"
                    }
                    else {
                        tv_notes!!.text = "N/A"
                    }



                    var notsbuilder = ""

                    // For a VIDEO_CONSULT with height 170 and weight 65, the notes read "\nHeight:
                    // 170 cm\n\nWeight: 65 kg\n". The pregnancy line and the medical certificate
                    // line are appended after that, with no newline between them.
                    if (request.type.equals("VIDEO_CONSULT")) {

                        if(!request.video?.height.isNullOrEmpty()) {
                            notsbuilder += "\nHeight: ${request.video?.height} cm\n"
                        }

                        if(!request.video?.weight.isNullOrEmpty()) {
                            notsbuilder += "\nWeight: ${request.video?.weight} kg\n"
                        }

                        if(request.video?.is_pregnant == true) {
                            notsbuilder += "\nPatient is pregnant."
                        }

                        if(!request.video?.request_medcert.isNullOrEmpty()) {
                            if (request.video!!.request_medcert.equals("Yes", true))
                                notsbuilder += "Requesting for a medical certificate"
                        }
                    }

                    else
                    {
                        // An empty or missing request_consult is treated like any value other than
                        // "someone": the text follows gender. A gender other than "Male" or
                        // "Female" adds no line.
                        if(!request.chat?.request_consult.isNullOrEmpty()) {

                            if (request.chat!!.request_consult.equals("someone", true))
                                notsbuilder += "This patient is consulting for someone else\n"
                            else
                            {
                                if (request.profile?.gender.equals("Male")) {
                                    notsbuilder += "This patient is consulting for himself\n"
                                }
                                else if (request.profile?.gender.equals("Female")) {
                                    notsbuilder += "This patient is consulting for herself\n"
                                }
                            }
                        }
                        else
                        {
                            if (request.profile?.gender.equals("Male")) {
                                notsbuilder += "This patient is consulting for himself\n"
                            }
                            else if (request.profile?.gender.equals("Female")) {
                                notsbuilder += "This patient is consulting for herself\n"
                            }
                        }

                        if(!request.chat?.request_medcert.isNullOrEmpty()) {
                            if (request.chat!!.request_medcert.equals("Yes", true))
                                notsbuilder += "Requesting for a medical certificate"
                        }
                    }

                    // The trim check keeps the "N/A" already set when no note lines were added. A
                    // string of only newlines counts as empty.
                    if (notsbuilder.trim().isNotEmpty()) {
                        tv_notes!!.text = notsbuilder
                    }



                    // The reason panel starts expanded for new and open consultations
                    if (request.status!! != ConsultationStatus.NEW.toString()) {
                        if (request.status!! == ConsultationStatus.OPEN.toString()) {
                            el_reason.expand()
                        }
                    }
                    else
                    {
                        el_reason.expand()
                    }


                    // status has to be stored before prepareConditionViews() runs, since that
                    // member reads the activity's status field.
                    status = request.status
                    prepareConditionViews()

                }
                else
                {
                    v_line!!.visibility = View.VISIBLE
                    iv_shortLine!!.visibility = View.VISIBLE
                    el_reason!!.collapse()
                    cv_patientProfile!!.cardElevation = 0f

                }

                // The dialog is only dismissed when the activity is not finishing. It is also only
                // dismissed on success: the error consumer just logs, so on failure dialogbar
                // stays shown.
                if (!isFinishing) {
                    dialogbar!!.dismiss()
                }



            }, Consumer<Throwable> { throwable ->
                Log.e("profileViews", "error ${throwable.message}")
            })

        )


}

}
