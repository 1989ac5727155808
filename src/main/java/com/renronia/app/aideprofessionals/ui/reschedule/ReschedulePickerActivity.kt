/*
 * Lets the user pick a day on a calendar and a start and end time on two time pickers, whose
 * minute spinners move in 15-minute steps. The pickers and the calendar feed listeners that keep
 * the hour and minute ints, and the serverDate, serverTimeFrom and serverTimeTo strings, current.
 * On submit, a confirmation dialog leads into checks on how far ahead the start is, how long the
 * window is, and which hours suit the request type. The outcome follows mode and requestOffer: a
 * reschedule call to apiPro, or the chosen range returned to the caller as result extras. onCreate
 * must seed those strings before any listener or submit reads them.
 */
package com.renronia.app.aideprofessionals.ui.reschedule

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.RequestOffer
import com.renronia.app.aideprofessionals.data.models.patient_profile.PatientProfile
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateOfferReschedule
import com.renronia.app.aideprofessionals.data.request_bodies.reschedule.Diagnostic
import com.renronia.app.aideprofessionals.data.request_bodies.reschedule.Reschedule
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.formatter.NameFormatter
import com.renronia.app.aideprofessionals.helper.image.PatientProfileAvatarLoader
import com.renronia.app.aideprofessionals.ui.MainActivity
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_reschedule_picker.*

class ReschedulePickerActivity : AppCompatActivity() {
    // Set to the activity in onCreate and used for every Toast and for the dialog builder.
    lateinit var mContext: Context
    // Read from the "requestOffers" extra; outside diagnostic mode, a non-null offer sends submit
    // through rescheduleDoctor instead of returning a result.
    var requestOffer: RequestOffer? = null
    var request: Request? = null
    // onCreate overwrites this from the "mode" extra and asserts it non-null, so that extra must
    // be present; "diagnostic" selects rescheduleRequest.
    var mode: String = ""
    private var profile: PatientProfile? = null
    // mYear, mMonth and mDay are written only by the calendar listener, month and day padded to
    // two digits, and joined into serverDate.
    private var mYear: String = "0"
    private var mMonth: String = "0"
    private var mDay: String = "0"
    // Both calendars are created in onCreate; is2HoursFromNow loads the chosen moment into them
    // and compares it with the clock.
    private var calDateChosenCurrent: Calendar? = null
    private var calTimeChosen: Calendar? = null
    // Hours are 0–23 and minutes are real minutes (0, 15, 30 or 45), already multiplied from the
    // spinner index; -1 only until onCreate runs.
    var hourFrom: Int = -1
    var hourTo: Int = -1
    var minuteFrom: Int = -1
    var minuteTo: Int = -1
    private lateinit var toolbar: Toolbar
    private val cd = CompositeDisposable()
    // Each client is read once when the activity is constructed, and the !! throws at that point
    // if AideRxService has not set it; apiCommon serves the avatar and apiPro the two reschedule
    // calls.
    private val apiCommon: AideProApi = AideRxService.commonApi!!
    private val apiBeta: AideProApi = AideRxService.betaApi!!
    private val apiPro: AideProApi = AideRxService.proApi!!

    private val apiProV2: AideProApi = AideRxService.proV2Api!!

    // serverDate has the form yyyy-MM-dd and both times the form HH:mm:00; the three are joined
    // with a space to build the values sent or returned.
    lateinit var serverDate: String
    lateinit var serverTimeFrom: String
    lateinit var serverTimeTo: String

    // Two-digit parts of the from and to times, rebuilt together with serverTimeFrom and
    // serverTimeTo whenever a picker changes.
    private var hrFromStr = ""
    private var mnFromStr = ""
    private var hrToStr = ""
    private var mnToStr = ""


    // Both decorators are built with the activity and added to calendarView in onCreate.
    private lateinit var mSelectedDayDecorator: DisablePastDaysDecorator
    private lateinit var mCurrentDayDecorator: CurrentDayDecorator

