/*
 * Collects one medicine prescription through a form of autocomplete fields and hands it back to
 * the caller, either replacing an entry in the list of prescriptions the caller passed in or
 * appending to it. onCreate reads that list, an optional mode/index pair and an optional origin
 * from the intent extras, then initViews wires the suggestion adapters, focus listeners, text
 * watchers and buttons. getMedicines loads medicine names in the background, and only when that
 * succeeds does it attach the name field's adapter and watcher. For each field, text longer than
 * three characters that is not in its suggestion list, while no dropdown is showing, reveals a
 * "not found" row whose Yes button moves focus onward and whose No button clears the field.
 * checkFields gates both the preview launch and the submit, which sets an OK result carrying the
 * updated list and finishes.
 */
package com.renronia.app.aideprofessionals.features.soap.plan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatMedicines
import com.renronia.app.aideprofessionals.data.response_bodies.soap.GetMedicinesResponse
import com.renronia.app.aideprofessionals.features.soap.SoapActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_prescription_v2.*

class PrescriptionV2Activity : AppCompatActivity() {

    // Set to this activity in onCreate and used as the context for the preview intent and the
    // toasts.
    private lateinit var mContext: Context
    // Collects the subscription made by getMedicines.
    private val cd = CompositeDisposable()
    // Filled from AideRxService.commonApi in onCreate; the non-null assertion there means the
    // activity cannot get past that line with a null API.
    private lateinit var apiCommon: AideProApi
    // Generic names from the medicines response, appended in getMedicines. It is the name field's
    // suggestion list and the set its watcher checks, and it stays empty until that request
    // succeeds.
    private var medicinesList = ArrayList<String>()
    // Starts empty and receives the caller's "prescriptions" list. Submit either overwrites the
    // entry at intIndex or appends to the list, then returns the whole list.
    private var medicinePrescriptions: MutableList<ChatMedicines> = mutableListOf()
    var arrTemp: List<String> = mutableListOf()
    // Compared with "PLAN" on submit to choose the result intent's component; stays empty when the
    // "origin" extra is absent.
    var strOrigin: String = ""
    /** Mode - to check whether user opened for edit or new input */
    var strMode: String = ""
    // Position in medicinePrescriptions to overwrite in edit mode. It stays -1 unless the "mode"
    // extra is present; Bundle.getInt yields 0 if "index" is missing.
    var intIndex: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before initViews, because the synthetic view properties
        // resolve against it.
        setContentView(R.layout.activity_prescription_v2)

        mContext = this
        apiCommon = AideRxService.commonApi!!

        // Get Prescription details from the intent extras
        if (intent != null) {
            // Precondition: extras and a "prescriptions" parcelable list must be present, because
            // both are force-unwrapped and cast.
            medicinePrescriptions.addAll(intent!!.extras!!.getParcelableArrayList<ChatMedicines>("prescriptions") as MutableList<ChatMedicines>)
            // Mode and index are read only as a pair. Without "mode", strMode stays empty and
            // submit always appends.
            if (intent!!.extras!!.containsKey("mode")) {
                strMode = intent!!.extras!!.getString("mode") as String
                intIndex = intent!!.extras!!.getInt("index")
            }
            if (intent!!.extras!!.containsKey("origin")) {
                strOrigin = intent!!.extras!!.getString("origin") as String
            }
        }

