/*
 * Collects per-patient vaccine fees and brand, then hands the list to
 * VaccinePriceBreakdownActivity. onCreate calls initializeData, which reads the launch extras and
 * either builds a fresh breakdown list from the patient list ("form") or takes a list passed in
 * ("breakdown"). That list feeds BreakdownFormAdapterV2, and submit reads the edited rows back
 * from the adapter. When the price screen returns OK, the returned list and start_from are passed
 * on to this activity's caller and the activity finishes.
 */
package com.renronia.app.aideprofessionals.features.vaccine_breakdown

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.request_types.MultipleVaccination
import com.renronia.app.aideprofessionals.data.models.vaccine_breakdown.VaccineBreakDown
import com.renronia.app.aideprofessionals.features.vaccine_breakdown.v2.BreakdownFormAdapterV2
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_breakdown_form.*

class BreakdownFormActivity : AppCompatActivity() {

    private var patientList : List<MultipleVaccination>? = null
    private lateinit var breakdownList : MutableList<VaccineBreakDown>
    private lateinit var mContext : Context
    private lateinit var requestType : String
    private lateinit var startFrom : String
    private lateinit var title : String
    private lateinit var vaccineNames : List<String>
    private lateinit var mAdapter : BreakdownFormAdapterV2
    private var hasVaccine = false
    private var isPatientSeniorPwd = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_breakdown_form)
        // Must run before the toolbar setup, because title is a lateinit set only inside
        // initializeData.
        initializeData()

        //initialize toolbar
        val toolbar = findViewById<View>(R.id.app_bar) as Toolbar
        toolbar.title = title
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        //initialize adapter
        var mLayoutManager = object : LinearLayoutManager(mContext) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rv_vaccineBreakdown.layoutManager = mLayoutManager
        // The adapter owns the rows from here on, and submit reads mAdapter.vaccineList rather
        // than breakdownList.
        mAdapter = BreakdownFormAdapterV2(mContext, true, hasVaccine, breakdownList)
        rv_vaccineBreakdown.adapter = mAdapter

        //on submit
        btnSubmit.setOnClickListener {
            if(checkIfValidList()){
                val intent = Intent(mContext, VaccinePriceBreakdownActivity::class.java)
                // The casts only hold if the adapter list and vaccineNames are ArrayList instances
                // at runtime; otherwise they throw ClassCastException.
                intent.putExtra("breakdown_list", mAdapter.vaccineList as ArrayList<VaccineBreakDown>)
                intent.putExtra("vaccines", vaccineNames as ArrayList<String>)
                intent.putExtra("request_type", requestType)
                intent.putExtra("vaccine_supply", hasVaccine)
                intent.putExtra("start_from", startFrom)
                intent.putExtra("is_discount_granted", isPatientSeniorPwd)

                Log.e("vaccinePain", "breakdownList " + Gson().toJson(mAdapter.vaccineList))

                // Request code 33 is the same value onActivityResult checks.
                startActivityForResult(intent, 33)
            } else {
                Toast.makeText(mContext, "Please make sure all the fields are filled out.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun initializeData(){
        mContext = this
        // The !! makes request_type, start_from and vaccines required extras; a missing one throws
        // here.
        requestType = intent?.getStringExtra("request_type")!!
        startFrom = intent?.getStringExtra("start_from")!!
        patientList = intent?.getParcelableArrayListExtra("vaccination_list")
        vaccineNames = intent?.getStringArrayListExtra("vaccines")!!
        hasVaccine = intent?.getBooleanExtra("vaccine_supply", false)!!
        isPatientSeniorPwd = intent.getBooleanExtra(Constants.SENIOR_PWD_APPROVED, false)

        // breakdownList is assigned only here or in prepareData, so start_from must be "breakdown"
        // or "form" before onCreate hands the list to the adapter.
        if (startFrom == "breakdown"){
            breakdownList = intent?.getParcelableArrayListExtra<VaccineBreakDown>("breakdown_list")!!
        }

        Log.e("vaccinePain", "patient received " + Gson().toJson(patientList))

        // Any request type other than the A and P constants gets the VAX_B title.
        if (requestType == Constants.REQ_TYPE_VAX_A){
            title = Constants.VAX_A_TEMPL8
        } else if (requestType == Constants.REQ_TYPE_VAX_P) {
            title = Constants.VAX_P_TEMPL8
        } else {
            title = Constants.VAX_B_TEMPL8
        }

        if (startFrom == "form") {
            prepareData()
        }

    }

    private fun prepareData(){
        // Each patient becomes one row with zero fees and an empty brand, so checkIfValidList
        // rejects these rows until the user fills them in.
        breakdownList = ArrayList()
        for (list in patientList!!){
            var vaccineB = VaccineBreakDown(list.patient_name, list.vaccine_name, list.age, 0.0, 0.0, "")
            breakdownList.add(vaccineB)
        }
    }

    // Returns false at the first incomplete row and true for an empty list. If hasVaccine is
    // false, a row needs a nonzero vaccine fee, a nonzero professional fee and a brand. If
    // hasVaccine is true, only the professional fee counts. For example, a row with pro_fee 150.0
    // and vaccine_fee 0.0 passes only when hasVaccine is true.
    private fun checkIfValidList() : Boolean {
        var isValid = true
        for (list in mAdapter.vaccineList){
            if (!hasVaccine){
                // A null fee throws here because of the !!, rather than counting as unfilled.
                if(list.vaccine_fee!! == 0.0 || list.pro_fee!! == 0.0 || list.vaccine_brand.isNullOrEmpty()){
                    isValid = false
                    break
                }
            } else {
                if (list.pro_fee!! == 0.0){
                    isValid = false
                    break
                }
            }
        }

        return isValid
    }

    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 33) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e("onActivityRes", "here in result. Form Activity");
                if (data != null) {
                    val startFrom = data.getStringExtra("start_from")
                    val list = data.getParcelableArrayListExtra<VaccineBreakDown>("breakdown_list")

                    // The result is written onto this activity's own launch intent and returned to
                    // its caller. If data is null, the activity stays open.
                    intent.putExtra("start_from", startFrom)
                    intent.putParcelableArrayListExtra("breakdown_list", list as ArrayList<VaccineBreakDown>)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }
}