    // Order matters: the layout is set before the views are used, the intent is read before
    // displayProfile, and the minute spinners are narrowed before their values are read.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reschedule_picker)
        mContext = this
        initializeViews()
        // Created only after setContentView, because calendarView comes from the inflated layout.
        mSelectedDayDecorator = DisablePastDaysDecorator(this)
        mCurrentDayDecorator = CurrentDayDecorator(this)
        calendarView.addDecorator(mSelectedDayDecorator)
        calendarView.addDecorator(mCurrentDayDecorator)

        // Diagnostic mode and any other mode with an offer both take the request from the offer.
        // Only when there is no offer outside diagnostic mode is the "request" extra read. In
        // diagnostic mode with no offer, request stays null.
        if (intent != null) {
            mode = intent.getStringExtra("mode")!!
            requestOffer = intent.getParcelableExtra("requestOffers")
            if (mode == "diagnostic") {
                request = requestOffer?.request
            } else if (requestOffer != null) {
                request = requestOffer?.request
            } else {
                request = intent.getParcelableExtra("request")
            }
            profile = request?.profile
        }

        // Runs after profile is taken from the request; it does nothing if no request or profile
        // arrived.
        displayProfile()
        // After this call the minute spinners hold an index from 0 to 3, which is why the reads
        // below multiply by 15.
        setTimePickerInterval(tp_from)
        setTimePickerInterval(tp_to)

        // Start as now and are overwritten with the chosen moment by is2HoursFromNow.
        calDateChosenCurrent = Calendar.getInstance()
        calTimeChosen = Calendar.getInstance()

        // The minute spinners show 15-minute steps, so their raw value is multiplied by 15
        if (Build.VERSION.SDK_INT >= 23) {
            // Picker values are read on API 23 and above through hour/minute and below it through
            // currentHour/currentMinute; for example, a spinner index of 2 gives minuteFrom 30.
            hourFrom = tp_from.hour
            minuteFrom = tp_from.minute * 15
            hourTo = tp_to.hour
            minuteTo = tp_to.minute * 15
        } else {
            hourFrom = tp_from.currentHour
            minuteFrom = tp_from.currentMinute * 15
            hourTo = tp_to.currentHour
            minuteTo = tp_to.currentMinute * 15
        }

        // Single-digit values are padded and longer ones kept as they are, so hour 7 gives "07",
        // 15 stays "15" and minute 0 gives "00".
        hrFromStr = if (hourFrom.toString().length > 1) hourFrom.toString() else DecimalFormat("00").format(
            hourFrom
        )
        mnFromStr =
            if (minuteFrom.toString().length > 1) minuteFrom.toString() else DecimalFormat("00").format(
                minuteFrom
            )
        hrToStr = if (hourTo.toString().length > 1) hourTo.toString() else DecimalFormat("00").format(
            hourTo
        )
        mnToStr =
            if (minuteTo.toString().length > 1) minuteTo.toString() else DecimalFormat("00").format(
                minuteTo
            )
        // For example, 7:30 becomes "07:30:00"; the seconds are always 00.
        serverTimeFrom = "$hrFromStr:$mnFromStr:00"
        serverTimeTo = "$hrToStr:$mnToStr:00"
        // Defaults to today's date so that submit works even if no day is tapped.
        serverDate = getCurrentDate()

        Log.e("date", "$hourFrom:$minuteFrom - $hourTo:$minuteTo")

        // Turns a tapped day into yyyy-MM-dd; for example, month 3 and day 5 become "03" and "05".
        // The selected flag p2 is not checked, so any call updates serverDate.
        calendarView.setOnDateChangedListener(object : OnDateSelectedListener {
            override fun onDateSelected(p0: MaterialCalendarView, p1: CalendarDay, p2: Boolean) {
                mYear = p1.date.year.toString()

                mMonth = if (p1.date.monthValue.toString().length > 1) {
                    p1.date.monthValue.toString()
                } else {
                    DecimalFormat("00").format(p1.date.monthValue)
                }

                mDay = if (p1.date.dayOfMonth.toString().length > 1) {
                    p1.date.dayOfMonth.toString()
                } else {
                    DecimalFormat("00").format(p1.date.dayOfMonth)
                }

                Log.e("date", "$mMonth/$mDay/$mYear")
                serverDate = "$mYear-$mMonth-$mDay"
            }
        })

