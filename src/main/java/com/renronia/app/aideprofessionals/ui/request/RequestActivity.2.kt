package com.renronia.app.aideprofessionals.ui.request

import android.content.Context
import android.location.LocationListener
import android.view.View
import android.widget.Toast
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.models.Address
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.patient_profile.PatientProfile
import com.renronia.app.aideprofessionals.helper.GlideApp
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.formatter.NameFormatter
import com.renronia.app.aideprofessionals.helper.image.PatientProfileAvatarLoader
import com.renronia.app.aideprofessionals.helper.internet_connectivity.BaseActivity
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_request.*
import kotlin.text.equals

class RequestActivity : BaseActivity(), LocationListener {
    private val apiCommon: AideProApi = AideProApi.create()

    private val cd: CompositeDisposable = CompositeDisposable()

    private var profile: PatientProfile? = null
    private var convoId: String? = null

    lateinit var mContext: Context
    var request: Request? = null
    var isPatientSeniorPwd: Boolean = false

    private fun displayCommons() {
        val patientProfile = profile
        if (patientProfile != null) {
            // Bulk vaccination requests cover several patients, so no single profile is shown
            if (request?.type == Constants.REQ_TYPE_VAX_B) {
                rv_newBadge.visibility = View.VISIBLE

                GlideApp.with(mContext)
                    .load(R.drawable.ic_multiple_vaccine)
                    .into(iv_avatar)

                tv_patientName.text = "Multiple Patients"
                tv_patientGenderAge.visibility = View.GONE
                tv_patientList.visibility = View.VISIBLE
            } else {
                PatientProfileAvatarLoader.load(
                    cd,
                    apiCommon,
                    mContext,
                    patientProfile.avatar_id,
                    iv_avatar
                )

                tv_patientName.text = NameFormatter(
                    patientProfile.first_name, patientProfile.last_name
                ).displayForList

                val patientBirthdate = DateFormatter.serverDateFormat
                    .parse(patientProfile.birthdate)

                // Shows the birth date, the gender's first character and the age, for example "Jan
                // 01 1990 | F, 34" depending on the formatters. This assumes gender is non-empty
                // and birthdate parses with the server date format.
                tv_patientGenderAge.text =
                    "${DateFormatter.birthDateFormat.format(patientBirthdate)} | " +
                            "${patientProfile.gender[0]}, ${DateFormatter.getAge(patientProfile.birthdate)}"

                tv_viewProfileLabel.visibility = View.VISIBLE

                if (request?.type == Constants.REQ_TYPE_COVID_TEST) {
                    // Covid test requests take the senior or PWD id from the request itself; all
                    // other types take it from the patient profile. Two or more entries mark the
                    // patient as senior or PWD, and the flag is only ever set to true here, never
                    // cleared.
                    if (request!!.senior_pwd_id != null && request!!.senior_pwd_id!!.size >= 2)
                        isPatientSeniorPwd = true
                } else {
                    if (patientProfile.senior_pwd_id != null && patientProfile.senior_pwd_id!!.size >= 2)
                        isPatientSeniorPwd = true
                }
            }
        } else {
            // With no profile, the request fields below are still filled in.
            tv_patientName.text = "Unknown Patient"
        }

        request?.let {
            convoId = it.conversation_id
            // An empty conversation id counts as no conversation, so unread messages are fetched
            // only for a non-empty id and only when the network check passes; offline, the user
            // gets a toast instead.
            if (convoId != null && !convoId.equals("")) {
                if (verifyAvailableNetwork(this)) {
                    getConversationUnreadMsgs(convoId!!)
                } else {
                    Toast.makeText(
                        mContext,
                        "No internet connection, please try again later.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            val address: Address? = it.address
            address?.let { a ->
                tv_address.text =
                    when {
                        // Every status outside the confirmed, en-route, arrived and rescheduling
                        // family lands here, whatever the request type. For diagnostic requests
                        // that are only a special request, just the city and province are shown;
                        // other diagnostic and covid test requests show unit and street, and every
                        // remaining type shows city and province.
                        !(request?.status).equals(RequestStates.CONFIRMED.toString())
                                && !(request?.status).equals(RequestStates.ON_THE_WAY.toString())
                                && !(request?.status).equals(RequestStates.AIDE_ARRIVED.toString())
                                && !(request?.status).equals(RequestStates.RESCHEDULED.toString())
                                && !(request?.status).equals(RequestStates.FOR_RESCHEDULING_PENDING.toString())
                                && !(request?.status).equals(RequestStates.FOR_RESCHEDULING.toString())
                                && !(request?.status).equals(RequestStates.RESCHEDULE_REJECTED_PENDING.toString())
                                && !(request?.status).equals(RequestStates.RESCHEDULE_REJECTED.toString()) -> {
                            val forSpecialRequest =
                                if (request!!.type == Constants.REQ_TYPE_DIAGNOSTIC) {
                                    // A diagnostic request counts as a special request only when
                                    // the individual test list holds exactly one entry, that entry
                                    // is the special request constant, and lab packages are null
                                    // or empty. This branch assumes diagnostic is non-null for
                                    // diagnostic requests and throws otherwise.
                                    !request!!.diagnostic!!.individual_test.isNullOrEmpty()
                                            && (request!!.diagnostic!!.lab_packages?.isEmpty() != false && request!!.diagnostic!!.individual_test!!.contains(
                                        Constants.SPECIAL_REQUEST
                                    ) && request!!.diagnostic!!.individual_test?.size == 1)
                                } else
                                    false

                            if (request?.type.equals(Constants.REQ_TYPE_DIAGNOSTIC)
                                || request?.type.equals(Constants.REQ_TYPE_DIAGNOSTIC_M)
                                || request?.type.equals(Constants.REQ_TYPE_COVID_TEST)
                            ) {
                                if (forSpecialRequest)
                                    "${a.city} ${a.province}"
                                else if (request?.type.equals(Constants.REQ_TYPE_COVID_TEST))
                                    "${a.unit} ${a.street}"
                                else
                                    "${a.unit} ${a.street}"
                            } else {
                                "${a.city} ${a.province}"
                            }
                        }

                        // Reached only for the confirmed, en-route, arrived and rescheduling
                        // statuses. These request types hide the conversation card but still set
                        // its label, and they show unit and street.
                        request?.type.equals(Constants.REQ_TYPE_VAX_A)
                                || request?.type.equals(Constants.REQ_TYPE_VAX_P)
                                || request?.type.equals(Constants.REQ_TYPE_VAX_B)
                                || request?.type.equals(Constants.REQ_TYPE_DOCTOR_VISIT)
                                || request?.type.equals(Constants.REQ_TYPE_COVID_TEST) -> {
                            cv_conversation.visibility = View.GONE

                            if (convoId != null)
                                tv_conversation.text = if (!convoId.equals(""))
                                    "View conversation"
                                else
                                    "Start a conversation"
                            else
                                tv_conversation.text = "Start a conversation"

                            "${a.unit} ${a.street}"
                        }

                        else -> {
                            // All other types in those statuses show the conversation card. The
                            // label reads "View conversation" only for a non-empty id.
                            cv_conversation.visibility = View.VISIBLE

                            if (convoId != null)
                                tv_conversation.text = if (!convoId.equals(""))
                                    "View conversation"
                                else
                                    "Start a conversation"
                            else
                                tv_conversation.text = "Start a conversation"

                            "${a.unit} ${a.street}"
                        }
                    }
            }

            // Both schedule bounds must parse with the server date-time format. The same text
            // fills the patient and nurse schedule views, for example "Mon, 9:00 am - 10:00 am".
            val schFrom = DateFormatter.serverDateTimeFormat.parse(request?.schedule_from)
            val schTo = DateFormatter.serverDateTimeFormat.parse(request?.schedule_to)

            val schedule =
                "${DateFormatter.requestDateFormat.format(schFrom)}, " +
                        "${DateFormatter.requestTimeFormat.format(schFrom).toLowerCase()}" +
                        " - ${DateFormatter.requestTimeFormat.format(schTo).toLowerCase()}"
            tv_schedule.text = schedule
            tv_nurseSchedule.text = schedule

            // The notes block is shown only for a non-empty note and is never hidden here, so it
            // relies on starting hidden in the layout.
            if (!(request?.note_to_mp == null || request?.note_to_mp.toString().isEmpty())) {
                tv_notesToMp.text = request?.note_to_mp
                ll_notesToMp.visibility = View.VISIBLE
            }
        }
    }

}
