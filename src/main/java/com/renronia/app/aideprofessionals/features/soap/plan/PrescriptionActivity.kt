/*
 * Loads medicines from the server into a searchable list and lets the user pick one or type a new
 * name. The user then sets dosage, frequency and duration on wheel pickers, and the activity
 * returns the growing prescription to the caller. onCreate reads four parallel string lists from
 * the intent and starts the medicines request, and the search field refilters the list on each
 * edit. Wheel selections are kept in the position fields until submit appends one entry to each
 * list and finishes with RESULT_OK. The same list objects are also handed to MedicineItemAdapter,
 * so both share them.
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
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.models.soap.Medicines
import com.renronia.app.aideprofessionals.data.response_bodies.soap.GetMedicinesResponse
import com.aigestudio.wheelpicker.WheelPicker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_prescription.*

@Suppress("DEPRECATION")
class PrescriptionActivity : AppCompatActivity(), WheelPicker.OnItemSelectedListener {

    // Holds the medicines request so onDestroy can dispose it and a late response does not touch
    // destroyed views.
    private val cd = CompositeDisposable()
    private var mAdapter: MedicineItemAdapter? = null
    private lateinit var mContext: Context
    private lateinit var apiCommon: AideProApi
    // Stays empty until the request succeeds, so filtering before then matches nothing.
    private var medicinesList = listOf<Medicines>()
    // Set only by makeDosageCardVisible; submit appends whatever it holds at that moment.
    private var genericName: String = ""
    // These four lists are parallel: index i in each describes one prescription line, so every
    // submit must append to all four together.
    private var genericNameList: MutableList<String> = mutableListOf()
    private var dosageList: MutableList<String> = mutableListOf()
    private var frequencyList: MutableList<String> = mutableListOf()
    private var durationList: MutableList<String> = mutableListOf()
    // Each field keeps the last item reported by its wheel; the initial values stand until that
    // wheel fires a selection.
    private var dosagePosition1 = "Give"
    private var dosagePosition2 = "1"
    private var dosagePosition3 = "Tablet"
    private var frequencyPosition = "1x"
    private var durationPosition1 = "1"
    private var durationPosition2 = "Day"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prescription)

        mContext = this
        // Throws if commonApi was not set up before this activity starts.
        apiCommon = AideRxService.commonApi!!
        initializeViews()
        setListeners()
        rv_medicines.layoutManager = object : LinearLayoutManager(mContext) {}
        // The caller must supply all four lists; a missing extra yields null and the non-null cast
        // throws.
        if (intent != null) {
            val extras: Bundle? = intent.extras
            genericNameList = extras?.getStringArrayList("generic_name_list") as MutableList<String>
            dosageList = extras.getStringArrayList("dosage_list") as MutableList<String>
            frequencyList = extras.getStringArrayList("frequency_list") as MutableList<String>
            durationList = extras.getStringArrayList("duration_list") as MutableList<String>
        }
        // Runs after the lists are read because the success handler passes them to the adapter.
        getMedicines()

        // Fires on every edit, including the setText in makeDosageCardVisible, so choosing a
        // medicine also narrows the list to that name.
        et_medicine.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {
                Log.e("edit", s.toString())
                filter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {
            }
        })

    }

    // Pickers are told apart by view id; the selected item's toString is stored for submit.
    override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
        when (picker?.id) {
            R.id.wp_dosage1 -> {
                Log.e("postion", data.toString())
                dosagePosition1 = data.toString()
            }
            R.id.wp_dosage2 -> {
                Log.e("postion", data.toString())
                dosagePosition2 = data.toString()
            }
            R.id.wp_dosage3 -> {
                Log.e("postion", data.toString())
                dosagePosition3 = data.toString()
            }
            R.id.wp_frequency -> {
                Log.e("postion", data.toString())
                frequencyPosition = data.toString()
            }
            R.id.wp_duration1 -> {
                Log.e("postion", data.toString())
                durationPosition1 = data.toString()
            }
            R.id.wp_duration2 -> {
                Log.e("postion", data.toString())
                durationPosition2 = data.toString()
            }
        }
    }

    private fun initializeViews() {
        val toolbar: Toolbar = findViewById(R.id.app_bar)
        toolbar.setTitle(R.string.prescription)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed()
        }
    }

    private fun setListeners() {
        wp_dosage1.setOnItemSelectedListener(this)
        wp_dosage2.setOnItemSelectedListener(this)
        wp_dosage3.setOnItemSelectedListener(this)
        wp_frequency.setOnItemSelectedListener(this)
        wp_duration1.setOnItemSelectedListener(this)
        wp_duration2.setOnItemSelectedListener(this)

        // Lets a name absent from the server list become the prescribed medicine, using the typed
        // text as is.
        tv_addMore.setOnClickListener {
            makeDosageCardVisible(et_medicine.text.toString())
        }

        // With untouched wheels this appends "1 Tablet", "1x" and "1 Day"; dosagePosition1 is not
        // part of the stored dosage.
        btn_submit.setOnClickListener {
            val i = Intent(mContext, PlanActivity::class.java)
            val bundle = Bundle()
            genericNameList.add(genericName)
            dosageList.add(dosagePosition2 + " " + dosagePosition3)
            frequencyList.add(frequencyPosition)
            durationList.add(durationPosition1 + " " + durationPosition2)
            // The casts hold because the lists come from getStringArrayList or mutableListOf, both
            // ArrayList on the JVM.
            bundle.putStringArrayList("generic_name_list",genericNameList as ArrayList<String>)
            bundle.putStringArrayList("dosage_list",dosageList as ArrayList<String>)
            bundle.putStringArrayList("frequency_list",frequencyList as ArrayList<String>)
            bundle.putStringArrayList("duration_list",durationList as ArrayList<String>)
            i.putExtras(bundle)
            // The result intent carries the whole accumulated lists, not just the new entry.
            setResult(Activity.RESULT_OK, i)
            finish()
        }
    }

    // Swaps the search list for the dosage, frequency and duration cards plus the submit button.
    fun makeDosageCardVisible(genericName: String) {
        this.genericName = genericName
        rv_medicines.visibility = View.GONE
        cv_dosage.visibility = View.VISIBLE
        cv_frequency.visibility = View.VISIBLE
        cv_duration.visibility = View.VISIBLE
        btn_submit.visibility = View.VISIBLE
        et_medicine.setText(genericName)
    }

    // Reverses makeDosageCardVisible but leaves the search text and genericName as they are.
    fun makeCardsGone() {
        rv_medicines.visibility = View.VISIBLE
        cv_dosage.visibility = View.GONE
        cv_frequency.visibility = View.GONE
        cv_duration.visibility = View.GONE
        btn_submit.visibility = View.GONE
    }

    // Keeps medicines whose generic_name contains the query, ignoring case, so "PARA" matches
    // "Paracetamol". An empty query keeps every medicine, and a null generic_name throws.
    private fun filter(string: String) {
        val filteredlist: MutableList<Medicines> = mutableListOf()
        for (array in medicinesList) {
            if (array.generic_name!!.toLowerCase().contains(string.toLowerCase())) {
                filteredlist.add(array)
            }
        }

        // The isNotEmpty check stops the add prompt from appearing while the list has not loaded
        // yet.
        if (filteredlist.size == 0 && medicinesList.isNotEmpty()) {
            tv_addMore.text = resources.getString(R.string.soap_add, et_medicine.text.toString())
            tv_addMore.visibility = View.VISIBLE
        } else {
            tv_addMore.visibility = View.GONE
        }
        // Does nothing before the response, since mAdapter is still null; the success handler
        // refilters instead.
        mAdapter?.filterList(filteredlist as ArrayList<Medicines>)
    }

    // The request runs on the IO scheduler and is handled on the main thread, where the views are
    // updated.
    private fun getMedicines() {
        cd.add(apiCommon.getMedicines()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: GetMedicinesResponse ->
                    Log.e("meds", "success")
                    medicinesList = response.payload
                    if (medicinesList.isNotEmpty()) {
                        Log.e("meds", medicinesList[0].brand_name)
                    }
                    // Passes the same list instances the activity later appends to and returns.
                    mAdapter = MedicineItemAdapter(medicinesList, mContext, genericNameList, dosageList, frequencyList,durationList)
                    rv_medicines.adapter = mAdapter
                    progressBar.visibility = View.GONE
                    rv_medicines.visibility = View.VISIBLE
                    // Applies any query typed while the request was still in flight.
                    if (et_medicine.text.toString().isNotEmpty()) {
                        filter(et_medicine.text.toString())
                    }
                }, { e: Throwable ->
                    Log.e("meds", "unsuccess")
                    Log.e("meds", "message: ${e.message}")
                    progressBar.visibility = View.GONE
                    // On failure the medicines list stays empty, so later filtering shows nothing
                    // and no add prompt appears.
                    Toast.makeText(mContext, "Unable to load the medicines. Please try again.", Toast.LENGTH_SHORT).show()
                })
        )
    }

    override fun onDestroy() {
        // Disposes the pending request without making cd unusable.
        cd.clear()
        super.onDestroy()
    }
}
