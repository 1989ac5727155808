/*
 * Lets a medical professional pick a new date and time slot for a video consultation and then
 * either returns that slot to the calling screen or posts the reschedule to the server. On start
 * it reads status, request id and user id from the launching intent, fetches the professional's
 * availability, and fills a date spinner with one entry per future day. Choosing a date splits
 * that day's slots into AM and PM lists with their own adapters, and onTimeSelected keeps at most
 * one slot selected across both. For an OPEN request, a confirmed submit runs a chain of calls in
 * order: request update, timeslot update, chat notification, and finally finish.
 */
package com.renronia.app.aideprofessionals.features.consultation.video_chat

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.consultation.Notification
import com.renronia.app.aideprofessionals.data.request_bodies.MpId
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestReschedule
import com.renronia.app.aideprofessionals.data.request_bodies.videocall_availability.MPAvailability
import com.renronia.app.aideprofessionals.data.request_bodies.videocall_availability.TimeSlotUpdate
import com.renronia.app.aideprofessionals.data.request_bodies.videocall_availability.UpdateTimeslot
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus
import com.renronia.app.aideprofessionals.features.consultation.VideoConsultRequestActivity
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_video_consult_resched.*

import java.util.Calendar
import java.util.Date

class VideoConsultReschedActivity : AppCompatActivity(), TimeSlotAdapterV2.TimeSlotSelectedListener {
    //Retrofit API
    private val apiPro: AideProApi = AideRxService.proApi!!
    /**
     * Three API clients are used: apiPatient for reading availability and marking a slot as taken,
     * apiPro for the reschedule itself, and apiUtil for the chat notification sent to the patient.
     */
    private val apiPatient: AideProApi = AideRxService.proPatientApi!!
    private val apiUtil: AideProApi = AideRxService.utilApi!!

    // RxJava disposable.
    private val cd: CompositeDisposable = CompositeDisposable()
    private lateinit var toolbar: Toolbar
    private lateinit var customDropDownAdapter: TimeSlotAdapter
    /**
     * Holds every slot whose start is now or later, as returned by getMpAvailability; it is
     * appended to and never cleared, so it relies on getMpAvailability running once per screen.
     */
    private var availabilityList: ArrayList<MPAvailability> = arrayListOf()
    /**
     * Rebuilt by setTimes on every date choice; a slot goes here when its start hour is 0 to 11
     * and into processedListPM otherwise.
     */
    private var processedListAM: ArrayList<MPAvailability> = arrayListOf()
    private var processedListPM: ArrayList<MPAvailability> = arrayListOf()

    //Populate data
    lateinit var amTimeslotAdapter: TimeSlotAdapterV2
    lateinit var pmTimeslotAdapter: TimeSlotAdapterV2

    /**
     * status, requestId and userId come from the intent extras and stay null when the extra is
     * absent; the submit and notification paths unwrap them with !!, so the launcher must supply
     * them for the OPEN path.
     */
    private var status: String ?= null
    private var requestId: String ?= null
    private var userId: String ?= null

    //Chosen Timeslot
    var chosenTimeslot: MPAvailability ?= null

    //Process Dialog
    private var dialogbar: AlertDialog ?= null

