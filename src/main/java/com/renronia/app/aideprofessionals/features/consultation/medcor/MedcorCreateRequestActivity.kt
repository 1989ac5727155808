/*
 * Collects and submits a Medcor home-service request from one form. Choosing a type in the spinner
 * sets requestType and shows that type's cards. Items typed into autocomplete fields are added to
 * per-type chosen lists, shown through RecyclerView adapters that wrap those same lists. Submit
 * checks the address, time and date first, then the selection for the current type, and asks for
 * confirmation. Yes builds a MedcoorRequest from the shared fields and posts it, and the screen
 * closes on success. onCreate must create every list before the lookup fetches start, because
 * their callbacks append to those exact instances.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.models.Address
import com.renronia.app.aideprofessionals.data.models.Fees
import com.renronia.app.aideprofessionals.data.models.request_types.CovidTest
import com.renronia.app.aideprofessionals.data.payloads.lab_partners.LabTestPackage
import com.renronia.app.aideprofessionals.data.request_bodies.MedcoorRequest
import com.renronia.app.aideprofessionals.data.response_bodies.medcor_requests.MedCorDiagnostic
import com.renronia.app.aideprofessionals.data.response_bodies.medcor_requests.MedCorDoctorVisit
import com.renronia.app.aideprofessionals.data.response_bodies.medcor_requests.MedCorVaccination
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * createRequest reads the form from this class's fields: requestType, the chosen lists, the picked
 * date and time, and the covid counts. The address is read from its EditTexts at the moment the
 * confirmation is accepted.
 */
class MedcorCreateRequestActivity: AppCompatActivity() {

    /**
     * Read from AideRxService when the activity instance is constructed; the !! throws at
     * construction time if proApi is still null.
     */
    private val apiPro: AideProApi = AideRxService.proApi!!
    /**
     * Holds every Rx subscription started here: the four lookup fetches and each submit call.
     */
    private val cd = CompositeDisposable()
    private lateinit var mContext: Context
    /**
     * A non-cancelable please-wait dialog built in onCreate. It is hidden rather than dismissed,
     * so medcor_create_req can show the same instance again.
     */
    private var dialogbar: AlertDialog? = null
    /**
     * Assigned only when the symptoms fetch returns a non-null list. It feeds the reason
     * suggestions, but the add-reason button never checks typed text against it.
     */
    private lateinit var symptomsDoctorVisit: ArrayList<String>
    /**
     * Each chosen list is passed to its adapter by reference. Adding to the list and then calling
     * notifyItemInserted is how new rows reach the RecyclerViews. Replacing a list with a new
     * instance would leave its adapter on the old one.
     */
    private lateinit var chosenSymptomsDoctorVisit: ArrayList<String>
    private lateinit var labChosenPackagesAdapter: DoctorVisitChosenAdapter
    private lateinit var labChosenTestsAdapter: DoctorVisitChosenAdapter
    private lateinit var doctorVisitChosenAdapter: DoctorVisitChosenAdapter
    private lateinit var vaccineAdultChosenAdapter: DoctorVisitChosenAdapter
    private lateinit var vaccinePediaChosenAdapter: DoctorVisitChosenAdapter
    /**
     * The fetch callbacks fill these lookup lists, and the add buttons check typed names against
     * them. Until a fetch returns, its list is empty and every typed name for it is rejected as
     * not valid.
     */
    private lateinit var labsPackages: ArrayList<String>
    private lateinit var labsIndivTest: ArrayList<String>
    /**
     * Keeps the full package records from getPackages, so getLabPackageIds can turn chosen package
     * names back into ids at submit time.
     */
    private lateinit var labsPackagesPayload: ArrayList<LabTestPackage>
    private lateinit var chosenLabsPackages: ArrayList<String>
    private lateinit var chosenLabsIndivTest: ArrayList<String>
    private lateinit var vaccinesAdult: ArrayList<String>
    private lateinit var vaccinesPedia: ArrayList<String>
    private lateinit var chosenVaccinesAdult: ArrayList<String>
    private lateinit var chosenVaccinesPedia: ArrayList<String>

    /**
     * The picked day as milliseconds at UTC midnight, as MaterialDatePicker returns it. It stays
     * null until a date is confirmed, which is what isDateValid tests.
     */
    private var dateSelectedLong: Long? = null
    /**
     * Hour of day from 0 to 23 as the time picker reports it. The value -1 means no time chosen
     * yet, and isTimeValid and initTimePicker both test for it.
     */
    private var selectedHour = -1
    private var selectedMinute = -1

    /**
     * The four covid counts stay -1 until a Covid Test submit parses their fields. Each empty
     * field becomes 0.
     */
    private var pcr = -1
    private var antigenSaliva = -1
    private var antibodyKit = -1
    private var antigenSwab = -1

