/*
 * Collects one medicine prescription on an Android form and returns the updated prescription list
 * to the calling screen. onCreate reads the list, plus an optional mode, index and origin, from
 * the intent extras, and may pre-fill the form from one entry. initViews then loads suggestion
 * lists, attaches autocomplete adapters and text watchers, and wires the buttons. The watchers
 * restyle the submit button through checkFields and show "add this value?" panels whose Yes/No
 * buttons move focus or clear the field. Submit builds a ChatMedicines, replaces or appends it in
 * medicinePrescriptions, and sends the whole list back through setResult before finishing.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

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
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatPrescriptions
import com.renronia.app.aideprofessionals.data.response_bodies.soap.GetMedicinesResponse
import com.renronia.app.aideprofessionals.features.soap.plan.PrescriptionPreviewActivity
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_prescription_v2.*

class ChatPrescriptionV2Activity : AppCompatActivity() {

    // Set to this activity in onCreate and used as the context for Intents and Toasts.
    private lateinit var mContext: Context
    // Read from AideRxService.commonApi with !!, so onCreate throws if that value is null; the
    // only caller in this class is getMedicines.
    private lateinit var apiCommon: AideProApi
    // Holds the subscription created by getMedicines.
    private val cd: CompositeDisposable = CompositeDisposable()
    // Names of the medicines already in medicinePrescriptions, filled in initViews; initViews uses
    // it to filter the name suggestions.
    var medicinesList: ArrayList<String> = ArrayList()

    // Entries parsed from the medicines.txt asset; each entry's toString text is what gets
    // compared and offered as a suggestion.
    private var chatMedicinesList = listOf<ChatPrescriptions>()
    // saved prescriptions in array list
    private var medicinePrescriptions: MutableList<ChatMedicines> = ArrayList()

    // Suggestions for the medicine name field: every asset entry whose text does not exactly match
    // a medicine already in the list. The name watcher also uses it to decide whether the typed
    // text is a known value.
    var arrTemp: MutableList<String> = mutableListOf()

    // Comes from the "origin" extra; "PLAN" selects ChatSoapActivity as the result intent's class,
    // and any other value selects ChatSoapPlanActivity.
    var strOrigin: String = ""
    // Comes from the "mode" extra; only the value "edit" makes submit replace an entry instead of
    // appending one.
    var strMode: String = ""
    // Position of the entry to pre-fill and, in edit mode, to replace; -1 means no entry is
    // selected.
    var intIndex: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prescription_v2)
        mContext = this

        // The !! throws a NullPointerException here if the shared API instance has not been set.
        apiCommon = AideRxService.commonApi!!

        if (intent != null) {
            // The "prescriptions" extra is required: if the extras or that key are missing,
            // casting the null result to a non-null list throws.
            medicinePrescriptions.addAll(intent.extras?.getParcelableArrayList<ChatMedicines>("prescriptions") as MutableList<ChatMedicines>)
            // "index" is read only when "mode" is present. Bundle.getInt returns 0 for a missing
            // key, so a mode without an index selects the first entry.
            if (intent.extras!!.containsKey("mode")) {
                strMode = intent?.extras!!.getString("mode") as String
                intIndex = intent?.extras!!.getInt("index")
            }

            if(intent.extras!!.containsKey("origin")) {
                strOrigin=intent.extras!!.getString("origin") as String
            }
        }



        // Pre-filling depends only on the index and a non-empty list, not on the mode. The index
        // must also be below the list size or the lookups throw. Example: index 2 with 3 entries
        // fills the form from the third entry.
        if (intIndex > -1 && medicinePrescriptions.size > 0) {
            et_medicineName.setText(medicinePrescriptions[intIndex].name)
            et_butAmount.setText(medicinePrescriptions[intIndex].quantity)
            et_instructions.setText(medicinePrescriptions[intIndex].dose1)
            et_amount.setText(medicinePrescriptions[intIndex].dose2)
            et_formulation.setText(medicinePrescriptions[intIndex].dose3)
            et_frequency1.setText(medicinePrescriptions[intIndex].frequency)
            et_frequency2.setText(medicinePrescriptions[intIndex].duration1)
            et_addtlInstruction.setText(medicinePrescriptions[intIndex].instruction)

            // The text watchers are attached later in initViews, so setting the text above does
            // not restyle the button; this check sets the first style.
            if(checkFields()) {
                btnSubmitMed.background = this.resources.getDrawable(R.drawable.button_elevate)
            }
            else {
                btnSubmitMed.background = this.resources.getDrawable(R.drawable.button_elevate_gray)
            }
        }

        // Called after the pre-fill, so the pre-filled values do not trigger the watchers, and
        // every "not found" panel keeps its layout default.
        initViews()
    }

    // Wires the whole form: suggestion data and adapters, focus listeners, text watchers, Yes/No
    // prompt buttons, preview and submit. onCreate calls it once, after the pre-fill.
    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        toolbar.setTitle(R.string.prescription)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener {
            onBackPressed()

        }

        // Reads the whole asset as text and parses it as a JSON array of ChatPrescriptions; a
        // missing asset or malformed JSON throws and stops onCreate.
        val file = application.assets.open("medicines.txt")
        val jsonString: String = file.bufferedReader().use { it.readText() }
        chatMedicinesList = Gson().fromJson(jsonString,
            Array<ChatPrescriptions>::class.java).toList()

        Log.e("medicines", "list:  $chatMedicinesList")
        // These names are the ones already added to the list, and they are filtered out of the
        // suggestions below.
        for (medicines in medicinePrescriptions) {
            medicinesList.add(medicines.name)
        }

        // exclude strings from chatMedicineList that exists in medicinesList (medicine names that were already added in the plan)
        for (prescriptions in chatMedicinesList) {
            // The match is the entry's toString text compared exactly, case-sensitive, with the
            // stored name.
            if (medicinesList.contains(prescriptions.toString())) {
                println("CONTAINS : $prescriptions")
                continue
            }
            else {
                arrTemp.add(prescriptions.toString())
            }
        }

        // ArrayAdapter filters arrTemp as the user types, so the dropdown shows only matching
        // suggestions.
        val meds = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
             arrTemp
        )

        et_medicineName.setAdapter(meds)
        et_medicineName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Every edit restyles the submit button. The "add this medicine?" panel is evaluated
            // only for text longer than 3 characters. Example: typing "Para" that is not in
            // arrTemp, with the dropdown closed, shows the panel; 1 to 3 characters leave the
            // panel as it was; empty text hides it.
            override fun afterTextChanged(s: Editable?) {
                if(checkFields()) {
                    btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate)
                }
                else {
                    btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate_gray)
                }

                if (s.toString().length > 3) {

                    if(checkFields()) {
                        btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate)
                    }
                    else {
                        btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate_gray)
                    }

                    // The prompt repeats the typed text through the medicine_suggest_add format
                    // string.
                    tv_addQuestionMedicineName.text = resources.getString(R.string.medicine_suggest_add, s.toString())

                    // Only an exact match with a suggestion counts as known. The panel appears
                    // only while the suggestion popup is closed, so it does not show on top of the
                    // dropdown.
                    if (!arrTemp.contains(s.toString())) {
                        if(!et_medicineName.isPopupShowing) {
                            ll_notFoundMedicineName.visibility = View.VISIBLE
                        }
                        else {
                            ll_notFoundMedicineName.visibility = View.GONE
                        }
                    } else {
                        ll_notFoundMedicineName.visibility = View.GONE
                    }

                    if (strMode == "edit" && intIndex > -1) {

                        var i = medicinePrescriptions.size
                    }

                } else if (s.toString().length == 0) {
                    // Clearing the field, including through noClicked, hides the prompt.
                    ll_notFoundMedicineName.visibility = View.GONE
                }
            }

        })


        // The remaining fields get fixed suggestion lists from Constants, and unlike the name
        // field nothing is filtered out.
        val instructions = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            Constants.MEDS_INSTRUCTIONS
        )
        et_instructions.setAdapter(instructions)


        val formulation: ArrayAdapter<String> = ArrayAdapter<String>(
            this,
            android.R.layout.simple_list_item_1,
            Constants.MEDS_FORMULATION
        )
        et_formulation.setAdapter(formulation)

        val frequency1 = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            Constants.MEDS_FREQ
        )
        et_frequency1.setAdapter(frequency1)

        val frequency2 = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            Constants.MEDS_FREQ2
        )
        et_frequency2.setAdapter(frequency2)


        // Gaining focus opens the full dropdown without typing. Losing focus calls
        // resetVisibility, which hides all five prompt panels, not only this field's panel.
        et_medicineName.setOnFocusChangeListener(object: View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasfocus: Boolean) {
                if(hasfocus) {
                    et_medicineName.showDropDown()
                }
                else {
                    resetVisibility()
                }
            }
        })
        et_instructions.setOnFocusChangeListener(object: View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasfocus: Boolean) {
                if(hasfocus) {
                    et_instructions.showDropDown()
                }
                else {
                    resetVisibility()
                }
            }
        })
        et_formulation.setOnFocusChangeListener(object: View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasfocus: Boolean) {
                if(hasfocus) {
                    et_formulation.showDropDown()
                }
                else {
                    resetVisibility()
                }
            }
        })

        et_frequency1.setOnFocusChangeListener(object: View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasfocus: Boolean) {
                if(hasfocus) {
                    et_frequency1.showDropDown()
                }
                else {
                    resetVisibility()
                }
            }
        })
        et_frequency2.setOnFocusChangeListener(object: View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasfocus: Boolean) {
                if(hasfocus) {
                    et_frequency2.showDropDown()
                }
                else {
                    resetVisibility()
                }
            }
        })

        // Uses the same pattern as the name watcher but with an early return. Unknown text longer
        // than 3 characters with the popup closed shows the panel and stops. Every other case of
        // more than 3 characters falls through and hides it. Example: "after meals x" not in
        // MEDS_INSTRUCTIONS shows the panel once the dropdown closes.
        et_instructions.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if(checkFields()) {
                    btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate)
                }
                else {
                    btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate_gray)
                }

                if(s.toString().length > 3) {
                    tv_instructionNotFound.text = resources.getString(R.string.medicine_suggest_add, s.toString())

                    if(!Constants.MEDS_INSTRUCTIONS.contains(s.toString())) {
                        if (!et_instructions.isPopupShowing) {
                            ll_instructionNotFound.visibility = View.VISIBLE
                            return
                        }
                    }
                        ll_instructionNotFound.visibility = View.GONE


                }

                else if(s.toString().length == 0) {
                    ll_instructionNotFound.visibility = View.GONE
                }
            }

        })

        // Quantity has no suggestion list, so its watcher only restyles the submit button.
        et_butAmount.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if(checkFields()) {
                    btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate)
                }
                else {
                    btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate_gray)
                }
            }

        })

        // Amount has no prompt panel in this form; its watcher only restyles the button.
        et_amount.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if(checkFields()) {
                    btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate)
                }
                else {
                    btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate_gray)
                }
            }

        })

        // The additional instruction is not checked by checkFields, but editing it still restyles
        // the button to stay current with the other fields.
        et_addtlInstruction.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if(checkFields()) {
                    btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate)
                }
                else {
                    btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate_gray)
                }
            }

        })

        // Uses the same show-or-hide pattern as the instructions watcher, with
        // Constants.MEDS_FORMULATION and the ll_formulation panel.
        et_formulation.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if(checkFields()) {
                    btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate)
                }
                else {
                    btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate_gray)
                }
                if(s.toString().length > 3) {
                    tv_formulationNotFound.text = resources.getString(R.string.medicine_suggest_add, s.toString())
                    if(!Constants.MEDS_FORMULATION.contains(s.toString())) {
                        if(!et_formulation.isPopupShowing) {
                            ll_formulation.visibility = View.VISIBLE
                            return
                        }
                    }
                    ll_formulation.visibility = View.GONE
                }
                else if(s.toString().length == 0) {
                    ll_formulation.visibility = View.GONE
                }
            }


        })

        // Uses the same pattern, with Constants.MEDS_FREQ and the ll_frequency1 panel.
        et_frequency1.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if(checkFields()) {
                    btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate)
                }
                else {
                    btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate_gray)
                }
                if(s.toString().length > 3) {
                    tv_frequency1NotFound.text = resources.getString(R.string.medicine_suggest_add, s.toString())
                    if(!Constants.MEDS_FREQ.contains(s.toString())) {
                        if(!et_frequency1.isPopupShowing) {
                            ll_frequency1.visibility = View.VISIBLE
                            return
                        }
                    }

                    ll_frequency1.visibility = View.GONE

                }
                else if(s.toString().length == 0) {
                    ll_frequency1.visibility = View.GONE
                }
            }

        })

        // Uses the same pattern, with Constants.MEDS_FREQ2 and the ll_frequency2 panel.
        et_frequency2.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if(checkFields()) {
                    btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate)
                }
                else {
                    btnSubmitMed.background = resources.getDrawable(R.drawable.button_elevate_gray)
                }
                if(s.toString().length > 3) {
                    tv_frequency2NotFound.text = resources.getString(R.string.medicine_suggest_add, s.toString())
                    if(!Constants.MEDS_FREQ2.contains(s.toString())) {
                        if(!et_frequency2.isPopupShowing) {
                            ll_frequency2.visibility = View.VISIBLE
                            return
                        }
                    }

                    ll_frequency2.visibility = View.GONE

                }
                else if(s.toString().length == 0) {
                    ll_frequency2.visibility = View.GONE
                }
            }

        })


        // No clears the field, which leads the user to choose a listed value. Yes keeps the typed
        // text and moves focus to the next field: name to quantity, instructions to amount,
        // formulation to frequency1, frequency1 to frequency2, and frequency2 to the additional
        // instruction.
        btn_No1.setOnClickListener {
            noClicked(et_medicineName, ll_notFoundMedicineName)
        }

        btn_Yes1.setOnClickListener {
            yesClicked(et_butAmount, ll_notFoundMedicineName)
        }

        btn_No2.setOnClickListener {
            noClicked(et_instructions, ll_instructionNotFound)
        }

        btn_Yes2.setOnClickListener {
            yesClicked(et_amount, ll_instructionNotFound)
        }

        btn_No3.setOnClickListener {
            noClicked(et_formulation, ll_formulation)
        }

        btn_Yes3.setOnClickListener {
           yesClicked(et_frequency1, ll_formulation)
        }

        btn_No4.setOnClickListener {
            noClicked(et_frequency1, ll_frequency1)
        }

        btn_Yes4.setOnClickListener {
            yesClicked(et_frequency2, ll_frequency1)
        }

        btn_No5.setOnClickListener {
            noClicked(et_frequency2, ll_frequency2)
        }

        btn_Yes5.setOnClickListener {
            yesClicked(et_addtlInstruction, ll_frequency2)
        }

        // Preview needs the same required fields as submit. It sends the raw field values as
        // string extras and does not change medicinePrescriptions.
        btnPreview.setOnClickListener{
            if(checkFields()) {
                val plan = Intent(mContext, PrescriptionPreviewActivity::class.java)
                val bundle = Bundle()

                bundle.putString("medicine_name", et_medicineName.text.toString())
                bundle.putString("amount_buy",et_butAmount.text.toString())
                bundle.putString("instructions",et_instructions.text.toString())
                bundle.putString("amount",et_amount.text.toString())
                bundle.putString("form",et_formulation.text.toString())
                bundle.putString("frequency",et_frequency1.text.toString())

                bundle.putString("duration",et_frequency2.text.toString())
                // "notes" is put only when text was entered, so when the note is empty the preview
                // screen gets no such key at all.
                if(et_addtlInstruction.text.toString().length > 0)
                    bundle.putString("notes", et_addtlInstruction.text.toString())

                plan.putExtras(bundle)

                startActivity(plan)
            }
            else {
                Toast.makeText(mContext, "Please fill up all the fields to see the preview", Toast.LENGTH_SHORT).show()
            }
        }


        // Submit validates, builds one ChatMedicines from the fields, merges it into the list and
        // returns the full list to the caller.
        btnSubmitMed.setOnClickListener{
            if(checkFields()) {

                var strName = et_medicineName.text.toString()
                var strMgml = et_instructions.text.toString()

                var strTabCap = et_amount.text.toString()

                var strTakeTabletCap = et_formulation.text.toString()
                // The frequency is lowercased only in the saved record; preview sends it as typed.
                var strTakeTimesADay = et_frequency1.text.toString().toLowerCase()

                var strForDays = et_frequency2.text.toString()
                var strNotes = et_addtlInstruction.text.toString()
                var strAmountToBuy = et_butAmount.text.toString()

                // The arguments are positional, so changing their order changes which property
                // each field lands in when onCreate reads an entry back to pre-fill the form.
                val medicinePres =
                    ChatMedicines(strName, strMgml, strTabCap, strTakeTabletCap, strTakeTimesADay, strForDays, "", strNotes, strAmountToBuy,"")

                // This intent is only handed to setResult as result data and is never started, so
                // the chosen class only sets the intent's component.
                val crntIntent: Intent
                if(strOrigin=="PLAN"){
                    crntIntent= Intent(this@ChatPrescriptionV2Activity, ChatSoapActivity::class.java)
                }else{
                    crntIntent=Intent(this@ChatPrescriptionV2Activity, ChatSoapPlanActivity::class.java)
                }
                // In edit mode the entry at intIndex is replaced; otherwise the new one is
                // appended. Example: with 3 entries, mode "edit" and index 1, the list stays at 3
                // entries; without a mode it grows to 4.
                if (strMode == "edit" && intIndex > -1 && medicinePrescriptions.size > 0) {
                    medicinePrescriptions.set(intIndex, medicinePres)
                } else {
                    medicinePrescriptions.add(medicinePres)
                }
                val bundle = Bundle()
                // This cast holds because the list was created as an ArrayList and is only changed
                // in place, never reassigned.
                bundle.putParcelableArrayList("prescriptions", medicinePrescriptions as ArrayList<ChatMedicines>)
                crntIntent.putExtras(bundle)
                // The caller gets RESULT_OK with the full list under the same "prescriptions" key
                // that onCreate reads.
                setResult(Activity.RESULT_OK, crntIntent)

                finish()
            }

            else {
                Toast.makeText(mContext, "Please fill up all the fields before submitting the prescription", Toast.LENGTH_SHORT).show()
            }
        }

    }

    // Returns true only when all seven required fields have at least one character; the additional
    // instruction is optional. Text made only of spaces counts as filled.
    private fun checkFields() : Boolean {
        if(et_medicineName.text.toString().length > 0) {
            if (et_butAmount.text.toString().length > 0) {
                if (et_instructions.text.toString().length > 0) {
                    if (et_amount.text.toString().length > 0) {
                        if (et_formulation.text.toString().length > 0) {
                            if (et_frequency1.text.toString().length > 0) {
                                if (et_frequency2.text.toString().length > 0) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    // Hides every "not found" panel. The focus listeners call it whenever any field loses focus.
    private fun resetVisibility() {
        ll_instructionNotFound.visibility = View.GONE
        ll_formulation.visibility = View.GONE
        ll_frequency1.visibility = View.GONE
        ll_frequency2.visibility = View.GONE
        ll_notFoundMedicineName.visibility = View.GONE
    }

    // Fetches medicines on the io scheduler and handles the result on the main thread. On success
    // it appends each generic_name to medicinesList and uses that list as the name adapter. It
    // also adds a watcher that shows the prompt for text longer than 3 characters that is not in
    // medicinesList.
    private fun getMedicines() {
        cd.add(apiCommon.getMedicines().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    { res: GetMedicinesResponse ->
                        Log.e("meds", "success")

                        for(medicines in res.payload)

                            medicinesList.add(medicines.generic_name)

                        val meds = ArrayAdapter(
                            this,
                            android.R.layout.simple_list_item_1,
                            medicinesList
                        )

                        et_medicineName.setAdapter(meds)

                        et_medicineName.addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                            }

                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                            }

                            override fun afterTextChanged(s: Editable?) {
                                if (s.toString().length > 3) {

                                    tv_addQuestionMedicineName.text = resources.getString(R.string.medicine_suggest_add, s.toString())

                                    if (!medicinesList.contains(s.toString())) {
                                        ll_notFoundMedicineName.visibility = View.VISIBLE
                                    } else {
                                        ll_notFoundMedicineName.visibility = View.GONE
                                    }
                                } else if (s.toString().length == 0) {
                                    ll_notFoundMedicineName.visibility = View.GONE
                                }
                            }

                        })

                    },
                    { error: Throwable ->
                        Log.e("meds", "unsuccess")
                        // Failures are only logged, so the adapter and the existing suggestions
                        // stay as they were.
                        Log.e("meds", "message: " + error.message)
                    }))
    }

    // Moving focus away makes the current field lose focus, so its focus listener also calls
    // resetVisibility. The typed value is kept.
    private fun yesClicked(et_nextFocus: AutoCompleteTextView, ll_notFound: LinearLayout) {
        et_nextFocus.requestFocus()
        ll_notFound.visibility= View.GONE
    }

    // Clearing the text fires the field's watcher with empty input, which hides the panel and
    // greys the submit button.
    private fun noClicked(et_current: AutoCompleteTextView, ll_notFound: LinearLayout) {
        et_current.setText("")
        ll_notFound.visibility = View.GONE
    }
}