    /**
     * Assigned to the activity itself at the start of onCreate, before the dialog builder and the
     * click listeners use it.
     */
    lateinit var mContext : Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_consult_resched)

        mContext = this

        //Dialog
        val builderLoading: AlertDialog.Builder = AlertDialog.Builder(mContext)
        // Not cancelable, so the wait dialog can only be closed by the success or error handlers
        // of updateRequestReschedule.
        builderLoading.setCancelable(false)
        builderLoading.setView(R.layout.dialog_please_wait)
        dialogbar = builderLoading.create()

        //Get Data
        if (intent != null) {
            val extras: Bundle? = intent!!.extras
            if (extras != null) {
                status = extras.getString("status")
                requestId = extras.getString("request_id")
                userId = extras.getString("user_id")
            }
        }
        // Order matters: the spinner listener and submit handler are wired first, setData installs
        // an initial adapter, and getMpAvailability later replaces it with the date list when the
        // response arrives on the main thread.
        initializeView()
        setData()
        getMpAvailability()
    }

    override fun onDestroy() {
        // Dismisses the wait dialog so it is not left showing on a window that is being destroyed.
        dialogbar?.dismiss()
        super.onDestroy()
    }

    private fun initializeView() {
        //Toolbar
        toolbar = findViewById(R.id.app_bar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        val ab: ActionBar? = supportActionBar
        ab?.let {
            ab.setDisplayHomeAsUpEnabled(true)
        }
        ab?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.title = "Request Reschedule"

        //Spinner
        val sp: Spinner = findViewById<Spinner>(R.id.sp_timeslotR)
        // Setting a new adapter fires onItemSelected for position 0, which is the "Select Date"
        // placeholder, so the time slot panel and submit button start hidden.
        sp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
                cv_timeSlots.visibility = View.GONE
                tv_chooseDateLbl.visibility = View.GONE
                submitResched.visibility = View.GONE
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                cv_timeSlots.visibility = View.VISIBLE
                if (sp_timeslotR.selectedItem.toString() == "Select Date" || sp_timeslotR.selectedItem.toString() == ""){
                    tv_chooseDateLbl.visibility = View.GONE
                    cv_timeSlots.visibility = View.GONE
                    submitResched.visibility = View.GONE
                }
                else{
                    tv_chooseDateLbl.visibility = View.VISIBLE
                    cv_timeSlots.visibility = View.VISIBLE
                    submitResched.visibility = View.VISIBLE
                    // Turns the display string back into a Date and reformats it as a server date,
                    // which setTimes then looks for as a substring of each slot's start and end
                    // strings; the spinner entries were built from slot start times in this same
                    // display format, so the round trip gives back that slot's day.
                    val date: Date = DateFormatter.vcRescheduleDisplayFormat.parse(sp_timeslotR.selectedItem.toString())
                    setTimes(DateFormatter.serverDateFormat.format(date))
                    Log.e("reschedVC", "date "+DateFormatter.serverDateFormat.format(date))
                }
            }
        }

        submitResched.setOnClickListener {
            // The time slot rows exist once a date is chosen.
            if (!::amTimeslotAdapter.isInitialized) {
                Toast.makeText(mContext, "Please select a time slot to proceed.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val intent = Intent(mContext, VideoConsultRequestActivity::class.java)
            val b = Bundle()
            b.putString("status", status)

            //Confirmation
            val builderConfirmation: AlertDialog.Builder = AlertDialog.Builder(mContext, R.style.AlertDialogStyle)
                .setTitle("Reschedule Request")
                .setMessage(HtmlCompat.fromHtml(resources.getString(R.string.vc_reschedule_message), HtmlCompat.FROM_HTML_MODE_COMPACT))

            // Exactly one list must hold a selection: an index of -1 means nothing is chosen in
            // that list. If both lists had a selection, no branch would match, but onTimeSelected
            // clears the other list whenever one is picked.
            if(amTimeslotAdapter.returnSelectedItemIndex() > -1 && pmTimeslotAdapter.returnSelectedItemIndex() == -1){
                chosenTimeslot = amTimeslotAdapter.returnSelectedItem() //Used for API Calls
                b.putParcelable("resched", amTimeslotAdapter.returnSelectedItem())

                //Actual booking process
                if(status?.equals(ConsultationStatus.NEW.toString())!!){
                    intent.putExtras(b)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                else if(status?.equals(ConsultationStatus.OPEN.toString())!!){ //Post the reschedule
                    //Confirmation prompt
                    lateinit var dialog: AlertDialog
                    // One listener serves both buttons. dialog is lateinit because the listener
                    // refers to it before it exists; it is assigned at create() before the dialog
                    // is shown, so any click sees it set.
                    val dialogClickListener = DialogInterface.OnClickListener { _, which ->
                        when (which) {
                            // The slot's end is passed as reSchedTo and its start as reSchedFrom,
                            // matching the parameter order of updateRequestReschedule.
                            DialogInterface.BUTTON_POSITIVE -> {
                                //API Calls
                                updateRequestReschedule(
                                    RequestStates.OPEN.toString(),
                                    requestId!!,
                                    chosenTimeslot!!.date_available_end!!,
                                    chosenTimeslot!!.date_available_start!!
                                )
                            }
                            DialogInterface.BUTTON_NEGATIVE -> {
                                dialog.dismiss()
                            }
                        }
                    }

                    //Build dialog
                    builderConfirmation.setPositiveButton("Yes", dialogClickListener)
                    builderConfirmation.setNegativeButton("No", dialogClickListener)
                    dialog = builderConfirmation.create()
                    dialog.show()
                }
            }
            else if(pmTimeslotAdapter.returnSelectedItemIndex() > -1 && amTimeslotAdapter.returnSelectedItemIndex() == -1){
                chosenTimeslot = pmTimeslotAdapter.returnSelectedItem() //Used for API Calls
                b.putParcelable("resched", pmTimeslotAdapter.returnSelectedItem())

                //Actual booking process
                if(status?.equals(ConsultationStatus.NEW.toString())!!){
                    intent.putExtras(b)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                else if(status?.equals(ConsultationStatus.OPEN.toString())!!){ //Post the reschedule
                    //Confirmation prompt
                    lateinit var dialog: AlertDialog
                    val dialogClickListener = DialogInterface.OnClickListener { _, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> {
                                //API Calls
                                updateRequestReschedule(
                                    RequestStates.OPEN.toString(),
                                    requestId!!,
                                    chosenTimeslot!!.date_available_end!!,
                                    chosenTimeslot!!.date_available_start!!
                                )
                            }
                            DialogInterface.BUTTON_NEGATIVE -> {
                                dialog.dismiss()
                            }
                        }
                    }

                    //Build dialog
                    builderConfirmation.setPositiveButton("Yes", dialogClickListener)
                    builderConfirmation.setNegativeButton("No", dialogClickListener)
                    dialog = builderConfirmation.create()
                    dialog.show()
                }
            }
            else if(pmTimeslotAdapter.returnSelectedItemIndex() == -1 && amTimeslotAdapter.returnSelectedItemIndex() == -1){
                Toast.makeText(mContext, "Please select a time slot to proceed.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setData() {
        //Spinner
        customDropDownAdapter = TimeSlotAdapter(this, availabilityList)
        sp_timeslotR.adapter = customDropDownAdapter

    }
    fun getMpAvailability() {
        // gathers the MP availability
        cd.add(apiPatient.getMpAvailability(MpId(AIDE.prefs!!.mpId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Log.e("getMpAvailability","success")
                    Log.e("getMpAvailability","data = ${Gson().toJson(it.payload)}")
                    // Each slot is parsed from its start string and kept only if it has not
                    // started yet. Dates are deduplicated by their display string. For example,
                    // three future slots on two days give the list "Select Date", day one, day
                    // two.
                    val mpAvailabilityPayload: List<MPAvailability> = it.payload!!.mp_availability!!
                    val dates: ArrayList<String> = arrayListOf()
                    for (mpAvailability in mpAvailabilityPayload) {
                            val date = DateFormatter.serverDateTimeFormat.parse(mpAvailability.date_available_start!!)
                            if(date.time >= Date().time){
                                availabilityList.add(mpAvailability)
                                val datesParsed = DateFormatter.vcRescheduleDisplayFormat.format(date)
                                if(!dates.contains(datesParsed)) dates.add(datesParsed)
                            }
                    }
                    // The placeholder goes at index 0, the position the spinner shows first, and
                    // the spinner listener checks for it to keep the slot panel hidden.
                    dates.add(0,"Select Date")

                    val arrayAdapter = ArrayAdapter(
                            this,
                            android.R.layout.simple_spinner_dropdown_item,
                            dates
                    )
                    sp_timeslotR.adapter = arrayAdapter
                },
                {
                    Log.e("getMpAvailability","failed")
                    Log.e("getMpAvailability",it.toString())
                }
            ))

    }

    //Update the current mark of is_taken.
    fun updateTimeslot() {
        // Marks the chosen slot locally before the request. It is the same object held in
        // availabilityList and put into the "resched" result, so both carry is_taken = 1 even if
        // the server call fails.
        chosenTimeslot!!.is_taken = 1
        val gson = Gson()

        //Request Body
        val data: UpdateTimeslot = UpdateTimeslot(AIDE.prefs!!.mpId, arrayListOf(TimeSlotUpdate(chosenTimeslot!!.is_taken, chosenTimeslot!!.id)))
        Log.e("updateTimeslot","data " +gson.toJson(data))

        cd.add(apiPatient.updateTimeslot(
            UpdateTimeslot(
                AIDE.prefs!!.mpId,
                arrayListOf(
                    TimeSlotUpdate(chosenTimeslot!!.is_taken, chosenTimeslot!!.id)
                )
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Log.e("updateTimeslot","shinitaiiii success")
                    Log.e("updateTimeslot","data = ${Gson().toJson(it.payload)}")

                    // The notification goes out once the timeslot update has completed. Its
                    // success handler is the only place that closes this screen on the OPEN path.
                    notifyRescheduled()
                },
                {
                    Log.e("updateTimeslot","failed")
                    Log.e("updateTimeslot",it.toString())
                    // On failure the request itself has already been updated, so the user is told
                    // only the slot flag failed, and the notification is still sent so the flow
                    // can close.
                    Toast.makeText(mContext, "Request updated, but the time slot could not be marked as taken.", Toast.LENGTH_SHORT).show()
                    notifyRescheduled()
                }
            ))
    }

    /**
     * Keeps one selection across the two rows. For example, with PM index 2 selected, picking an
     * AM slot sets PM to -1 and redraws its item 2 so the highlight disappears. The name is
     * matched ignoring case.
     */
    override fun onTimeSelected(time: String) {
        if(time.equals("am", true)){
            if(pmTimeslotAdapter.returnSelectedItemIndex() > -1 ){
                val index = pmTimeslotAdapter.returnSelectedItemIndex()
                pmTimeslotAdapter.setSelectedIndex(-1)
                pmTimeslotAdapter.notifyItemChanged(index)
            }
        }
        if(time.equals("pm", true)){
            if(amTimeslotAdapter.returnSelectedItemIndex() > -1 ){
                val index = amTimeslotAdapter.returnSelectedItemIndex()
                amTimeslotAdapter.setSelectedIndex(-1)
                amTimeslotAdapter.notifyItemChanged(index)
            }
        }
    }

    private fun setTimes(date: String){
        // Both lists are cleared and refilled for the new date, and fresh adapters are built
        // below, so any earlier slot selection is dropped when the date changes.
        processedListAM.clear()
        processedListPM.clear()

        for (timeslot in availabilityList) {
            if(date.contains(date) && timeslot.date_available_start!!.contains(date) && timeslot.date_available_end!!.contains(date)){
                //Date Past
                val d: Date = DateFormatter.serverDateTimeFormat.parse(timeslot.date_available_end)
                // A slot on the chosen day that has already ended is flagged as taken on the
                // shared object, so it stays flagged for later date choices too.
                if(d.time < Date().time ) timeslot.is_taken = 1 // refers to is_taken in object
            }

            // Skips slots whose start or end string does not contain the chosen server date,
            // leaving only that day's slots for the AM/PM split.
            if(!(date.contains(date) && timeslot.date_available_start!!.contains(date) && timeslot.date_available_end!!.contains(date))) continue

            //Find AM & PM index
            val calendar: Calendar = Calendar.getInstance()
            val d: Date = DateFormatter.serverDateTimeFormat.parse(timeslot.date_available_start)
            calendar.time = d
            // HOUR_OF_DAY is 0 to 23. A slot starting at 11:59 gives 11 and goes to AM, and one
            // starting at 12:00 gives 12 and goes to PM.
            val hour = calendar.get(Calendar.HOUR_OF_DAY)

            if(hour in 0..11) processedListAM.add(timeslot) //AM
            else processedListPM.add(timeslot) //PM
        }

        amTimeslotAdapter = TimeSlotAdapterV2(this, processedListAM, "AM",this)
        pmTimeslotAdapter = TimeSlotAdapterV2(this, processedListPM, "PM",this)

        // When the chosen day has no slots at all, the slot rows are replaced by the no-time-slot
        // layout.
        if(processedListAM.size == 0 && processedListPM.size == 0){
            rl_timeSlotsR.visibility = View.GONE
            ll_noTimeSlotR.visibility = View.VISIBLE
        }

        // Each RecyclerView gets its own horizontal layout manager, since one manager cannot be
        // attached to two views.
        val linearLayoutManager1 = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        val linearLayoutManager2 = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)

        rv_amtime.layoutManager = linearLayoutManager1
        rv_pmtime.layoutManager = linearLayoutManager2

        rv_amtime.adapter = amTimeslotAdapter
        rv_pmtime.adapter = pmTimeslotAdapter
    }

    fun updateRequestReschedule(status: String, id: String, reSchedTo: String, reSchedFrom: String) {
        // The wait dialog stays up until either handler runs. On failure the screen stays open
        // with the same selection, so the user can submit again.
        dialogbar!!.show()

        // RxJava process, sends the rescheduled times of the request.
        cd.add(apiPro.updateRequestReschedule(UpdateRequestReschedule(id, status, reSchedTo, reSchedFrom))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Log.e("updateDecline","success")
                    dialogbar!!.dismiss()
                    ////Get results
                    if(status == ConsultationStatus.OPEN.toString()){
                        Toast.makeText(mContext, "Request updated.", Toast.LENGTH_SHORT).show()
                        // Starts the timeslot update, whose handlers lead to the notification and
                        // then to finish(); nothing here closes the screen.
                        updateTimeslot()

                        val intent = Intent(mContext, VideoConsultRequestActivity::class.java)
                        val b = Bundle()
                        b.putString("status", status)
                        b.putParcelable("resched", chosenTimeslot)
                        intent.putExtras(b)
                        // setResult runs right away, before the timeslot and notification
                        // responses arrive, so the result with the chosen slot is already set when
                        // postChatNotif finally calls finish().
                        setResult(RESULT_OK, intent)
                    }
                },
                {
                    Log.e("updateDecline","failed" + it.message )
                    dialogbar!!.dismiss()
                    Toast.makeText(mContext, "Failed to update request. Please ensure you are connected with stable internet.", Toast.LENGTH_SHORT).show()
                }
            ))
    }

    /** Tells the patient that the consultation was moved, whether or not the slot update succeeded. */
    private fun notifyRescheduled() {
        // Addressed to "AIDE" with empty conversation id and type; the user and request ids
        // identify which patient and request the message is about.
        postChatNotif("AIDE",
                "AIDE Video Consultation",
                "The Medical Professional has re-scheduled your Video Consultation Request.",
                userId!!,
                requestId!!,
                "",
            ""
        )
    }

    /**
     * Builds the Notification twice with the same arguments, once for the log and once as the
     * request body.
     */
    fun postChatNotif(to:String, title:String, message: String, userId: String, requestId: String, convoId: String, type: String) {
        //Post chat notfication
        Log.e("chatnotif", Gson().toJson(
            Notification(
                to,
                title,
                message,
                userId,
                requestId,
                convoId,
                type
            )
        ).toString())

        cd.add(apiUtil.postChatNotifs(
            Notification(
                to,
                title,
                message,
                userId,
                requestId,
                convoId,
                type
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Log.e("chatnotif","success")
                    Log.e("chatnotif",it.toString())
                   // The reschedule flow ends here, after the request update, the timeslot update
                   // attempt and this notification have run in sequence.
                   finish()
                },
                {
                    // A failed notification is only logged and finish() is not called, so the
                    // screen stays open after the request and slot updates have already been made.
                    Log.e("chatnotif","failed")
                    Log.e("chatnotif",it.toString())
                }
            ))
    }


}