    /**
     * Stays empty until the spinner picks one of the five known labels. For any other value,
     * createRequest's when falls through to the "select a request type" toast.
     */
    private var requestType = ""
    /**
     * Read from the launching intent in onCreate and copied into every request body.
     */
    private var userId = ""
    private var profileId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medcor_create_request)

        mContext = this
        // initViews runs before the lists below are created. This works because its click handlers
        // only read those fields when they are invoked later, not while they are being registered.
        initViews()

        // Both extras are required: the !! throws if the launching intent lacks "user_id" or
        // "profile_id".
        userId = intent?.getStringExtra("user_id")!!
        profileId = intent?.getStringExtra("profile_id")!!

        // The wait dialog is shown at once, so the screen is covered while the lookup fetches
        // start.
        val builder = AlertDialog.Builder(mContext)
        builder.setCancelable(false)
        builder.setView(R.layout.dialog_please_wait)
        dialogbar = builder.create()
        dialogbar!!.show()

        // These lists must exist before the adapters and the fetches below, because both hold or
        // append to these exact instances.
        chosenSymptomsDoctorVisit = ArrayList()
        chosenVaccinesAdult = ArrayList()
        chosenVaccinesPedia = ArrayList()
        chosenLabsPackages = ArrayList()
        chosenLabsIndivTest = ArrayList()

        labsIndivTest = ArrayList()
        labsPackages = ArrayList()
        vaccinesAdult = ArrayList()
        vaccinesPedia = ArrayList()
        labsPackagesPayload = ArrayList()

        // Each RecyclerView gets its own adapter bound to the matching chosen list. One adapter
        // class serves symptoms, vaccines, tests and packages.
        doctorVisitChosenAdapter = DoctorVisitChosenAdapter(mContext, chosenSymptomsDoctorVisit)
        vaccineAdultChosenAdapter = DoctorVisitChosenAdapter(mContext, chosenVaccinesAdult)
        vaccinePediaChosenAdapter = DoctorVisitChosenAdapter(mContext, chosenVaccinesPedia)
        labChosenTestsAdapter = DoctorVisitChosenAdapter(mContext, chosenLabsIndivTest)
        labChosenPackagesAdapter = DoctorVisitChosenAdapter(mContext, chosenLabsPackages)

        val rvDOReason = findViewById<RecyclerView>(R.id.rvDOReason)
        rvDOReason.layoutManager = LinearLayoutManager(mContext)
        rvDOReason.adapter = doctorVisitChosenAdapter

        val rvVaccineA = findViewById<RecyclerView>(R.id.rvVaccineA)
        rvVaccineA.layoutManager = LinearLayoutManager(mContext)
        rvVaccineA.adapter = vaccineAdultChosenAdapter

        val rvVaccineP = findViewById<RecyclerView>(R.id.rvVaccineP)
        rvVaccineP.layoutManager = LinearLayoutManager(mContext)
        rvVaccineP.adapter = vaccinePediaChosenAdapter

        val rvPackage = findViewById<RecyclerView>(R.id.rvPackage)
        rvPackage.layoutManager = LinearLayoutManager(mContext)
        rvPackage.adapter = labChosenPackagesAdapter

        val rvIndivTest = findViewById<RecyclerView>(R.id.rvIndivTest)
        rvIndivTest.layoutManager = LinearLayoutManager(mContext)
        rvIndivTest.adapter = labChosenTestsAdapter

        // Five independent requests run in parallel and complete in no fixed order. Each fills its
        // own lookup list and attaches an autocomplete adapter when it returns. The adult and
        // pediatric vaccine calls share one method and differ only in the type string.
        getDoctorVisitSymptoms()
        getVaccines("ADULT_VACCINATION")
        getVaccines("PEDIA_VACCINATION")
        getPackages()
        getIndividualTests()

        // The wait dialog is hidden on a fixed 2000 ms timer on the main thread, whether or not
        // the fetches have finished. Until a given fetch returns, its add button keeps rejecting
        // names as not valid.
        Handler(Looper.getMainLooper()).postDelayed({
            dialogbar!!.hide()
        }, 2000)
    }

    private fun initViews() {
        // All request cards start hidden until a known type is selected.
        hideRequestCards()

        val requestTypes = resources.getStringArray(R.array.medcor_request_types)
        // Drop-down rows use the default spinner layout. Only the row at position 0 is recolored
        // gray, setting it apart from the selectable types.
        val requestTypeAdapter =
            object : ArrayAdapter<String>(
                mContext,
                android.R.layout.simple_spinner_item,
                requestTypes
            ) {
                override fun getDropDownView(
                    position: Int,
                    convertView: View?,
                    parent: ViewGroup
                ): View {
                    val view = super.getDropDownView(position, convertView, parent) as TextView
                    if (position == 0) {
                        view.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.gray_text
                            )
                        )
                    }
                    return view
                }
            }

        val spinner = findViewById<Spinner>(R.id.sp_requestType)
        spinner.adapter = requestTypeAdapter
        spinner.alpha = 0.6f

        // A Spinner reports a selection for its initial position after layout, as well as for user
        // picks. So this listener also runs once on start-up with the first entry.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Matching is by the displayed string, so these labels must equal the entries of
                // R.array.medcor_request_types exactly. A label that matches none of them lands in
                // the else branch, which clears requestType and hides all cards.
                val type = requestTypeAdapter.getItem(position)
                Log.e("medcorCreateReq", "selected type: $type")
                // For example, choosing "Laboratory" sets REQ_TYPE_DI and shows both diagnostic
                // cards. Switching type later keeps the lists chosen under the earlier type, but
                // createRequest sends only the list for the current type.
                when (type) {
                    "Vaccination Adult" -> {
                        requestType = Constants.REQ_TYPE_VA
                        showVaccinationAdult()
                    }
                    "Vaccination Pedia" -> {
                        requestType = Constants.REQ_TYPE_VP
                        showVaccinationPedia()
                    }
                    "Doctor Visit" -> {
                        requestType = Constants.REQ_TYPE_DO
                        showDoctorVisit()
                    }
                    "Laboratory" -> {
                        requestType = Constants.REQ_TYPE_DI
                        showDiagnostic()
                    }
                    "Covid Test" -> {
                        requestType = Constants.REQ_TYPE_CT
                        showCovidtest()
                    }
                    else -> {
                        requestType = ""
                        hideRequestCards()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Doctor-visit reasons are free text: anything non-empty and not already in the list is
        // accepted. Note the duplicate test is made before the blank test.
        findViewById<Button>(R.id.btnAddDOReason).setOnClickListener {
            val reason: String = findViewById<AppCompatAutoCompleteTextView>(R.id.etDOReason).text.toString()
            if (chosenSymptomsDoctorVisit.contains(reason)) {
                Toast.makeText(mContext, "Already in list", Toast.LENGTH_SHORT).show()
            } else if (reason.isEmpty()) {
                Toast.makeText(mContext, "Reason must not be blank", Toast.LENGTH_SHORT).show()
            } else {
                chosenSymptomsDoctorVisit.add(reason)
                // After the add, the new item is last, so itemCount - 1 is its index, as the
                // adapter wraps this same list.
                doctorVisitChosenAdapter.notifyItemInserted(doctorVisitChosenAdapter.itemCount - 1)
                findViewById<AppCompatAutoCompleteTextView>(R.id.etDOReason).setText("")
            }
        }

        // A vaccine name passes three checks in order: non-empty, not yet chosen, and equal to a
        // fetched name. ArrayList.contains uses equals, so the match is case-sensitive: with "Flu"
        // fetched, typing "flu" is rejected as not valid.
        findViewById<Button>(R.id.btnAddVaccineA).setOnClickListener {
            val vaccine: String = findViewById<AppCompatAutoCompleteTextView>(R.id.etVaccineA).text.toString()
            if (vaccine.isEmpty()) {
                Toast.makeText(mContext, "Vaccine name must not be blank", Toast.LENGTH_SHORT).show()
            } else if (chosenVaccinesAdult.contains(vaccine)) {
                Toast.makeText(mContext, "Already in list", Toast.LENGTH_SHORT).show()
            } else if (!vaccinesAdult.contains(vaccine)) {
                Toast.makeText(mContext, "Not a valid vaccine name", Toast.LENGTH_SHORT).show()
            } else {
                chosenVaccinesAdult.add(vaccine)
                vaccineAdultChosenAdapter.notifyItemInserted(vaccineAdultChosenAdapter.itemCount - 1)
                findViewById<AppCompatAutoCompleteTextView>(R.id.etVaccineA).setText("")
            }
        }

        // The same three checks, made against the pediatric list. getVaccines fills that list for
        // every type string other than ADULT_VACCINATION.
        findViewById<Button>(R.id.btnAddVaccineP).setOnClickListener {
            val vaccine = findViewById<AppCompatAutoCompleteTextView>(R.id.etVaccineP).text.toString()
            if (vaccine.isEmpty()) {
                Toast.makeText(mContext, "Vaccine name must not be blank", Toast.LENGTH_SHORT).show()
            } else if (chosenVaccinesPedia.contains(vaccine)) {
                Toast.makeText(mContext, "Already in list", Toast.LENGTH_SHORT).show()
            } else if (!vaccinesPedia.contains(vaccine)) {
                Toast.makeText(mContext, "Not a valid vaccine name", Toast.LENGTH_SHORT).show()
            } else {
                chosenVaccinesPedia.add(vaccine)
                vaccinePediaChosenAdapter.notifyItemInserted(vaccinePediaChosenAdapter.itemCount - 1)
                findViewById<AppCompatAutoCompleteTextView>(R.id.etVaccineP).setText("")
            }
        }

        // Test names are checked against the test_name values collected by getIndividualTests.
        findViewById<Button>(R.id.btnAddIndivTest).setOnClickListener {
            val test = findViewById<AppCompatAutoCompleteTextView>(R.id.etIndivTest).text.toString()
            if (test.isEmpty()) {
                Toast.makeText(mContext, "Test name must not be blank", Toast.LENGTH_SHORT).show()
            } else if (chosenLabsIndivTest.contains(test)) {
                Toast.makeText(mContext, "Already in list", Toast.LENGTH_SHORT).show()
            } else if (!labsIndivTest.contains(test)) {
                Toast.makeText(mContext, "Not a valid test name", Toast.LENGTH_SHORT).show()
            } else {
                chosenLabsIndivTest.add(test)
                labChosenTestsAdapter.notifyItemInserted(labChosenTestsAdapter.itemCount - 1)
                findViewById<AppCompatAutoCompleteTextView>(R.id.etIndivTest).setText("")
            }
        }

        // Only package names are stored here; getLabPackageIds maps them to package ids when the
        // request is built.
        findViewById<Button>(R.id.btnAddPackage).setOnClickListener {
            val pack = findViewById<AppCompatAutoCompleteTextView>(R.id.etPackage).text.toString()

            if (pack.isEmpty()) {
                Toast.makeText(mContext, "Package name must not be blank", Toast.LENGTH_SHORT).show()
            } else if (chosenLabsPackages.contains(pack)) {
                Toast.makeText(mContext, "Already in list", Toast.LENGTH_SHORT).show()
            } else if (!labsPackages.contains(pack)) {
                Toast.makeText(mContext, "Not a valid package name", Toast.LENGTH_SHORT).show()
            } else {
                chosenLabsPackages.add(pack)
                labChosenPackagesAdapter.notifyItemInserted(labChosenPackagesAdapter.itemCount - 1)
                findViewById<AppCompatAutoCompleteTextView>(R.id.etPackage).setText("")
            }
        }

        findViewById<MaterialButton>(R.id.btn_appointmentSched).setOnClickListener {
            initCalendarPicker()
        }

        findViewById<MaterialButton>(R.id.btn_appointmentTime).setOnClickListener {
            initTimePicker()
        }

        // isBaseRequestValid checks address, then time, then date, and stops at the first failure.
        // On failure, the chain below repeats those checks in the same order to pick a single
        // toast. Passing leads only to createRequest, which makes the type-specific checks.
        findViewById<Button>(R.id.btnMedcorSubmit).setOnClickListener {
            if (isBaseRequestValid()) {
                createRequest()
            }
            else if (!isAddressValid()) {
                Toast.makeText(mContext, "Please complete all the fields for the address", Toast.LENGTH_SHORT).show()
            }
            else if (!isTimeValid()) {
                Toast.makeText(mContext, "Please select a time for the request", Toast.LENGTH_SHORT).show()
            }
            else if (!isDateValid()) {
                Toast.makeText(mContext, "Please select a date for the request", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun initCalendarPicker() {
        // The calendar opens at the previously chosen day if there is one, else today.
        // DateValidatorPointForward.now() disables every day before today.
        val constraintsBuilder = CalendarConstraints.Builder()
            .setOpenAt(dateSelectedLong?: Calendar.getInstance().timeInMillis)
            .setValidator(DateValidatorPointForward.now())

        val datePicker = MaterialDatePicker.Builder.datePicker()
            .setTitleText("Select Appointment Date")
            .setSelection(dateSelectedLong?: Calendar.getInstance().timeInMillis)
            .setCalendarConstraints(constraintsBuilder.build())
            .build()

        // The selection is milliseconds at UTC midnight of the picked day, so the calendar and
        // formatter below both use UTC. Formatting in the device zone could show the previous day
        // in zones west of UTC.
        datePicker.addOnPositiveButtonClickListener {
            dateSelectedLong = datePicker.selection

            Log.e("datePicker", "selection: ${datePicker.selection} ${dateSelectedLong?.let { formatDate(it) }}")

            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            calendar.timeInMillis = dateSelectedLong!!
            // No Locale is passed, so the weekday and month names come from the device's default
            // locale.
            val format = SimpleDateFormat("EEEE, MMMM dd, yyyy")
            format.timeZone = TimeZone.getTimeZone("UTC")

            findViewById<MaterialButton>(R.id.btn_appointmentSched).text =
                format.format(calendar.time)
        }

        datePicker.show(supportFragmentManager, "initCalendarPicker")
    }

    private fun initTimePicker() {
        // The picker reopens at the last confirmed time, or at 12:00 when none has been chosen.
        // CLOCK_12H changes only the picker's face; picker.hour still reports 0 to 23.
        val picker = MaterialTimePicker.Builder()
            .setTimeFormat(TimeFormat.CLOCK_12H)
            .setHour(if (selectedHour > -1) selectedHour else 12)
            .setMinute(if (selectedMinute > -1) selectedMinute else 0)
            .setTitleText("Select Appointment time")
            .build()

        picker.addOnPositiveButtonClickListener {
            // Respond to positive button click.
            selectedHour = picker.hour
            selectedMinute = picker.minute

            // The label shows a one-hour slot. Hour 14, minute 5 gives "14:05:00" and "15:05:00",
            // displayed as "2:05pm - 3:05pm".
            val dateSelectedFrom = displayTime(formatTime(selectedHour, selectedMinute))
            // For hour 23, the end string is "24:MM:00". SimpleDateFormat parses leniently by
            // default and rolls this over to midnight, so 11:05pm shows an end of 12:05am.
            val dateSelectedTo = displayTime(formatTime(selectedHour + 1, selectedMinute))

            findViewById<MaterialButton>(R.id.btn_appointmentTime).text = "$dateSelectedFrom - $dateSelectedTo"

            Log.e("datePicker", "selection: ${formatTime(picker.hour, picker.minute)}")
        }

        picker.show(supportFragmentManager, "initTimePicker")
    }

    /**
     * Builds HH:mm:ss with zero padding and seconds fixed at 00: hour 9, minute 5 gives
     * "09:05:00". There is no range check, so an hour of 24 yields "24:05:00".
     */
    private fun formatTime(hour: Int, minute: Int): String {
        val hourTime = String.format("%02d", hour)
        val minTime = String.format("%02d", minute)

        return "$hourTime:$minTime:00"
    }

    /**
     * Reparses a 24-hour string and renders it in 12-hour form with a lowercased am/pm: "00:30:00"
     * becomes "12:30am". Input that does not fit HH:mm:ss makes parse throw ParseException.
     */
    private fun displayTime(input: String): String {
        val sdf = SimpleDateFormat("HH:mm:ss")
        val date = sdf.parse(input)
        val out = SimpleDateFormat("h:mma").format(date)
        return out.lowercase(Locale.getDefault())
    }


    /**
     * The call runs on the io scheduler and its result is handled on the main thread, so views and
     * lists are only touched there. A null symptoms list leaves the reason field without
     * suggestions; an error only shows a toast.
     */
    private fun getDoctorVisitSymptoms() {
        cd.add(apiPro.getDoctorVisitSymptoms()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.payload.symptoms != null) {
                    // The cast throws ClassCastException if the deserialized list is not an
                    // ArrayList. The same list then backs the suggestion adapter.
                    symptomsDoctorVisit = it.payload.symptoms as ArrayList<String>
                    Log.e("getDoctorVisitSymptoms", "data; ${Gson().toJson(symptomsDoctorVisit)}")

                    val mAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, symptomsDoctorVisit)
                    findViewById<AppCompatAutoCompleteTextView>(R.id.etDOReason).setAdapter(mAdapter)
                }
            }, {
                Toast.makeText(mContext, "Could not retrieve symptoms", Toast.LENGTH_SHORT).show()
            }))
    }

    /**
     * One method serves both vaccine lists. Results go to vaccinesAdult for ADULT_VACCINATION and
     * to vaccinesPedia for any other type string, and that list then backs the matching field's
     * suggestions. Names are appended, so calling this twice for one type would repeat them.
     */
    private fun getVaccines(vaccinationType: String) {
        cd.add(apiPro.getVaccines(vaccinationType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (vaccinationType == "ADULT_VACCINATION") {
                    for (vaccine in it.payload) {
                        vaccinesAdult.add(vaccine.name)
                    }
                    val vaccineAdultAdapter =
                        ArrayAdapter(this, android.R.layout.simple_list_item_1, vaccinesAdult)
                    findViewById<AppCompatAutoCompleteTextView>(R.id.etVaccineA).setAdapter(
                        vaccineAdultAdapter
                    )
                }
                else {
                    for (vaccine in it.payload) {
                        vaccinesPedia.add(vaccine.name)
                    }
                    val vaccinePediaAdapter =
                        ArrayAdapter(this, android.R.layout.simple_list_item_1, vaccinesPedia)
                    findViewById<AppCompatAutoCompleteTextView>(R.id.etVaccineP).setAdapter(
                        vaccinePediaAdapter
                    )
                }
            }, {
                Toast.makeText(mContext, "Could not retrieve symptoms", Toast.LENGTH_SHORT).show()
            }))
    }

    /**
     * Collects every test_name into labsIndivTest. If the payload or any name is null, the !!
     * throws inside the success lambda, and RxJava routes that to the error lambda, which only
     * prints the trace. The list then stays empty or partial.
     */
    private fun getIndividualTests() {
        cd.add(apiPro.getIndividualTestsV2()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it != null) {
                    for (labTestPackage in it.payload!!) {
                        labsIndivTest.add(labTestPackage.test_name!!)
                    }
                    val individualTestAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, labsIndivTest)
                    findViewById<AppCompatAutoCompleteTextView>(R.id.etIndivTest).setAdapter(individualTestAdapter)
                }
            }, {
                it.printStackTrace()
            }))
    }

    private fun getPackages() {
        cd.add(apiPro.getPackagesV2()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.payload != null) {
                    // The whole payload is kept for id lookup, and each package_name is copied
                    // into labsPackages for suggestions and the add check. The cast needs the
                    // payload to be an ArrayList at runtime.
                    labsPackagesPayload = it.payload as ArrayList<LabTestPackage>

                    for (labTestPackage in it.payload) {
                        labsPackages.add(labTestPackage.package_name!!)
                    }

                    val packageAdapter =
                        ArrayAdapter(this, android.R.layout.simple_list_item_1, labsPackages)
                    findViewById<AppCompatAutoCompleteTextView>(R.id.etPackage).setAdapter(
                        packageAdapter
                    )
                }
            }, {
                it.printStackTrace()
            }))
    }

    /**
     * Maps chosen names to ids by scanning the full payload, so ids come out in payload order, not
     * in the order they were chosen. With payload [A id 1, B id 2] and chosen [B, A], the result
     * is [1, 2]. A name shared by two packages yields both ids, and a null id throws.
     */
    private fun getLabPackageIds(inputList: ArrayList<LabTestPackage>, chosenList: ArrayList<String>): ArrayList<String> {
        val outputList : ArrayList<String> = ArrayList()
        for (labPackage in inputList) {
            if (chosenList.contains(labPackage.package_name)) {
                outputList.add(labPackage.id!!)
            }
        }
        return outputList
    }

    /**
     * Picks the home service fee. Any package forces LABS_NEW_REGULAR. Otherwise the fee is
     * COVID_TEST_HSF if every test is in COVID_TESTS, then LABS_NEW_SAME_DAY if every test is in
     * SAME_DAY_LABS, else regular. The order matters, so a list that fits both sets gets the Covid
     * fee. An empty list satisfies containsAll, but createRequest only calls this with at least
     * one item.
     */
    private fun getDiagnosticHomeServiceFee(
        packagesList: ArrayList<String>,
        testList: ArrayList<String>
    ): Double {
        return when {
            packagesList.size > 0 -> {
                Constants.LABS_NEW_REGULAR
            }
            else -> {
                when {
                    Constants.COVID_TESTS.containsAll(testList) -> {
                        Constants.COVID_TEST_HSF
                    }
                    Constants.SAME_DAY_LABS.containsAll(testList) -> {
                        Constants.LABS_NEW_SAME_DAY
                    }
                    else -> {
                        Constants.LABS_NEW_REGULAR
                    }
                }
            }
        }.toDouble()
    }

    /**
     * Each show method sets all seven cards, so the cards for any earlier type are hidden no
     * matter what was shown before.
     */
    private fun showDoctorVisit() {
        findViewById<CardView>(R.id.cv_doctorVisit).visibility = View.VISIBLE
        findViewById<CardView>(R.id.cv_vaccinationA).visibility = View.GONE
        findViewById<CardView>(R.id.cv_vaccinationP).visibility = View.GONE
        findViewById<CardView>(R.id.cv_vaccinationSupply).visibility = View.GONE
        findViewById<CardView>(R.id.cv_diagnosticTest).visibility = View.GONE
        findViewById<CardView>(R.id.cv_diagnosticPackage).visibility = View.GONE
        findViewById<CardView>(R.id.cv_covidTest).visibility = View.GONE
    }

    /**
     * Both vaccination types show cv_vaccinationSupply alongside their own card.
     */
    private fun showVaccinationAdult() {
        findViewById<CardView>(R.id.cv_doctorVisit).visibility = View.GONE
        findViewById<CardView>(R.id.cv_vaccinationA).visibility = View.VISIBLE
        findViewById<CardView>(R.id.cv_vaccinationSupply).visibility = View.VISIBLE
        findViewById<CardView>(R.id.cv_vaccinationP).visibility = View.GONE
        findViewById<CardView>(R.id.cv_diagnosticTest).visibility = View.GONE
        findViewById<CardView>(R.id.cv_diagnosticPackage).visibility = View.GONE
        findViewById<CardView>(R.id.cv_covidTest).visibility = View.GONE
    }

    private fun showVaccinationPedia() {
        findViewById<CardView>(R.id.cv_doctorVisit).visibility = View.GONE
        findViewById<CardView>(R.id.cv_vaccinationA).visibility = View.GONE
        findViewById<CardView>(R.id.cv_vaccinationP).visibility = View.VISIBLE
        findViewById<CardView>(R.id.cv_vaccinationSupply).visibility = View.VISIBLE
        findViewById<CardView>(R.id.cv_diagnosticTest).visibility = View.GONE
        findViewById<CardView>(R.id.cv_diagnosticPackage).visibility = View.GONE
        findViewById<CardView>(R.id.cv_covidTest).visibility = View.GONE
    }

    /**
     * Laboratory shows the tests card and the packages card together, since a request may carry
     * either or both.
     */
    private fun showDiagnostic() {
        findViewById<CardView>(R.id.cv_doctorVisit).visibility = View.GONE
        findViewById<CardView>(R.id.cv_vaccinationA).visibility = View.GONE
        findViewById<CardView>(R.id.cv_vaccinationP).visibility = View.GONE
        findViewById<CardView>(R.id.cv_vaccinationSupply).visibility = View.GONE
        findViewById<CardView>(R.id.cv_diagnosticTest).visibility = View.VISIBLE
        findViewById<CardView>(R.id.cv_diagnosticPackage).visibility = View.VISIBLE
        findViewById<CardView>(R.id.cv_covidTest).visibility = View.GONE
    }

    private fun showCovidtest() {
        findViewById<CardView>(R.id.cv_doctorVisit).visibility = View.GONE
        findViewById<CardView>(R.id.cv_vaccinationA).visibility = View.GONE
        findViewById<CardView>(R.id.cv_vaccinationP).visibility = View.GONE
        findViewById<CardView>(R.id.cv_vaccinationSupply).visibility = View.GONE
        findViewById<CardView>(R.id.cv_diagnosticTest).visibility = View.GONE
        findViewById<CardView>(R.id.cv_diagnosticPackage).visibility = View.GONE
        findViewById<CardView>(R.id.cv_covidTest).visibility = View.VISIBLE
    }

    /**
     * Used at start-up and for any spinner label that matches no known type.
     */
    private fun hideRequestCards() {
        findViewById<CardView>(R.id.cv_doctorVisit).visibility = View.GONE
        findViewById<CardView>(R.id.cv_vaccinationA).visibility = View.GONE
        findViewById<CardView>(R.id.cv_vaccinationP).visibility = View.GONE
        findViewById<CardView>(R.id.cv_diagnosticTest).visibility = View.GONE
        findViewById<CardView>(R.id.cv_diagnosticPackage).visibility = View.GONE
        findViewById<CardView>(R.id.cv_vaccinationSupply).visibility = View.GONE
        findViewById<CardView>(R.id.cv_covidTest).visibility = View.GONE
    }

    /**
     * Checks etPxCity, etPxProvince and etAddress in that order; the first empty one takes focus
     * and false is returned. Text is not trimmed, so a field holding only spaces passes. Reaching
     * the final expression means all three were non-empty, so it returns true.
     */
    private fun isAddressValid(): Boolean {
        val address: String = findViewById<TextInputEditText>(R.id.etPxCity).text.toString()
        if (address.isEmpty()) {
            findViewById<TextInputEditText>(R.id.etPxCity).requestFocus()

            return false
        }

        val city: String = findViewById<TextInputEditText>(R.id.etPxProvince).text.toString()
        if (city.isEmpty()) {
            findViewById<TextInputEditText>(R.id.etPxProvince).requestFocus()

            return false
        }

        val province: String = findViewById<TextInputEditText>(R.id.etAddress).text.toString()
        if (province.isEmpty()) {
            findViewById<TextInputEditText>(R.id.etAddress).requestFocus()

            return false
        }

        return findViewById<TextInputEditText>(R.id.etPxCity).text.toString().isNotEmpty()
                && findViewById<TextInputEditText>(R.id.etPxProvince).text.toString().isNotEmpty()
                && findViewById<TextInputEditText>(R.id.etAddress).text.toString().isNotEmpty()
    }

    /**
     * The time picker sets hour and minute together, so they are either both -1 or both real
     * values.
     */
    private fun isTimeValid(): Boolean {
        return selectedHour > -1 && selectedMinute > -1
    }

    private fun isDateValid(): Boolean {
        return dateSelectedLong != null
    }

    /**
     * Short-circuits, so time and date are not checked once the address fails.
     */
    private fun isBaseRequestValid(): Boolean {
        return isAddressValid() && isTimeValid() && isDateValid()
    }

    private fun isDoctorVisitValid(): Boolean {
        return chosenSymptomsDoctorVisit.isNotEmpty()
    }

    private fun isVaccinesAdultValid(): Boolean {
        return chosenVaccinesAdult.isNotEmpty()
    }

    private fun isVaccinesPediaValid(): Boolean {
        return chosenVaccinesPedia.isNotEmpty()
    }

    private fun isPackageListValid(): Boolean {
        return chosenLabsPackages.isNotEmpty()
    }

    private fun isIndivTestListValid(): Boolean {
        return chosenLabsIndivTest.isNotEmpty()
    }

    /**
     * The counts only mean something after createRequest parses the fields; before that all are -1
     * and this returns false. At least one count must be positive: 0, 2, 0, 0 passes.
     */
    private fun isCovidTestValid(): Boolean {
        return (
                pcr > 0 || antigenSwab > 0 || antigenSaliva > 0 || antibodyKit > 0
                )
    }

    /**
     * Input is in UTC unix
     */
    private fun formatDate(input: Long): String {
        // Formats in UTC to match the picker's UTC-midnight milliseconds, giving the picked
        // calendar day as yyyy-MM-dd.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.timeInMillis = input

        val sdf = SimpleDateFormat("yyyy-MM-dd")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(calendar.time)
    }

    private fun createRequest() {
        // The schedule strings are built before any confirmation, as "yyyy-MM-dd HH:mm:00" pairs
        // one hour apart on the same date. The !! relies on isBaseRequestValid having passed,
        // which the submit handler ensures.
        val schedFrom = "${formatDate(dateSelectedLong!!)} ${formatTime(selectedHour, selectedMinute)}"
        val schedTo = "${formatDate(dateSelectedLong!!)} ${formatTime(selectedHour + 1, selectedMinute)}"

        // Declared before the listener so the lambda can capture it. It is assigned in the when
        // below before the dialog is shown, which is why the !! in the negative branch holds.
        var requestDialog : AlertDialog? = null
        val builder = AlertDialog.Builder(mContext, R.style.AlertDialogStyle)
            .setTitle("Create Appointment")
            .setMessage(getString(R.string.medcor_create_req))

        // One listener handles both buttons. Yes builds and sends the body for the current
        // requestType, reading the address fields and the supply switch at click time; No
        // dismisses the dialog.
        val listener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    when (requestType) {
                        Constants.REQ_TYPE_DO -> {
                            // A doctor visit sends the chosen reasons with both numeric fields set
                            // to 0.0 and all fees zero.
                            val mDoctorVisit = MedCorDoctorVisit(chosenSymptomsDoctorVisit, 0.0, 0.0)
                            // The first Address argument joins the address, city and province text
                            // with single spaces. Province and city are also passed on their own,
                            // and the two middle strings are empty.
                            val address = Address( "${findViewById<TextInputEditText>(R.id.etAddress).text} ${findViewById<TextInputEditText>(R.id.etPxCity).text} ${findViewById<TextInputEditText>(R.id.etPxProvince).text}",
                                "",
                                "",
                                province = findViewById<TextInputEditText>(R.id.etPxProvince).text.toString(),
                                city = findViewById<TextInputEditText>(R.id.etPxCity).text.toString())
                            medcor_create_req(buildRequest(address, requestType, userId, schedFrom, schedTo, profileId, fees = Fees(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0), mDoctorVisit, null, null, null, null))
                        }
                        Constants.REQ_TYPE_VA -> {
                            // administration_only is 1 when swVaccineSupply is on and 0 otherwise;
                            // dxc_valid is fixed to "No".
                            val mVaccination =
                                MedCorVaccination(
                                    dxc_valid = "No",
                                    administration_only = if (findViewById<Switch>(R.id.swVaccineSupply).isChecked) 1 else 0,
                                    vaccines = chosenVaccinesAdult
                                )
                            val address = Address( "${findViewById<TextInputEditText>(R.id.etAddress).text} ${findViewById<TextInputEditText>(R.id.etPxCity).text} ${findViewById<TextInputEditText>(R.id.etPxProvince).text}",
                                "",
                                "",
                                province = findViewById<TextInputEditText>(R.id.etPxProvince).text.toString(),
                                city = findViewById<TextInputEditText>(R.id.etPxCity).text.toString())
                            // `vaccineTags` is passed as the request's tag list.
                            val vaccineTags = arrayListOf("Regular")

                            // Only adult vaccination sends a tag list; every other type passes
                            // null for the tag.
                            medcor_create_req(buildRequest(address, requestType, userId, schedFrom, schedTo, profileId, Fees(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0), null, mVaccination, null, null, vaccineTags))
                        }
                        Constants.REQ_TYPE_VP -> {
                            val mVaccination =
                                MedCorVaccination(
                                    dxc_valid = "No",
                                    administration_only = if (findViewById<Switch>(R.id.swVaccineSupply).isChecked) 1 else 0,
                                    vaccines = chosenVaccinesPedia
                                )
                            Log.e("buildRequest","data: ${Gson().toJson(mVaccination)}")
                            val address = Address( "${findViewById<TextInputEditText>(R.id.etAddress).text} ${findViewById<TextInputEditText>(R.id.etPxCity).text} ${findViewById<TextInputEditText>(R.id.etPxProvince).text}",
                                "",
                                "",
                                province = findViewById<TextInputEditText>(R.id.etPxProvince).text.toString(),
                                city = findViewById<TextInputEditText>(R.id.etPxCity).text.toString())
                            medcor_create_req(buildRequest(address, requestType, userId, schedFrom, schedTo, profileId = profileId, Fees(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0), null, mVaccination, null, null, null))
                        }
                        Constants.REQ_TYPE_DI -> {
                            // Package names are turned into ids here, while individual tests are
                            // sent as names.
                            val labsPackageIds = getLabPackageIds(labsPackagesPayload, chosenLabsPackages)
                            val mDiagnostic =
                                MedCorDiagnostic(
                                        individual_test = chosenLabsIndivTest,
                                        lab_packages = labsPackageIds,
                                        request_form = arrayListOf(),
                                        revamp = "Yes"
                                )
                            val address = Address( "${findViewById<TextInputEditText>(R.id.etAddress).text} ${findViewById<TextInputEditText>(R.id.etPxCity).text} ${findViewById<TextInputEditText>(R.id.etPxProvince).text}",
                                "",
                                "",
                                province = findViewById<TextInputEditText>(R.id.etPxProvince).text.toString(),
                                city = findViewById<TextInputEditText>(R.id.etPxCity).text.toString())
                            // The diagnostic fee is the only non-zero fee sent in any request,
                            // placed in the fourth Fees argument.
                            val diagnosticHomeServiceFee = getDiagnosticHomeServiceFee(chosenLabsPackages, chosenLabsIndivTest)

                            medcor_create_req(buildRequest(address, requestType, userId, schedFrom, schedTo, profileId, fees = Fees(0.0, 0.0, 0.0, diagnosticHomeServiceFee, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0), null, null, mDiagnostic, null, null))
                        }
                        Constants.REQ_TYPE_CT -> {
                            // The counts were parsed when the dialog was opened, and the fields
                            // are not read again on Yes.
                            val mCovidTest =
                                CovidTest(
                                    pcr = pcr,
                                    antigen_saliva = antigenSaliva,
                                    antibody_kit = antibodyKit,
                                    antigen_swab = antigenSwab
                                )
                            val address = Address( "${findViewById<TextInputEditText>(R.id.etAddress).text} ${findViewById<TextInputEditText>(R.id.etPxCity).text} ${findViewById<TextInputEditText>(R.id.etPxProvince).text}",
                                "",
                                "",
                                province = findViewById<TextInputEditText>(R.id.etPxProvince).text.toString(),
                                city = findViewById<TextInputEditText>(R.id.etPxCity).text.toString())

                            medcor_create_req(buildRequest(address, requestType, userId, schedFrom, schedTo, profileId, fees = Fees(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0), null, null, null, mCovidTest, null))
                        }
                    }
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    requestDialog!!.dismiss()
                }
            }
        }

        // Each branch shows the confirmation dialog only when its own selection is non-empty, and
        // shows a toast otherwise. Laboratory needs at least one package or one test.
        when (requestType) {
            Constants.REQ_TYPE_DO -> {
                if (isDoctorVisitValid()) {
                    builder.setPositiveButton("Yes", listener)
                    builder.setNegativeButton("No", listener)
                    requestDialog = builder.create()
                    requestDialog.show()
                }
                else {
                    Toast.makeText(mContext, "Please select a reason for the request", Toast.LENGTH_SHORT).show()
                }
            }
            Constants.REQ_TYPE_VA -> {
                if (isVaccinesAdultValid()) {
                    builder.setPositiveButton("Yes", listener)
                    builder.setNegativeButton("No", listener)
                    requestDialog = builder.create()
                    requestDialog.show()
                }
                else {
                    Toast.makeText(mContext, "Please select a vaccine", Toast.LENGTH_SHORT).show()
                }
            }
            Constants.REQ_TYPE_VP -> {
                if (isVaccinesPediaValid()) {
                    builder.setPositiveButton("Yes", listener)
                    builder.setNegativeButton("No", listener)
                    requestDialog = builder.create()
                    requestDialog.show()
                }
                else {
                    Toast.makeText(mContext, "Please select a vaccine", Toast.LENGTH_SHORT).show()
                }
            }
            Constants.REQ_TYPE_DI -> {
                if (isPackageListValid() || isIndivTestListValid()) {
                    builder.setPositiveButton("Yes", listener)
                    builder.setNegativeButton("No", listener)
                    requestDialog = builder.create()
                    requestDialog.show()
                }
                else {
                    Toast.makeText(mContext, "Please select a laboratory package or a test", Toast.LENGTH_SHORT).show()
                }
            }
            Constants.REQ_TYPE_CT -> {
                // An empty field counts as 0. Any other text goes through toInt(), which throws
                // NumberFormatException for non-digits or values outside the Int range.
                pcr = if (findViewById<TextInputEditText>(R.id.etpcr).text.toString()
                        .isEmpty()
                ) {
                    0
                } else {
                    findViewById<TextInputEditText>(R.id.etpcr).text.toString().toInt()
                }

                antigenSaliva = if (findViewById<TextInputEditText>(R.id.etAntigenSaliva).text.toString()
                        .isEmpty()
                ) {
                    0
                } else {
                    findViewById<TextInputEditText>(R.id.etAntigenSaliva).text.toString().toInt()
                }

                antigenSwab = if (findViewById<TextInputEditText>(R.id.etAntigenSwab).text.toString()
                        .isEmpty()
                ) {
                    0
                } else {
                    findViewById<TextInputEditText>(R.id.etAntigenSwab).text.toString().toInt()
                }

                antibodyKit = if (findViewById<TextInputEditText>(R.id.etAntibodyKit).text.toString()
                        .isEmpty()
                ) {
                    0
                } else {
                    findViewById<TextInputEditText>(R.id.etAntibodyKit).text.toString().toInt()
                }

                // For example, all four fields left empty give 0, 0, 0, 0, which produces the
                // "must not be zero" toast.
                if (isCovidTestValid()) {
                    builder.setPositiveButton("Yes", listener)
                    builder.setNegativeButton("No", listener)
                    requestDialog = builder.create()
                    requestDialog.show()
                }
                else {
                    Toast.makeText(mContext, "Value of tests must not be zero", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                Toast.makeText(mContext, "Please select a request type", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Wraps the pieces into a MedcoorRequest with state RequestStates.NEW.toString(). The
     * remaining positional fields get fixed empty strings, 0.0 and 0. Each call from createRequest
     * passes exactly one non-null type object.
     */
    private fun buildRequest(
        address: Address,
        requestType: String,
        userId: String,
        schedFrom: String,
        schedTo: String,
        profileId: String,
        fees: Fees,
        doctorVisitObject: MedCorDoctorVisit? = null,
        vaccination: MedCorVaccination? = null,
        diagnostic: MedCorDiagnostic? = null,
        covidTest: CovidTest? = null,
        tag: List<String>?
    ): MedcoorRequest {
        return MedcoorRequest(
            requestType,
            RequestStates.NEW.toString(),
            userId,
            schedFrom,
            schedTo,
            address,
            "",
            "",
            fees,
            0.0,
            profileId,
            doctorVisitObject,
            vaccination,
            diagnostic,
            covidTest,
            "",
            0,
            "",
            tag,
            ""
        )
    }

    /**
     * Shows the shared wait dialog again, posts the body, and hides the dialog on both success and
     * error. Only a message equal to "success." (ignoring case) shows the confirmation toast and
     * closes the screen; any other message leaves the form open.
     */
    private fun medcor_create_req(medcorRequest: MedcoorRequest) {
        dialogbar!!.show()
        cd.add(apiPro.medcorCreateRequest(medcorRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dialogbar!!.hide()
                if (it.message.equals("success.", true)) {
                    Toast.makeText(mContext, "Appointment has been created", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }, {
                dialogbar!!.hide()
                Toast.makeText(mContext, "Could not retrieve symptoms", Toast.LENGTH_SHORT).show()
            }))
    }

}
