/*
 * Shows a priced breakdown of vaccine line items passed in through the launching intent, and lets
 * the user either confirm it or go back and edit it. onCreate reads the extras first, then wires
 * the views, the list adapter and the collapsible totals panel, in that order, because later steps
 * use mContext and the extras. Confirming returns the current breakdownList as the activity
 * result. Editing either just finishes, when opened from the form, or opens BreakdownFormActivity
 * with request code 33. A successful edit result replaces breakdownList and rebuilds both the
 * adapter and the totals.
 */
package com.renronia.app.aideprofessionals.features.vaccine_breakdown

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.vaccine_breakdown.VaccineBreakDown
import com.renronia.app.aideprofessionals.features.vaccine_breakdown.v2.VaccineBreakdownAdapterV2
import com.renronia.app.aideprofessionals.helper.formatter.CurrencyFormatter
import kotlinx.android.synthetic.main.activity_vaccine_price_breakdown.*
import java.util.ArrayList

class VaccinePriceBreakdownActivity : AppCompatActivity() {

    /**
     * Set in initializeData to this activity, so it must run before anything that inflates views
     * or builds the adapter.
     */
    private lateinit var mContext: Context
    private lateinit var mAdapter: VaccineBreakdownAdapterV2
    private var breakdownList: List<VaccineBreakDown>? = null
    private var vaccineNames: List<String>? = null
    private var startFrom: String? = null
    private var requestType: String? = null
    private var hasVaccine = false
    private var isPatientSeniorPwd = false