        initViews()
    }


    private fun initViews() {
        val toolbar: Toolbar = findViewById(R.id.app_bar)
        toolbar.setTitle(R.string.prescription)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // Navigation goes through onBackPressed, which finishes without setting a result here, so
        // the caller's list is left unchanged.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Get List of all medicine Names from API
        getMedicines()

        // Medicines Instructions List to populate autocompletetextview
        val adapterIntr = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            Constants.MEDS_INSTRUCTIONS
        )
        // Instructions, formulation and both frequency fields draw their suggestions from fixed
        // Constants lists; only the medicine name list comes from the API.
        et_instructions.setAdapter(adapterIntr)

        val adapterFormulation = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            Constants.MEDS_FORMULATION
        )
        et_formulation.setAdapter(adapterFormulation)

        val adapterFrequency = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            Constants.MEDS_FREQ
        )
        // et_frequency1 goes out as "frequency" and et_frequency2 as "duration" in the preview
        // bundle.
        et_frequency1.setAdapter(adapterFrequency)

        val adapterFrequency2 = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            Constants.MEDS_FREQ2
        )
        et_frequency2.setAdapter(adapterFrequency2)


        // Choose Medicine Name
        et_medicineName.onFocusChangeListener = object : View.OnFocusChangeListener {
            // Focusing a field opens its dropdown without typing. Losing focus on any of the five
            // fields hides every not-found row, not just this field's own.
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus)
                    et_medicineName.showDropDown()
                else  //Set All not found Visibility = GONE
                    resetVisibility()
            }
        }
        // Choose Instruction
        et_instructions.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus)
                    et_instructions.showDropDown()
                else  //Set All not found Visibility = GONE
                    resetVisibility()
            }
        }
        // Choose Formulation
        et_formulation.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus)
                    et_formulation.showDropDown()
                else  //Set All not found Visibility = GONE
                    resetVisibility()
            }
        }
        // Choose Frequency 1
        et_frequency1.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus)
                    et_frequency1.showDropDown()
                else  //Set All not found Visibility = GONE
                    resetVisibility()
            }
        }
        // Choose Frequency 2
        et_frequency2.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus)
                    et_frequency2.showDropDown()
                else  //Set All not found Visibility = GONE
                    resetVisibility()
            }
        }

        // Text Changed Listeners to add a Field
        // Intructions Addition option
        et_instructions.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Example: typing "Take after meals" (16 chars) when it is not in MEDS_INSTRUCTIONS
            // and the popup is closed shows the row. Text of 1 to 3 characters leaves the row as
            // it was, and empty text hides it.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length > 3) {

                    tv_instructionNotFound.text =
                        resources.getString(R.string.medicine_suggest_add, s.toString())

                    // Only the background changes. The submit handler runs checkFields again, so a
                    // gray button still accepts clicks.
                    if (checkFields())
                        btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate)
                    else
                        btnSubmitMed.background =
                            resources.getDrawable(R.drawable.button_elevate_gray)

                    // Instruction Not in List
                    if (!Constants.MEDS_INSTRUCTIONS.contains(s.toString())) {
                        // While the popup is open the user may still pick a suggestion, so the
                        // prompt stays hidden.
                        if (!et_instructions.isPopupShowing)
                            ll_instructionNotFound.visibility = View.VISIBLE
                        else  //Set All not found Visibility = GONE
                            ll_instructionNotFound.visibility = View.GONE
                    } else  //Set All not found Visibility = GONE
                        ll_instructionNotFound.visibility = View.GONE
                } else if (s.toString().length == 0) { //Word is Empty
                    //Set All not found Visibility = GONE
                    ll_instructionNotFound.visibility = View.GONE
                }
            }
        })

        // Amount Purchase Addition Option
        et_butAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // This watcher only restyles the submit button, and only above three characters. A
            // short amount such as "10" never triggers the restyle.
            override fun afterTextChanged(s: Editable?) {

                if (s.toString().length > 3) {
                    if (checkFields())
                        btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate)
                    else
                        btnSubmitMed.background =
                            resources.getDrawable(R.drawable.button_elevate_gray)
                }
            }
        })

        // Amount Dose  Addition Option
        et_amount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                // Same rule as the purchase amount: a dose of three or fewer characters does not
                // update the button.
                if (s.toString().length > 3) {
                    if (checkFields())
                        btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate)
                    else
                        btnSubmitMed.background =
                            resources.getDrawable(R.drawable.button_elevate_gray)
                }
            }
        })

        // Additional Instructions Addition Option
        et_addtlInstruction.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                // Additional instructions are optional in checkFields, but long text here still
                // re-evaluates the button style.
                if (s.toString().length > 3) {
                    if (checkFields())
                        btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate)
                    else
                        btnSubmitMed.background =
                            resources.getDrawable(R.drawable.button_elevate_gray)
                }
            }
        })


        // Formulation Addition Option
        et_formulation.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Same flow as instructions, checked against MEDS_FORMULATION, with ll_formulation
                // as the not-found row.
                if (s.toString().length > 3) {

                    if (checkFields())
                        btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate)
                    else
                        btnSubmitMed.background =
                            resources.getDrawable(R.drawable.button_elevate_gray)

                    tv_formulationNotFound.text =
                        resources.getString(R.string.medicine_suggest_add, s.toString())

                    // Formulation Not in List
                    if (!Constants.MEDS_FORMULATION.contains(s.toString())) {
                        if (!et_formulation.isPopupShowing)
                            ll_formulation.visibility = View.VISIBLE
                        else
                            ll_formulation.visibility = View.GONE
                    } else  //Set All not found Visibility = GONE
                        ll_formulation.visibility = View.GONE
                } else if (s.toString().length == 0) { //Word is Empty
                    //Set All not found Visibility = GONE
                    ll_formulation.visibility = View.GONE
                }
            }
        })


        // Frequency 1 Addition Option
        et_frequency1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                // Checked against MEDS_FREQ; the row for this field is ll_frequency1.
                if (s.toString().length > 3) {

                    if (checkFields())
                        btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate)
                    else
                        btnSubmitMed.background =
                            resources.getDrawable(R.drawable.button_elevate_gray)

                    tv_frequency1NotFound.text =
                        resources.getString(R.string.medicine_suggest_add, s.toString())

                    // Frequency Not in List
                    if (!Constants.MEDS_FREQ.contains(s.toString())) {
                        if (!et_frequency1.isPopupShowing)
                            ll_frequency1.visibility = View.VISIBLE
                        else  //Set All not found Visibility = GONE
                            ll_frequency1.visibility = View.GONE
                    } else  //Set All not found Visibility = GONE
                        ll_frequency1.visibility = View.GONE
                } else if (s.toString().length == 0) { //Word is Empty
                    //Set All not found Visibility = GONE
                    ll_frequency1.visibility = View.GONE
                }
            }
        })

        // Frequency 2 Addition Option
        et_frequency2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                // Checked against MEDS_FREQ2; the row for this field is ll_frequency2.
                if (s.toString().length > 3) {

                    if (checkFields())
                        btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate)
                    else
                        btnSubmitMed.background =
                            resources.getDrawable(R.drawable.button_elevate_gray)

                    tv_frequency2NotFound.text =
                        resources.getString(R.string.medicine_suggest_add, s.toString())

                    // Frequency Not in List
                    if (!Constants.MEDS_FREQ2.contains(s.toString())) {
                        if (!et_frequency2.isPopupShowing)
                            ll_frequency2.visibility = View.VISIBLE
                        else  //Set All not found Visibility = GONE
                            ll_frequency2.visibility = View.GONE
                    } else  //Set All not found Visibility = GONE
                        ll_frequency2.visibility = View.GONE

                } else if (s.toString().length == 0) { //Word is Empty
                    //Set All not found Visibility = GONE
                    ll_frequency2.visibility = View.GONE
                }
            }
        })

        // Add Options Handling - Medicine Name
        btn_No1.setOnClickListener {
            //Not Clicked Functionality
            noClicked(et_medicineName, ll_notFoundMedicineName)
        }
        // The Yes buttons chain focus forward: name to purchase amount, instructions to dose,
        // formulation to frequency 1, frequency 1 to frequency 2, and frequency 2 to additional
        // instructions.
        btn_Yes1.setOnClickListener {
            //Yes Clicked Functionality
            yesClicked(et_butAmount, ll_notFoundMedicineName)
        }

        // Add Options Handling - Instructions
        btn_No2.setOnClickListener {
            //Not Clicked Functionality
            noClicked(et_instructions, ll_instructionNotFound)
        }
        btn_Yes2.setOnClickListener {
            //Yes Clicked Functionality
            yesClicked(et_amount, ll_instructionNotFound)
        }

        // Add Options Handling - Formulation
        btn_No3.setOnClickListener {
            //Not Clicked Functionality
            noClicked(et_formulation, ll_formulation)
        }
        btn_Yes3.setOnClickListener {
            //Yes Clicked Functionality
            yesClicked(et_frequency1, ll_formulation)
        }

        // Add Options Handling - Frequency 1
        btn_No4.setOnClickListener {
            //Not Clicked Functionality
            noClicked(et_frequency1, ll_frequency1)
        }
        btn_Yes4.setOnClickListener {
            //Yes Clicked Functionality
            yesClicked(et_frequency2, ll_frequency1)
        }

        // Add Options Handling - Frequency 2
        btn_No5.setOnClickListener {
            //Not Clicked Functionality
            noClicked(et_frequency2, ll_frequency2)
        }
        btn_Yes5.setOnClickListener {
            //Yes Clicked Functionality
            yesClicked(et_addtlInstruction, ll_frequency2)
        }

        // Preview Button Click
        btnPreview.setOnClickListener {
            // Preview needs the same seven fields as submit and passes the raw texts under their
            // own bundle keys.
            var blnCheck = checkFields()
            if (blnCheck) {
                val intent = Intent(mContext, PrescriptionPreviewActivity::class.java)
                val bundle = Bundle()
                bundle.putString("medicine_name", et_medicineName.text.toString())
                bundle.putString("amount_buy", et_butAmount.text.toString())
                bundle.putString("instructions", et_instructions.text.toString())
                bundle.putString("amount", et_amount.text.toString())
                bundle.putString("form", et_formulation.text.toString())
                bundle.putString("frequency", et_frequency1.text.toString())
                bundle.putString("duration", et_frequency2.text.toString())
                // "notes" is put only when non-empty, so the preview sees the key missing rather
                // than an empty string.
                if (et_addtlInstruction.text.toString().length > 0)
                    bundle.putString("notes", et_addtlInstruction.text.toString())

                intent.putExtras(bundle)

                // Started without expecting a result, so the form keeps its contents when the user
                // comes back.
                startActivity(intent)
            } else
                Toast.makeText(
                    mContext,
                    "Please fill up all the fields to see the preview",
                    Toast.LENGTH_SHORT
                ).show()
        }

        // Submit Button Click
        btnSubmitMed.setOnClickListener {
            var blnCheck = checkFields()
            val intIn: Intent
            if (blnCheck) {

                // Arguments are positional. Frequency 1 is lowercased only here, not in the
                // preview, and two positions are passed empty strings.
                val medicines = ChatMedicines(
                    et_medicineName.text.toString(),
                    et_instructions.text.toString(),
                    et_amount.text.toString(),
                    et_formulation.text.toString(),
                    et_frequency1.text.toString().toLowerCase(),
                    et_frequency2.text.toString(),
                    "",
                    et_addtlInstruction.text.toString(),
                    et_butAmount.text.toString(),
                    ""
                )

                // Based on Origin - Soap/Plan Activity -> Target of the result intent
                if (strOrigin == "PLAN")
                    // An origin of "PLAN" puts SoapActivity on the result intent; any other value,
                    // including empty, puts PlanActivity. setResult only delivers the intent's
                    // extras to the caller and starts nothing.
                    intIn = Intent(this@PrescriptionV2Activity, SoapActivity::class.java)
                else
                    intIn = Intent(this@PrescriptionV2Activity, PlanActivity::class.java)

                // Check mode - whether user is editing/adding new Prescriptions
                if (strMode.equals("edit") && intIndex > -1 && medicinePrescriptions.size > 0)
                    // Example: mode "edit", intIndex 2 and a list of 3 entries overwrites the
                    // third entry. intIndex must be below the list size, because set does not grow
                    // the list.
                    medicinePrescriptions.set(intIndex, medicines)
                else
                    medicinePrescriptions.add(medicines)

                val bundle = Bundle()
                // The cast needs a runtime ArrayList; mutableListOf backs this list with one on
                // the JVM.
                bundle.putParcelableArrayList(
                    "prescriptions",
                    medicinePrescriptions as ArrayList<ChatMedicines>
                )
                intIn.putExtras(bundle)
                // The caller reads the complete list from the "prescriptions" extra, not just the
                // new entry.
                setResult(Activity.RESULT_OK, intIn)

                finish()
            } else
                Toast.makeText(
                    mContext,
                    "Please fill up all the fields before submitting the prescription",
                    Toast.LENGTH_SHORT
                ).show()
        }
    }

    // Seven fields must be non-empty; additional instructions are not required. Whitespace counts
    // as content, so a single space passes.
    private fun checkFields(): Boolean {

        return et_medicineName.text.toString().length > 0 &&
                et_butAmount.text.toString().length > 0 &&
                et_instructions.text.toString().length > 0 &&
                et_amount.text.toString().length > 0 &&
                et_formulation.text.toString().length > 0 &&
                et_frequency1.text.toString().length > 0 &&
                et_frequency2.text.toString().length > 0
    }

    // Hides all five not-found rows at once; every focus-loss listener calls it.
    private fun resetVisibility() {
        ll_instructionNotFound.visibility = View.GONE
        ll_formulation.visibility = View.GONE
        ll_frequency1.visibility = View.GONE
        ll_frequency2.visibility = View.GONE
        ll_notFoundMedicineName.visibility = View.GONE
    }

    private fun getMedicines() {
        // The request runs on the IO scheduler and its callbacks run on the main thread, so the
        // callbacks may touch views directly.
        cd.add(
            apiCommon.getMedicines()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<GetMedicinesResponse> { response -> // Success
                    Log.e("meds", "success")
                    // Each item's generic_name is appended in payload order, with no
                    // de-duplication.
                    for (medicine in response.payload)
                        medicinesList.add(medicine.generic_name)

                    val adapter = ArrayAdapter(
                        this,
                        android.R.layout.simple_list_item_1,
                        medicinesList
                    )
                    // The adapter and the watcher below exist only after success. On failure the
                    // name field has no suggestions, and its not-found row never appears.
                    et_medicineName.setAdapter(adapter)

                    //Add Text Watcher to check if medicine in Medicine List
                    et_medicineName.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {

                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {

                        }

                        override fun afterTextChanged(s: Editable?) {
                            // Unlike the other watchers, this one never restyles the submit
                            // button.
                            if (s.toString().length > 3) {
                                //Name Not in Meds list
                                tv_addQuestionMedicineName.text =
                                    resources.getString(R.string.medicine_suggest_add, s.toString())

                                // Compared with the fetched generic names using exact,
                                // case-sensitive equality.
                                if (!medicinesList.contains(s.toString())) {
                                    if (!et_medicineName.isPopupShowing)
                                        ll_notFoundMedicineName.visibility = View.VISIBLE
                                    else  //Set All not found Visibility = GONE
                                        ll_notFoundMedicineName.visibility = View.GONE
                                } else
                                    ll_notFoundMedicineName.visibility = View.GONE


                            } else if (s.toString().length == 0)
                                ll_notFoundMedicineName.visibility = View.GONE
                        }
                    })
                },
                    Consumer<Throwable> { t -> // Error
                        Log.e("meds", "unsuccess")
                        // On error the request is only logged; no message is shown to the user.
                        Log.e("meds", "msge: " + t.message)
                    })
        )
    }

    /** User has selected the option add field - Move cursor to next field */
    private fun yesClicked(
        et_nextFocus: AutoCompleteTextView,
        ll_notFound: LinearLayout
    ) {
        // The typed value is kept unchanged, so accepting it lets free text that is not in the
        // list pass into the prescription.
        et_nextFocus.requestFocus()
        ll_notFound.visibility = View.GONE
    }

    /** User has selected the option not to add field - Reset the selected Field */
    private fun noClicked(
        et_current: AutoCompleteTextView,
        ll_notFound: LinearLayout
    ) {
        // Clearing the text also fires the field's watcher with empty text, which hides the row;
        // setting GONE here covers the medicine name field when its watcher was never attached.
        et_current.setText("")
        ll_notFound.visibility = View.GONE
    }

}