        // p2 is the spinner index, not the minute, so hour 14 with index 3 gives minuteFrom 45 and
        // serverTimeFrom "14:45:00".
        tp_from.setOnTimeChangedListener(object : TimePicker.OnTimeChangedListener {
            override fun onTimeChanged(p0: TimePicker?, p1: Int, p2: Int) {
                hourFrom = p1
                minuteFrom = p2 * 15

                Log.e("date", "from: $hourFrom:$minuteFrom")
                hrFromStr = if (hourFrom.toString().length > 1) hourFrom.toString() else DecimalFormat("00").format(
                    hourFrom
                )
                mnFromStr =
                    if (minuteFrom.toString().length > 1) minuteFrom.toString() else DecimalFormat("00").format(
                        minuteFrom
                    )
                serverTimeFrom = "$hrFromStr:$mnFromStr:00"
            }
        })

        // Mirrors the from listener for the end time, keeping hourTo, minuteTo and serverTimeTo in
        // step.
        tp_to.setOnTimeChangedListener(object : TimePicker.OnTimeChangedListener {
            override fun onTimeChanged(p0: TimePicker?, p1: Int, p2: Int) {
                hourTo = p1
                minuteTo = p2 * 15

                Log.e("date", "to: $hourTo:$minuteTo")
                hrToStr = if (hourTo.toString().length > 1) hourTo.toString() else DecimalFormat("00").format(
                    hourTo
                )
                mnToStr =
                    if (minuteTo.toString().length > 1) minuteTo.toString() else DecimalFormat("00").format(
                        minuteTo
                    )
                serverTimeTo = "$hrToStr:$mnToStr:00"
            }
        })