    lateinit var btnSubmit: Button
    lateinit var btnEdit: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vaccine_price_breakdown)

        initializeData()
        initViews()

        rv_vaccineBreakdown.layoutManager = LinearLayoutManager(mContext)
        // The !! calls throw if the launching intent had no "breakdown_list" or "vaccines" extra.
        mAdapter = VaccineBreakdownAdapterV2(mContext, true, hasVaccine, breakdownList!!, vaccineNames!!, isPatientSeniorPwd)
        rv_vaccineBreakdown.adapter = mAdapter


        val breakdownMultiple = findViewById<View>(R.id.breakdownMultiple)
        initMiniBreakdown(breakdownMultiple)

        btnSubmit.setOnClickListener {
            val intent = intent
            // Reuses the launching intent, so the result carries the caller's original extras as
            // well as the updated list and start point.
            intent.putExtra("start_from", startFrom)
            intent.putParcelableArrayListExtra("breakdown_list", breakdownList as ArrayList<out Parcelable>)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        btnEdit.setOnClickListener {
            // No result is set on this path, so the caller that opened this screen from the form
            // receives Activity.RESULT_CANCELED.
            if (startFrom == "form") {
                finish()
            } else {
                val intent = Intent(mContext, BreakdownFormActivity::class.java)
                intent.putExtra("start_from", startFrom)
                intent.putParcelableArrayListExtra("breakdown_list", breakdownList as ArrayList<out Parcelable>)
                intent.putExtra("vaccines", vaccineNames as ArrayList<String>)
                intent.putExtra("request_type", requestType)
                intent.putExtra("vaccine_supply", hasVaccine)
                intent.putExtra("start_from", startFrom)
                startActivityForResult(intent, 33)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 33 && resultCode == Activity.RESULT_OK && data != null) {
            // If the edited result has no list, the current breakdown stays on screen unchanged.
            val updated = data.getParcelableArrayListExtra<VaccineBreakDown>("breakdown_list") ?: return
            breakdownList = updated
            // A new adapter is built around the updated list instead of changing the existing one.
            mAdapter = VaccineBreakdownAdapterV2(mContext, true, hasVaccine, updated, vaccineNames!!, isPatientSeniorPwd)
            rv_vaccineBreakdown.adapter = mAdapter
            // Recomputes the totals and sets the header click listener again, which replaces the
            // one set earlier.
            initMiniBreakdown(findViewById(R.id.breakdownMultiple))
        }
    }

    private fun initViews() {

        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        btnSubmit = findViewById(R.id.btnSubmit)
        btnEdit = findViewById(R.id.btnEdit)
        toolbar.title = "Breakdown"
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * Sums every item's fees into the summary rows and makes the header toggle the rows'
     * visibility, swapping the arrow icon to match.
     */
    private fun initMiniBreakdown(view: View) {
        view.findViewById<RelativeLayout>(R.id.rl_breakdownHeader).setOnClickListener {
            if (ll_breakdownView.visibility == View.VISIBLE) {
                iv_arrow.setImageResource(R.drawable.ic_arrow_down_24)
                ll_breakdownView.visibility = View.GONE
            } else {
                iv_arrow.setImageResource(R.drawable.ic_arrow_up_24)
                ll_breakdownView.visibility = View.VISIBLE
            }
        }

        var totalVaccineCost = 0.0
        var totalProFee = 0.0

        for (v in breakdownList!!) {
            // An empty list gives all totals as zero, and a null vaccine_fee or pro_fee throws.
            totalVaccineCost += v.vaccine_fee!!
            totalProFee += v.pro_fee!!
        }

        val subTotal = totalProFee + totalVaccineCost
        // 20% maintenance fee on both the professional fee and the vaccine cost
        val tenPercent = totalProFee * .20 + .20 * totalVaccineCost
        val totalPrice = subTotal + tenPercent
        // For a vaccine fee of 1000 and a professional fee of 500, the subtotal is 1500 and
        // tenPercent is 300. The total shown is 1800, and the net rate is 1800 minus 300, which is
        // 1500 again.
        val netRate = totalPrice - tenPercent

        tv_totalPrice.text = "${mContext.getString(R.string.peso)} ${CurrencyFormatter.getDisplay(totalPrice)}"
        // Clears the rows from an earlier call, so that recomputing after an edit does not add a
        // second set.
        ll_breakdownItems.removeAllViewsInLayout()

        insertBreakdownItem("Total Vaccine Price", "${mContext.getString(R.string.peso)} ${CurrencyFormatter.getDisplay(totalVaccineCost)}", null)
        insertBreakdownItem("Total Professional Fee", "+ ${mContext.getString(R.string.peso)} ${CurrencyFormatter.getDisplay(totalProFee)}", null)
        insertBreakdownItem("Subtotal", "${mContext.getString(R.string.peso)} ${CurrencyFormatter.getDisplay(subTotal)}", null)
        insertBreakdownItem("AIDE Maintenance Fee(20%)", "+ ${mContext.getString(R.string.peso)} ${CurrencyFormatter.getDisplay(tenPercent)}", "red")
        insertBreakdownItem("Net Rate", "${mContext.getString(R.string.peso)} ${CurrencyFormatter.getDisplay(netRate)}", "blue")

    }

    /**
     * Appends one label and price row to ll_breakdownItems. The color may be "blue" or "red"; null
     * or any other value keeps the layout's default text color.
     */
    private fun insertBreakdownItem(itemName: String, strPrice: String, color: String?) {
        // Inflated against the parent for its layout params but not attached to it, because
        // addView attaches it below.
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_bd_name_price, ll_breakdownItems, false)
        val tvBDItem = view.findViewById<TextView>(R.id.tv_item)
        val tvBDPrice = view.findViewById<TextView>(R.id.tv_itemPrice)


        if (!color.isNullOrEmpty()) {
            if (color == "blue") {
                tvBDItem.setTextColor(ContextCompat.getColor(mContext, R.color.aide_bluee))
                tvBDPrice.setTextColor(ContextCompat.getColor(mContext, R.color.aide_bluee))
            } else if (color == "red") {
                tvBDItem.setTextColor(ContextCompat.getColor(mContext, R.color.follow_up))
                tvBDPrice.setTextColor(ContextCompat.getColor(mContext, R.color.follow_up))
            }
        }
        tvBDItem.text = itemName
        tvBDPrice.text = strPrice
        ll_breakdownItems.addView(view)
    }

    private fun initializeData() {
        mContext = this
        requestType = intent?.getStringExtra("request_type")
        breakdownList = intent?.getParcelableArrayListExtra<VaccineBreakDown>("breakdown_list")
        vaccineNames = intent?.getStringArrayListExtra("vaccines")
        startFrom = intent?.getStringExtra("start_from")
        // getBooleanExtra falls back to false when the extra is missing.
        hasVaccine = intent?.getBooleanExtra("vaccine_supply", false)!!
        // Read with the same false default, and passed to the adapter so it can show items for an
        // approved senior or PWD patient.
        isPatientSeniorPwd = intent.getBooleanExtra(Constants.SENIOR_PWD_APPROVED, false)
    }
}