        // Submit only shows a confirmation dialog; all validation and sending run from the
        // dialog's positive button.
        ll_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // serverDate is always yyyy-MM-dd, set in onCreate or by the calendar listener, so
                // this pattern matches it; the parsed date is used only for the dialog text.
                val dateUnf: Date = SimpleDateFormat("yyyy-MM-dd").parse(serverDate)
                val dateFormat = SimpleDateFormat("MMM dd, yyyy")
                // Declared before the listener so the listener can dismiss it; it is assigned
                // before show, so it is set by the time any button fires.
                lateinit var dialog: AlertDialog
                val dialogClickListener = DialogInterface.OnClickListener { _, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            // Locks the button and shows the loader; each rejecting branch below
                            // restores both, and on success the activity finishes.
                            ll_submit.isEnabled = false
                            loader.visibility = View.VISIBLE
                            tv_submit.visibility = View.GONE

                            // Minutes since midnight; for example, 9:15 to 10:00 gives 555 and
                            // 600, a difference of 45, which is rejected as under 60. An end
                            // before the start gives a negative difference and is rejected the
                            // same way.
                            var from = hourFrom * 60 + minuteFrom
                            var to = hourTo * 60 + minuteTo

                            var dif = to - from

                            Log.e("time", "$to-$from=$dif")

                            Log.e("here", "1")

                            // On today's date, the start must first be more than two hours ahead;
                            // only then are the length and type rules applied.
                            if (isToday()){
                                Log.e("here", "2")

                                if (is2HoursFromNow()){
                                    Log.e("here", "3")

                                    if (dif < 60){
                                        Log.e("here", "4")

                                        Toast.makeText(
                                            mContext,
                                            getString(R.string.time_min_max),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        ll_submit.isEnabled = true
                                        loader.visibility = View.GONE
                                        tv_submit.visibility = View.VISIBLE
                                    }
                                    else{
                                        Log.e("here", "5")

                                        if (mode == "diagnostic"){
                                            // The diagnostic window allows a start from 7:00 to
                                            // 18:45 and an end from 8:00 up to exactly 19:00,
                                            // since hour 19 passes only with minute 0. For
                                            // example, 18:00–19:00 passes and 18:00–19:15 fails.
                                            if ((hourFrom < 19 && hourFrom >= 7) && ((hourTo < 20 && minuteTo == 0) || (hourTo < 19)) && hourTo >= 8) {
                                                rescheduleRequest()
                                            }
                                            else{
                                                Log.e("here", "8")

                                                Toast.makeText(
                                                    mContext,
                                                    getString(R.string.time_error_labs),
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                                ll_submit.isEnabled = true
                                                loader.visibility = View.GONE
                                                tv_submit.visibility = View.VISIBLE
                                            }
                                        }
                                        else if (requestOffer != null) {
                                            Log.e("offer", "not null")
                                            if (request!!.type == Constants.REQ_TYPE_VAX_B || request!!.type == Constants.REQ_TYPE_VAX_P || request!!.type == Constants.REQ_TYPE_VAX_A) {
                                                Toast.makeText(
                                                    mContext,
                                                    getString(R.string.time_error_vaccine),
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                                ll_submit.isEnabled = true
                                                loader.visibility = View.GONE
                                                tv_submit.visibility = View.VISIBLE
                                            }
                                            else{
                                                rescheduleDoctor()
                                            }
                                        }
                                        else {
                                            // Without an offer, the same-day rule is the same:
                                            // vaccine types are refused, and other types return
                                            // the range to the caller.
                                            if (request!!.type == Constants.REQ_TYPE_VAX_B || request!!.type == Constants.REQ_TYPE_VAX_P || request!!.type == Constants.REQ_TYPE_VAX_A) {
                                                Toast.makeText(
                                                    mContext,
                                                    getString(R.string.time_error_vaccine),
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                                ll_submit.isEnabled = true
                                                loader.visibility = View.GONE
                                                tv_submit.visibility = View.VISIBLE
                                            }
                                            else{
                                                Log.e("offer", "null")
                                                // Extras take the form "yyyy-MM-dd HH:mm:00", for
                                                // example "… 09:15:00"; the caller reads them from
                                                // "dateFrom" and "dateTo".
                                                val i = Intent()
                                                i.putExtra("dateFrom", "$serverDate $serverTimeFrom")
                                                i.putExtra("dateTo", "$serverDate $serverTimeTo")
                                                setResult(Activity.RESULT_OK, i)
                                                finish()
                                            }
                                        }
                                    }
                                }
                                else{
                                    // The start is not more than two hours ahead of the current
                                    // time.
                                    Log.e("here", "6")

                                    Toast.makeText(
                                        mContext,
                                        getString(R.string.time_mustbe2hours),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    ll_submit.isEnabled = true
                                    loader.visibility = View.GONE
                                    tv_submit.visibility = View.VISIBLE
                                }
                            }
                            else{
                                // Any date other than today, earlier or later, takes this branch;
                                // it compares only the times with each other, not with the current
                                // time.
                                Log.e("here", "7")

                                if (dif < 60){
                                    Log.e("here", "4")

                                    Toast.makeText(
                                        mContext,
                                        getString(R.string.time_min_max),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    ll_submit.isEnabled = true
                                    loader.visibility = View.GONE
                                    tv_submit.visibility = View.VISIBLE
                                }
                                else{
                                    if (mode == "diagnostic"){
                                        // The same diagnostic window as on the same-day path:
                                        // start 7:00–18:45, end 8:00–19:00.
                                        if ((hourFrom < 19 && hourFrom >= 7) && ((hourTo < 20 && minuteTo == 0) || (hourTo < 19)) && hourTo >= 8) {
                                            rescheduleRequest()
                                        }
                                        else{
                                            Log.e("here", "8")

                                            Toast.makeText(
                                                mContext,
                                                getString(R.string.time_error_labs),
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            ll_submit.isEnabled = true
                                            loader.visibility = View.GONE
                                            tv_submit.visibility = View.VISIBLE
                                        }
                                    }
                                    else if (requestOffer != null) {
                                        Log.e("offer", "not null")
                                        // On other days, vaccine types with an offer are allowed
                                        // but must fit the diagnostic window; the inner test is
                                        // that window's exact negation, so it rejects exactly what
                                        // the diagnostic check would refuse.
                                        if (request!!.type == Constants.REQ_TYPE_VAX_B || request!!.type == Constants.REQ_TYPE_VAX_P || request!!.type == Constants.REQ_TYPE_VAX_A) {
                                            if ((hourFrom >= 19 || hourFrom < 7) || ((hourTo >= 20 || minuteTo != 0) && (hourTo >= 19)) || hourTo < 8){
                                                Log.e("here", "8")

                                                Toast.makeText(
                                                    mContext,
                                                    getString(R.string.time_error_labs),
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                                ll_submit.isEnabled = true
                                                loader.visibility = View.GONE
                                                tv_submit.visibility = View.VISIBLE
                                            }
                                            else{
                                                rescheduleDoctor()
                                            }
                                        }
                                        else{
                                            // Non-vaccine types with an offer have no hour limit
                                            // beyond the 60-minute minimum.
                                            rescheduleDoctor()
                                        }
                                    }
                                    else {
                                        if (request!!.type == Constants.REQ_TYPE_VAX_B || request!!.type == Constants.REQ_TYPE_VAX_P || request!!.type == Constants.REQ_TYPE_VAX_A) {
                                            // Without an offer, vaccine types use the same window
                                            // test before the range is returned; other types
                                            // return it with no hour limit.
                                            if ((hourFrom >= 19 || hourFrom < 7) || ((hourTo >= 20 || minuteTo != 0) && (hourTo >= 19)) || hourTo < 8){
                                                Log.e("here", "8")

                                                Toast.makeText(
                                                    mContext,
                                                    getString(R.string.time_error_labs),
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                                ll_submit.isEnabled = true
                                                loader.visibility = View.GONE
                                                tv_submit.visibility = View.VISIBLE
                                            }
                                            else{
                                                Log.e("offer", "null")
                                                val i = Intent()
                                                i.putExtra("dateFrom", "$serverDate $serverTimeFrom")
                                                i.putExtra("dateTo", "$serverDate $serverTimeTo")
                                                setResult(Activity.RESULT_OK, i)
                                                finish()
                                            }
                                        }
                                        else{
                                            Log.e("offer", "null")
                                            val i = Intent()
                                            i.putExtra("dateFrom", "$serverDate $serverTimeFrom")
                                            i.putExtra("dateTo", "$serverDate $serverTimeTo")
                                            setResult(Activity.RESULT_OK, i)
                                            finish()
                                        }
                                    }
                                }
                            }
                        }

                        // The positive button was not pressed, so only the button and the loader
                        // need resetting.
                        DialogInterface.BUTTON_NEGATIVE -> {
                            dialog.dismiss()
                            ll_submit.isEnabled = true
                            loader.visibility = View.GONE
                        }
                    }
                }

                // The times go to timeFormat unpadded, such as "9:0", which it reads as 9:00 and
                // shows as "09:00 AM"; the date shows as pattern MMM dd, yyyy.
                val builder: AlertDialog.Builder = AlertDialog.Builder(mContext, R.style.AlertDialogStyle)
                    .setMessage("Are you sure you want to reschedule this patient " + "in this date? \n\n " + dateFormat.format(dateUnf) + "| " + timeFormat("$hourFrom:$minuteFrom") + " - " + timeFormat("$hourTo:$minuteTo"))
        builder.setPositiveButton("Yes", dialogClickListener)
        builder.setNegativeButton("No", dialogClickListener)
        dialog = builder.create()
        dialog.show()
        // The message view can be looked up only after show() has built the dialog; the lookup is
        // used here to centre the text.
        val text = dialog.findViewById<View>(android.R.id.message) as TextView
        text.gravity = Gravity.CENTER
            }
        })
    }

    // Sets up the toolbar title and the up arrow, whose tap routes to onBackPressed.
    private fun initializeViews() {
        toolbar = findViewById(R.id.app_bar)
        toolbar.setTitle(R.string.resched_appointment)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    // Limits the minute spinner to the values 00, 15, 30 and 45
    private fun setTimePickerInterval(timePicker: TimePicker) {
        try {
            val minutePicker = timePicker.findViewById<View>(
                Resources.getSystem().getIdentifier("minute", "id", "android")
            ) as NumberPicker
            minutePicker.minValue = 0

            minutePicker.maxValue = 3

            val displayedValues = ArrayList<String>()

            var i = 0

            // Produces "00", "15", "30" and "45", four labels that match the spinner range of 0 to
            // 3.
            while (i < 60) {

                displayedValues.add(String.format("%02d", i))

                i += 15
            }

            minutePicker.displayedValues =
                displayedValues.toTypedArray<String>()

        } catch (e: Exception) {
        }

    }

    // Fills the avatar, name and gender/age views from profile, and does nothing when profile is
    // null. The avatar loader is handed cd, the same CompositeDisposable that the reschedule calls
    // use.
    fun displayProfile() {
        if (profile != null) {

            PatientProfileAvatarLoader.load(
                cd, apiCommon, mContext, profile!!.avatar_id,
                    iv_avatar
                )

            tv_patientName.text =
                NameFormatter(profile!!.first_name, profile!!.last_name).getDisplayForList()

            // Only the first character of gender is shown; an empty gender string shows none.
            tv_patientGenderAge.text = "${profile!!.gender.take(1)}/" +
                    DateFormatter.getAge(profile!!.birthdate)
        }
    }

    // Converts a 24-hour "H:m" string to 12-hour text, for example "14:5" to "02:05 PM"; on a
    // ParseException it returns an empty string.
    fun timeFormat(time: String): String {
        val inFormat: SimpleDateFormat = SimpleDateFormat("HH:m")
        val outFormat = SimpleDateFormat("hh:mm aa")

        try {
            val date: Date = inFormat.parse(time)
            return outFormat.format(date)
        } catch (e: ParseException) {
            return ""
        }
    }

    // Sends the diagnostic reschedule built from the chosen date and times. On success it opens
    // MainActivity and finishes; on failure it restores the submit button so the user can retry.
    fun rescheduleRequest(){
        if (request?.status != null){
            Log.e("status", request?.status!!)
        }

        // A request whose status is OPEN gets "FOR_RESCHEDULING_PENDING"; any other status, null
        // included, gets "FOR_RESCHEDULING".
        val fStatus: String = if (request?.status == RequestStates.OPEN.toString()) {
            "FOR_RESCHEDULING_PENDING"
        } else "FOR_RESCHEDULING"

        Log.e("status", fStatus)

        Log.e("resched", "${request?.id!!} $fStatus $serverDate $serverTimeFrom $serverDate $serverTimeTo")

        // The call runs on the io scheduler and its result on the main thread, so the toasts and
        // view changes in the callbacks happen on the UI thread; the disposable is added to cd.
        cd.add(apiPro.rescheduleRequest(
            Reschedule(
                request?.id!!,
                fStatus,
                Diagnostic(
                    "$serverDate $serverTimeFrom",
                    "$serverDate $serverTimeTo"
                )
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.e("resched", "success")
                Toast.makeText(
                    mContext,
                    "Reschedule of this appointment has been sent to the patient. " +
                            "Please wait if approved.",
                    Toast.LENGTH_SHORT
                ).show()
                // Inside the callback, this is the activity, which the Intent needs as its
                // Context.
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }, {
                Log.e("resched", "failed", it)
                Toast.makeText(mContext, "Reschedule failed. Please try again.", Toast.LENGTH_SHORT).show()
                ll_submit.isEnabled = true
                loader.visibility = View.GONE
                tv_submit.visibility = View.VISIBLE
            }))
    }

    // Patches the offer with its id, status and mp_id, the request id, the request's current
    // schedule_from and schedule_to, and the new range. It is reached only when requestOffer is
    // non-null, and the !! asserts throw if any of those fields is null.
    fun rescheduleDoctor(){
        cd.add(apiPro.patchRequestOfferReschedule(
            UpdateOfferReschedule(
                requestOffer?.id!!,
                request?.id!!,
                requestOffer?.status!!,
                requestOffer?.mp_id!!,
                request?.schedule_from,
                request?.schedule_to,
                com.renronia.app.aideprofessionals.data.models.Reschedule(
                    "$serverDate $serverTimeFrom",
                    "$serverDate $serverTimeTo"
                )
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.e("resched", "success")
                Toast.makeText(mContext, "Reschedule of this appointment has been sent to the patient. " +
                        "Please wait if approved.", Toast.LENGTH_SHORT) .show()
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }, {
                Log.e("resched", "failed", it)
                Toast.makeText(mContext, "Reschedule failed. Please try again.", Toast.LENGTH_SHORT).show()
                ll_submit.isEnabled = true
                loader.visibility = View.GONE
                tv_submit.visibility = View.VISIBLE
            }))
    }

    // Today's date in the device's default time zone, in the yyyy-MM-dd form that serverDate uses
    // everywhere.
    private fun getCurrentDate(): String{
        val dateFormat = SimpleDateFormat(
            "yyyy-MM-dd"
        )
        return dateFormat.format(Date())
    }

    // True only if the chosen day and start time fall strictly later than now plus two hours. For
    // example, with now at 10:20, a start of 12:30 passes and 12:15 fails; a start exactly two
    // hours ahead also fails.
    fun is2HoursFromNow() : Boolean{
        val sdf = SimpleDateFormat("yyyy-MM-dd, HH:mm:ss")
        val dateFormat = SimpleDateFormat("MMM dd, yyyy")

        Log.e("datedate" , "$serverDate $serverTimeFrom")

        var date:Date? = null

        try {
            // The separator ", " and the seconds in the pattern match the string built here from
            // serverDate and serverTimeFrom.
            date = sdf.parse("$serverDate, $serverTimeFrom")
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val selectedDay = dateFormat.format(date)

        Log.e("datedate" , "$date")

        calDateChosenCurrent?.time = date

        Log.e("datedate" , "${calDateChosenCurrent?.time}")

        if (calTimeChosen != null){
            // The five-field set leaves calTimeChosen's seconds and milliseconds as they were when
            // it was created in onCreate, so only the date, hour and minute come from the choice.
            calTimeChosen!!.set(
                calDateChosenCurrent!!.get(Calendar.YEAR),
                calDateChosenCurrent!!.get(Calendar.MONTH),
                calDateChosenCurrent!!.get(Calendar.DAY_OF_MONTH),
                calDateChosenCurrent!!.get(Calendar.HOUR_OF_DAY),
                calDateChosenCurrent!!.get(Calendar.MINUTE)
            )
        }

        val calBefore = Calendar.getInstance()
        calBefore.time = Date()
        // The two-hour threshold is counted from the moment of the check, not from when the
        // activity opened.
        calBefore.add(Calendar.HOUR_OF_DAY, 2)

        var calCurrent = Calendar.getInstance()
        calCurrent.time = Date()

        var bool = calTimeChosen!!.after(calBefore)

        Log.e("date", "${dateFormat.format(Date())}=$selectedDay")
        Log.e("date", "$bool")

        return bool
    }

    // Compares the chosen day and today as MMM dd, yyyy strings, so the time of day plays no part
    // in the result.
    fun isToday(): Boolean{
        val sdf = SimpleDateFormat("yyyy-MM-dd, HH:mm:ss")
        val dateFormat = SimpleDateFormat("MMM dd, yyyy")

        Log.e("datedate" , "$serverDate $serverTimeFrom")

        var date:Date? = null

        try {
            date = sdf.parse("$serverDate, $serverTimeFrom")
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val selectedDay = dateFormat.format(date)

        // Also stores the result in the field below before returning it.
        isToday = dateFormat.format(Date()).toString() == selectedDay.toString()

        return isToday
    }

    // Written and read only inside isToday().
    private var isToday = false
}
