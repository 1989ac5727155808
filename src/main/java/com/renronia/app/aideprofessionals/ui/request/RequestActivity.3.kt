package com.renronia.app.aideprofessionals.ui.request

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.location.LocationListener
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.enums.PaymentMethods
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.RequestOffer
import com.renronia.app.aideprofessionals.data.models.patient_profile.PatientProfile
import com.renronia.app.aideprofessionals.data.models.request_types.MultipleVaccination
import com.renronia.app.aideprofessionals.data.request_bodies.TierId
import com.renronia.app.aideprofessionals.features.diagnostic.LabPackagesAdapter
import com.renronia.app.aideprofessionals.features.nursing_care.MultipleSchedSorter
import com.renronia.app.aideprofessionals.features.nursing_care.MultipleScheduleAdapter
import com.renronia.app.aideprofessionals.features.patient_profile.MultiplePatientAdapter
import com.renronia.app.aideprofessionals.features.vaccine_breakdown.BreakdownFormActivity
import com.renronia.app.aideprofessionals.helper.CirclePagerIndicatorDecoration
import com.renronia.app.aideprofessionals.helper.formatter.CurrencyFormatter
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.formatter.StringArrayFormatter
import com.renronia.app.aideprofessionals.helper.internet_connectivity.BaseActivity
import com.renronia.app.aideprofessionals.helper.request.RequestHelper
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Collections
import kotlinx.android.synthetic.main.activity_request.*

// Request detail screen; displaySpecifics fills the detail views for each
// request type (doctor visit, vaccination, physical therapy, nursing care,
// diagnostic, personal coach and covid test).
class RequestActivity : BaseActivity(), LocationListener {

    // Filled in displaySpecifics: built from vaccines for types A/P, taken from multiple_vaccines
    // for type B; sent to BreakdownFormActivity as "vaccination_list".
    private var vaccinations = ArrayList<MultipleVaccination>()
    // Distinct vaccine names from multiple_vaccines, filled only when vaccination.vaccines is null
    // or empty; used as the "vaccines" extra in that case.
    private var vaccineNames = ArrayList<String>()
    private val apiCommon = AideProApi.create()
    private val cd = CompositeDisposable()
    private var profile: PatientProfile? = null
    // Set true when administration_only == 1 (no vaccine supply); it is never reset to false here.
    var isVaccineMode: Boolean = false
    // Set only when vaccination.dxc_valid equals "Yes" ignoring case; then the fee breakdown is
    // shown expanded and the price breakdown row stays hidden.
    var isDXCRequest: Boolean = false
    var request: Request? = null
    var isPatientSeniorPwd: Boolean = false
    // For revamped diagnostic requests: home_service_fee + labTotalFee + labExtraFee, e.g. 300 +
    // 1200 + 50 = 1550.
    var totalFee: Double = 0.0
    // Read when the diagnostic total is built, so it must already hold the lab price by then.
    var labTotalFee: Double = 0.0
    var labExtraFee: Double = 0.0
    lateinit var mContext: Context
    var requestOffer: RequestOffer? = null

    private fun displaySpecifics(){

        // One branch per request type; an unmatched type changes no views.
        when(request?.type){
            Constants.REQ_TYPE_DOCTOR_VISIT -> {
                //doctor visit
                val reasons = request?.doctor_visit?.reason
                if(reasons != null){
                    tv_reason.text = StringArrayFormatter(reasons).displayForText
                    ll_reason.visibility = View.VISIBLE
                }
            }
            Constants.REQ_TYPE_VAX_A, Constants.REQ_TYPE_VAX_P -> {
                val vaccines = request?.vaccination?.vaccines
                if(vaccines != null){
                    cv_inputFee.visibility = View.GONE


                    // A null or empty dxc_valid leaves isDXCRequest false, so the price breakdown
                    // row is shown.
                    if(!request?.vaccination?.dxc_valid.isNullOrEmpty()){
                        if(request?.vaccination?.dxc_valid.equals("Yes", true)){
                            isDXCRequest = true
                        }
                    }

                    if(!isDXCRequest){
                        ll_priceBreakdown.visibility = View.VISIBLE
                    }

                    tv_reason.text = StringArrayFormatter(vaccines).displayForText
                    ll_reason.visibility = View.VISIBLE

                    // Notes line starts with the supply state and appends note_to_mp after " / ".
                    var fromWhere = Constants.HAS_VAX_SUPPLY
                    if (request?.vaccination?.administration_only == 1){
                        isVaccineMode = true
                        fromWhere = Constants.NO_VAX_SUPPLY
                    }

                    // toString() on a null note gives "null", which is not empty, so a missing
                    // note is appended too.
                    if(request?.note_to_mp.toString().isNotEmpty()){
                        fromWhere += " / ${request?.note_to_mp}"
                    }

                    tv_notesToMp.text = fromWhere
                    ll_notesToMp.visibility = View.VISIBLE

                    tv_mainteFeeNote.text = getString(R.string.mainte_fee_note_updated)
                    tv_maintenanceFeeLabel.text = getString(R.string.maintenance_fee_20P)

                    // One entry per vaccine, all for the same patient; birthdate must be non-null
                    // or this throws.
                    for(vaccine in request?.vaccination?.vaccines!!){
                        val name = "${request?.profile?.first_name} ${request?.profile?.last_name}"
                        val age = "${com.renronia.app.aideprofessionals.helper.DateFormatter.getAge(request?.profile?.birthdate!!)} yr/s"
                        val vaccination = MultipleVaccination(name, vaccine, age, null, null)
                        vaccinations.add(vaccination)
                    }

                    // DXC requests have fixed prices, so fees are shown read-only instead of the
                    // input card.
                    if(isDXCRequest){
                        cv_inputFee.visibility = View.GONE
                        cv_feeBreakdown.visibility = View.VISIBLE

                        ll_inputVaccinePrice.visibility = View.GONE
                        ll_mpFee.visibility = View.VISIBLE
                        ll_netEarning.visibility = View.VISIBLE
                        v_sumLine.visibility = View.VISIBLE
                        el_breakdown.expand()

                        // Writes 0.0 back into the request so later reads of transportation_fee
                        // see a number.
                        if(request?.fees!!.transportation_fee == null){
                            request?.fees!!.transportation_fee = 0.0
                        }
                        val transportationFee = request?.fees!!.transportation_fee ?: 0.0

                        var vaccinePrice = 0.0
                        var totalVaxFee = 0.0

                        // vaccine_prices holds PF plus vaccine per item, and
                        // vaccines_price_individual holds the vaccine part only, so the difference
                        // is the PF. E.g. prices [1500, 800] and individual [1000, 500]: total
                        // 2300, vaccine 1500, PF 800.
                        totalVaxFee = request?.vaccination?.vaccine_prices!!.sum()
                        request?.vaccination?.vaccines_price_individual!!.forEach {
                            vaccinePrice += it
                        }

                        val pf = totalVaxFee - vaccinePrice
                        // The maintenance fee is taken on PF plus vaccine, not on transportation.
                        val maintenanceFee = RequestHelper.maintenanceFee(pf + vaccinePrice)

                        // E.g. PF 800, transport 200, vaccine 1500, maintenance 460: earning 2040.
                        val nurseEarning = pf + transportationFee + vaccinePrice - maintenanceFee

                        tv_mpFeeLabel.text = "Total PF and vaccine"
                        tv_vaccinePrice.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(vaccinePrice)}"
                        tv_mpFee.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(pf + transportationFee + vaccinePrice)}"
                        tv_maintenanceFee.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(maintenanceFee)}"
                        tv_netEarning.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(nurseEarning)}"

                        cet_vaccinePrice.setText(String.format("%.2f", vaccinePrice))
                        // The fee field holds PF plus transportation, with the vaccine price kept
                        // in its own field.
                        cet_fee.setText(String.format("%.2f", pf + transportationFee))
                    }

                    ll_priceBreakdown.setOnClickListener {
                        val intent = Intent(this, BreakdownFormActivity::class.java)
                        intent.putExtra("vaccination_list", vaccinations)
                        // The cast throws if vaccines is not a java.util.ArrayList at runtime.
                        intent.putExtra("vaccines", request?.vaccination?.vaccines as ArrayList<String>)
                        intent.putExtra("request_type", request?.type)
                        intent.putExtra("vaccine_supply", request?.vaccination?.administration_only == 0)
                        intent.putExtra("is_discount_granted", isPatientSeniorPwd)
                        intent.putExtra("start_from", "form")
                        Log.e("vaccinePain", "vaccinations ${Gson().toJson(vaccinations)}")
                        Log.e("vaccinePain", "vaccines ${Gson().toJson(request?.vaccination?.vaccines)}")
                        // Request code 33 identifies the breakdown form result.
                        startActivityForResult(intent, 33)
                    }
                }
            }
            Constants.REQ_TYPE_VAX_B -> {
                if(!request?.vaccination?.dxc_valid.isNullOrEmpty()){
                    if(request?.vaccination?.dxc_valid.equals("Yes", true)){
                        isDXCRequest = true
                    }
                }

                val vaccines = ArrayList<String>()
                cv_inputFee.visibility = View.GONE
                if(!isDXCRequest) {
                    ll_priceBreakdown.visibility = View.VISIBLE
                }

                if(request?.vaccination?.multiple_vaccines != null){
                    // This replaces the list built earlier with the request's own
                    // multiple_vaccines; the cast throws if the runtime type differs.
                    vaccinations = request?.vaccination?.multiple_vaccines!! as ArrayList<MultipleVaccination>

                    // one "name xCount" entry per distinct vaccine
                    for(i in vaccinations.indices){
                        // Counting is quadratic, and the contains check stops repeated names from
                        // being added twice, e.g. [A, B, A] gives ["A x2", "B x1"].
                        var count = 0

                        for(x in vaccinations.indices){
                            if(vaccinations[x].vaccine_name == vaccinations[i].vaccine_name) {
                                count++
                            }
                        }

                        if(!vaccines.contains("${vaccinations[i].vaccine_name} x$count")){
                            vaccines.add("${vaccinations[i].vaccine_name} x$count")
                        }


                    }

                    // drop the list brackets
                    var text = "$vaccines"
                    // ArrayList.toString() wraps items in brackets; removing them leaves "A x2, B
                    // x1".
                    text = text.replace("""\[""".toRegex(), "")
                    text = text.replace("""\]""".toRegex(), "")

                    tv_reason.text = text
                    ll_reason.visibility = View.VISIBLE

                    Log.e("admin", request?.vaccination?.administration_only.toString())

                    var fromWhere = Constants.HAS_VAX_SUPPLY

                    if(request?.vaccination?.administration_only == 1){
                        isVaccineMode = true
                        fromWhere = Constants.NO_VAX_SUPPLY
                    }

                    if(request?.note_to_mp.toString().isNotEmpty()){
                        fromWhere += " / ${request?.note_to_mp}"
                    }

                    tv_notesToMp.text = fromWhere
                    ll_notesToMp.visibility = View.VISIBLE

                    tv_mainteFeeNote.text = getString(R.string.mainte_fee_note_updated)


                    if(isDXCRequest) {
                        cv_inputFee.visibility = View.GONE
                        cv_feeBreakdown.visibility = View.VISIBLE

                        ll_inputVaccinePrice.visibility = View.GONE
                        ll_mpFee.visibility = View.VISIBLE
                        ll_netEarning.visibility = View.VISIBLE
                        v_sumLine.visibility = View.VISIBLE
                        el_breakdown.expand()

                        if (request?.fees!!.transportation_fee == null) {
                            request?.fees!!.transportation_fee = 0.0
                        }
                        val transportationFee = request?.fees!!.transportation_fee ?: 0.0

                        var vaccinePrice = 0.0
                        var totalVaxFee = 0.0
                        // rate is per-entry PF plus vaccine and rate_per_vaccine the vaccine part;
                        // both must be non-null. E.g. rates 1500/800 with vaccine parts 1000/500:
                        // PF 800, vaccine 1500.
                        for (vaccine in vaccinations) {
                            vaccinePrice += vaccine.rate_per_vaccine!!
                            totalVaxFee += vaccine.rate!! - vaccine.rate_per_vaccine!!
                        }

                        // Same fee rule as types A/P: the maintenance fee is taken on PF plus
                        // vaccine, without transportation.
                        val maintenanceFee = RequestHelper.maintenanceFee(totalVaxFee + vaccinePrice)

                        val nurseEarning =
                            totalVaxFee + transportationFee + vaccinePrice - maintenanceFee

                        tv_mpFeeLabel.text = "Total PF and vaccine"

                        tv_vaccinePrice.text =
                            "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(vaccinePrice)}"
                        tv_mpFee.text =
                            "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(totalVaxFee + transportationFee + vaccinePrice)}"
                        tv_maintenanceFee.text =
                            "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(maintenanceFee)}"
                        tv_netEarning.text =
                            "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(nurseEarning)}"


                        cet_vaccinePrice.setText(String.format("%.2f", vaccinePrice))
                        cet_fee.setText(String.format("%.2f", totalVaxFee + transportationFee))
                    }

                    // When the request carries no plain vaccines list, names are derived from
                    // multiple_vaccines for the form, in first-seen order.
                    if(request?.vaccination?.vaccines.isNullOrEmpty()){
                        for(vaccination in request?.vaccination?.multiple_vaccines!!){
                            if(!vaccineNames.contains(vaccination.vaccine_name)){
                                vaccineNames.add(vaccination.vaccine_name!!)
                            }
                        }
                    }

                    ll_priceBreakdown.setOnClickListener {
                        val intent = Intent(this, BreakdownFormActivity::class.java)
                        intent.putExtra("vaccination_list", vaccinations)

                        // Same fallback as when vaccineNames is filled.
                        if(request?.vaccination?.vaccines.isNullOrEmpty()){
                            intent.putExtra("vaccines", vaccineNames)
                        }else{
                            intent.putExtra("vaccines", request?.vaccination?.vaccines as ArrayList<String>)
                        }

                        intent.putExtra("request_type", request?.type)
                        intent.putExtra("vaccine_supply", request?.vaccination?.administration_only == 0)
                        intent.putExtra("is_discount_granted", isPatientSeniorPwd)
                        intent.putExtra("start_from", "form")
                        Log.e("vaccinePain", "vaccinations ${Gson().toJson(vaccinations)}")
                        Log.e("vaccinePain", "vaccines ${Gson().toJson(request?.vaccination?.vaccines)}")
                        startActivityForResult(intent, 33)
                    }
                }

            }
            Constants.REQ_TYPE_PT -> {
                //physical therapy
                ll_ptReqDetails.visibility = View.VISIBLE

                val physicalTherapy = request?.physical_therapy
                cet_fee.hint = "Input total price"

                val therapyTypes = physicalTherapy?.therapy_types
                if(therapyTypes != null){
                    tv_typeOfTherapy.text = StringArrayFormatter(therapyTypes).displayForText
                }

                tv_doctorsOrder.text = if(physicalTherapy?.has_doctors_order == 1){
                    getString(R.string.yes)
                }else{
                    getString(R.string.no)
                }

                // Budget shows "Not indicated" only when both bounds are 0 or null; a single
                // missing bound prints "null".
                val budgetRangeText = if((physicalTherapy?.budget_range_from ?: 0) == 0 && (physicalTherapy?.budget_range_to ?: 0) == 0){
                    "Not indicated"
                }else{
                    "${getString(R.string.peso)} ${physicalTherapy?.budget_range_from} - ${getString(R.string.peso)} ${physicalTherapy?.budget_range_to}"
                }
                tv_budgetRange.text = budgetRangeText

            }
            Constants.REQ_TYPE_NURSING_CARE -> {
                //nursing care
                rl_profType.visibility = View.VISIBLE
                rl_schedule.visibility = View.GONE
                ll_nurseReqDetails.visibility = View.VISIBLE
                tv_mainteFeeNote.visibility = View.GONE
                tv_learnMore.visibility = View.GONE

                val nurseCare = request?.nursing_care

                if(nurseCare != null){
                    // schedule_multiple must be non-null here or this throws; a non-empty list
                    // shows a sorted schedule list.
                    if(request?.nursing_care?.schedule_multiple?.size!! > 0){
                        tv_timeRange.visibility = View.VISIBLE
                        tv_timeRange.text = request?.nursing_care?.shift_type

                        rv_scheduleChunk.layoutManager = LinearLayoutManager(mContext)
                        rv_scheduleChunk.adapter = MultipleScheduleAdapter(MultipleSchedSorter(request?.nursing_care?.schedule_multiple!!).sort(), mContext)
                    }else{
                        tv_timeRange.visibility = View.GONE
                        tv_nurseSchedule.visibility = View.VISIBLE
                        rv_scheduleChunk.visibility = View.GONE
                    }

                    val dates = nurseCare.nurse_type

                    // A null tier_id means no tier; an empty tier_id means a tier request without
                    // a fixed breakdown, so the fee input is shown.
                    if(nurseCare.tier_id != null){
                        tv_submit.text = getString(R.string.accept_request_nurse)
                        tv_paymentNote.visibility = View.GONE
                        if(nurseCare.tier_id != ""){
                            ll_nurseFeeBreakdown.visibility = View.VISIBLE

                            cv_inputFee.visibility = View.GONE
                            tv_seeBreakdown.visibility = View.GONE
                            v_collectLine.visibility = View.GONE
                            v_sumLine.visibility = View.GONE

                            // Any payment method other than CC or GCASH, including null, is shown
                            // as bank deposit.
                            if(request?.payment_method.equals(PaymentMethods.CC)){
                                tv_nursePaymentMethod.text = PaymentMethods.CC + "/Debit Card"
                            } else if(request?.payment_method.equals(PaymentMethods.GCASH)){
                                tv_nursePaymentMethod.text = "Gcash Payment"
                            } else{
                                tv_nursePaymentMethod.text = "Bank Deposit"
                            }

                            // For a short term, one booking fee is deducted from the service fee.
                            // E.g. 2000 - fee.
                            if(nurseCare?.term.equals(Constants.NURSE_SHORT_TERM)){
                                ll_fixedFee.visibility = View.GONE
                                ll_noDay.visibility = View.GONE
                                v_profLine.visibility = View.GONE

                                val full = request?.fees?.service_fee!!
                                tv_profFee.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(full)}"

                                val nurseBookingFee = Constants.AIDE_ADDITIONAL_FEE
                                tv_nurseBookingFee.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(nurseBookingFee)}"
                                tv_nurseTotal.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(full - nurseBookingFee)}"
                            } else{
                                tv_fixedRate.text = "Total Rate"
                                val full = request?.fees?.service_fee!!
                                val days = nurseCare.schedule_multiple?.size!!

                                // For a long term, the booking fee is charged per scheduled day.
                                // E.g. 3 days, service 6000: fixed rate 2000, booking fee 3 times
                                // the constant. An empty schedule gives a division by zero
                                // (Infinity or NaN).
                                val bookingFee = Constants.AIDE_ADDITIONAL_FEE * days
                                val fixed = full / days

                                tv_nurseTotal.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(full - bookingFee)}"
                                tv_nurseBookingFee.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(bookingFee)}"
                                tv_profFee.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(full)}"
                                tv_profFee.typeface = Typeface.DEFAULT_BOLD
                                tv_noDay.text = days.toString()
                                tv_fixedFee.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(fixed)}"
                            }
                        }else{
                            cv_inputFee.visibility = View.VISIBLE


                        }
                    }else{
                        cv_inputFee.visibility = View.VISIBLE
                    }

                    if(dates != null){
                        if(nurseCare.tier_id != null){
                            if(nurseCare.tier_id != ""){
                                // The tier name arrives asynchronously and then replaces the nurse
                                // type text; on error it keeps whatever was there before, which
                                // may be nothing.
                                cd.add(apiCommon.getNurseTier(TierId(nurseCare.tier_id!!))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ tier ->
                                        val amount = tier.payload.tier_name
                                        tv_nurseType.text = "$amount" + "\n" + "${StringArrayFormatter(dates).displayForText}"
                                    }, { it.printStackTrace() }))
                            }else{
                                tv_nurseType.text = StringArrayFormatter(dates).displayForText
                            }
                        }else{
                            tv_nurseType.text = StringArrayFormatter(dates).displayForText
                        }
                    }

                    if(nurseCare.services != null){
                        tv_reason.text = StringArrayFormatter(nurseCare.services!!).displayForText
                        ll_reason.visibility = View.VISIBLE
                    }
                }
            }
            Constants.REQ_TYPE_DIAGNOSTIC, Constants.REQ_TYPE_DIAGNOSTIC_M -> {
                //diagnostic
                tv_mainteFeeNote.visibility = View.GONE
                // Clears the promo code views and stacks anything added later vertically.
                ll_promoCode.removeAllViewsInLayout()
                ll_promoCode.orientation = LinearLayout.VERTICAL

                if(request?.diagnostic != null){
                    val patientName = "${profile?.first_name} ${profile?.last_name}"

                    tv_patientName.text = patientName
                    displayPatientMobileNumber()
                    tv_directions.visibility = View.VISIBLE
                    tv_distance.visibility = View.GONE
                    // profile must already be loaded, with birthdate and a non-empty gender, or
                    // this throws.
                    tv_patientGenderAge.text = "${DateFormatter.formatBirthday(profile?.birthdate!!)} | ${profile?.gender!![0]}, ${DateFormatter.getAge(profile!!.birthdate!!)}"

                    if(request?.diagnostic?.reschedule_from != null){
                        val rescheduleFrom = DateFormatter.serverDateTimeFormat.parse(request?.diagnostic?.reschedule_from!!)
                        // reschedule_to is assumed present whenever reschedule_from is.
                        val rescheduleTo = DateFormatter.serverDateTimeFormat.parse(request?.diagnostic?.reschedule_to!!)
                        val rescheduledDate = "${DateFormatter.requestDateFormat.format(rescheduleFrom)}, ${DateFormatter.requestTimeFormat.format(rescheduleFrom).toLowerCase()} - ${DateFormatter.requestTimeFormat.format(rescheduleTo).toLowerCase()}"
                        tv_reschedDate.text = rescheduledDate
                    }

                    // Status colours: blue means pending, green approved, red declined.
                    when (request?.status!!) {
                        RequestStates.FOR_RESCHEDULING.toString(), RequestStates.FOR_RESCHEDULING_PENDING.toString() -> {
                            rl_reschedule.visibility = View.VISIBLE
                            tv_reschedule.visibility = View.VISIBLE
                            tv_reschedule.text = "Pending Patient Approval"
                            tv_reschedule.setTextColor(Color.parseColor("#19B5FC"))
                        }
                        RequestStates.RESCHEDULED.toString() -> {
                            rl_reschedule.visibility = View.VISIBLE
                            rl_schedule.visibility = View.GONE
                            tv_reschedule.visibility = View.VISIBLE
                            tv_reschedule.text = "Approved"
                            tv_reschedule.setTextColor(Color.parseColor("#8DC672"))
                        }
                        RequestStates.RESCHEDULE_REJECTED.toString(), RequestStates.RESCHEDULE_REJECTED_PENDING.toString() -> {
                            rl_reschedule.visibility = View.VISIBLE
                            tv_reschedule.visibility = View.VISIBLE
                            tv_reschedule.text = "Declined"
                            tv_reschedule.setTextColor(Color.parseColor("#C67272"))
                        }
                        else -> {
                            tv_reschedule.visibility = View.GONE
                        }
                    }

                    val ltest = request?.diagnostic?.individual_test
                    val formattedTests = ArrayList<String>()
                    if((ltest != null) && (ltest.size > 0)){
                        // Sorting in place mutates the request's list so that duplicates sit next
                        // to each other for the run check below.
                        Collections.sort(ltest)
                        ll_labTests.visibility = View.VISIBLE
                        var temp = ""

                        // sorted list: count each test once, on its first occurrence
                        for(t in ltest){
                            // Only the first item of each run is counted, e.g. [A, A, B] gives "A
                            // x2", "B x1".
                            if(t != temp){
                                var count = 0
                                for(x in ltest){
                                    if(t == x){
                                        count++
                                    }
                                }
                                formattedTests.add("$t x$count")
                            }
                            temp = t
                        }

                        tv_labTests.text = StringArrayFormatter(formattedTests).displayForText
                    }

                    Log.e("here", "yes")

                    val lpackage = request?.diagnostic?.lab_packages
                    val packages = ArrayList<String>()

                    var temp = ""

                    if((lpackage != null) && (lpackage.size > 0)) {
                        Collections.sort(lpackage)

                        for (t in lpackage) {
                            if (t != temp) {
                                var count = 0
                                for (x in lpackage) {
                                    if (t == x){
                                        count++
                                    }
                                }
                                packages.add("$t x$count")
                            }
                            temp = t
                        }

                        Log.e("here", "yes1")

                        sk_group_labPackages.visibility = View.VISIBLE
                        sk_group_labPackages.isAutoPlay = true
                        sk_group_labPackages.isShowSkeleton  = true

                        rv_labPackages.layoutManager = LinearLayoutManager(mContext)
                        rv_labPackages.adapter = LabPackagesAdapter(
                            packages,
                            mContext,
                            sk_group_labPackages,
                            ll_labPackages
                        )
                    }

                    val requestForm = request?.diagnostic?.request_form
                    if((requestForm != null) && (requestForm.size > 0)){
                        getSignedImages(requestForm)
                        tv_imageLabel.text = getString(R.string.lab_request_form)
                    }

                    // a lone special request without lab packages is shown like a nurse request
                    if(!request?.diagnostic!!.individual_test.isNullOrEmpty() && request?.diagnostic?.individual_test!!.contains(Constants.SPECIAL_REQUEST) && (request?.diagnostic?.individual_test?.size == 1) && request?.diagnostic?.lab_packages.isNullOrEmpty()){
                        rl_profType.visibility = View.VISIBLE
                        ll_nurseReqDetails.visibility = View.VISIBLE
                        rl_schedule.visibility = View.GONE
                        tv_mainteFeeNote.visibility = View.GONE
                        tv_learnMore.visibility = View.GONE
                        ll_nurseFeeBreakdown.visibility = View.VISIBLE
                        cv_inputFee.visibility = View.GONE
                        tv_seeBreakdown.visibility = View.GONE
                        v_collectLine.visibility = View.GONE
                        v_sumLine.visibility = View.GONE
                        tv_directions.visibility = View.GONE
                        tv_distance.visibility = View.VISIBLE
                        ll_fixedFee.visibility = View.GONE
                        ll_noDay.visibility = View.GONE
                        v_profLine.visibility = View.GONE
                        tv_submit.text = getString(R.string.accept_request_nurse)
                        tv_paymentNote.visibility = View.GONE
                        tv_nurseType.text = "Nurse"
                        ll_reason.visibility = View.VISIBLE
                        tv_reason.text = StringArrayFormatter(request?.diagnostic?.individual_test!!).displayForText
                        ll_labTests.visibility = View.GONE
                        tv_timeRange.visibility = View.GONE
                        tv_nurseSchedule.visibility = View.VISIBLE
                        rv_scheduleChunk.visibility = View.GONE

                        // payment_method must be non-null here; an empty value hides the payment
                        // row.
                        if(request?.payment_method!!.isNotEmpty()){
                            if(request?.payment_method.equals(PaymentMethods.CC)){
                                tv_nursePaymentMethod.text = PaymentMethods.CC + "/Debit Card"
                            } else if(request?.payment_method.equals(PaymentMethods.GCASH)){
                                tv_nursePaymentMethod.text = "Gcash Payment"
                            } else{
                                tv_nursePaymentMethod.text = "Bank Deposit"
                            }
                        }else{
                            tv_nursePaymentMethod.visibility = View.GONE
                        }

                        tv_nurseBookFeeLabel.text = "AIDE Booking Fee + Dengue Kit"

                        // The dengue kit fee is shown as the booking fee, but the total equals the
                        // professional fee alone, with nothing subtracted.
                        if((request?.diagnostic?.dengue_pro_fee != null) && (request?.diagnostic?.dengue_kit_fee != null)){
                            val profFee = request?.diagnostic?.dengue_pro_fee!!.toDouble()
                            tv_profFee.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(profFee)}"

                            val bookingFee = request?.diagnostic?.dengue_kit_fee!!.toDouble()
                            val full = profFee
                            tv_minusLabel.visibility = View.GONE

                            tv_nurseBookingFee.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(bookingFee)}"

                            tv_nurseTotal.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(full)}"
                        }else{
                            ll_nurseFeeBreakdown.visibility = View.GONE
                        }
                        return
                    }

                    val revamp = request?.diagnostic?.revamp

                    // Requires revamp to be "Yes" ignoring case; both lab lists are dereferenced
                    // with !!, so lab_packages must be non-null to reach the check on
                    // individual_test.
                    if(!revamp.isNullOrEmpty() && revamp.equals("Yes", true) && (request?.diagnostic?.lab_packages!!.isNotEmpty() || request?.diagnostic?.individual_test!!.isNotEmpty())) {
                        getLabTestAndPackages(request?.diagnostic!!)
                        cv_inputFee.visibility = View.GONE
                        cv_feeBreakdown.visibility = View.VISIBLE
                        cv_labPartner.visibility = View.VISIBLE

                        ll_maintenanceFee.visibility = View.GONE
                        ll_bookingFee.visibility = View.VISIBLE
                        ll_mpFee.visibility = View.VISIBLE
                        ll_netEarning.visibility = View.VISIBLE
                        v_sumLine.visibility = View.VISIBLE
                        el_breakdown.expand()
                        tv_netEarningLabel.visibility = View.GONE

                        if(request?.type == Constants.REQ_TYPE_DIAGNOSTIC_M){
                            ll_profiletop.visibility = View.GONE
                            rv_profiles.visibility = View.VISIBLE
                            rl_multiplePatientList.visibility = View.VISIBLE
                            // Multiple-patient requests page through patient cards horizontally,
                            // one per swipe.
                            val multiplePatientAdapter = MultiplePatientAdapter(request?.diagnostic?.multiple_patient!!, mContext, cd, apiCommon)
                            val indicatorDecoration = CirclePagerIndicatorDecoration()
                            rv_profiles.layoutManager =
                                LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                            rv_profiles.adapter = multiplePatientAdapter
                            rv_profiles.addItemDecoration(indicatorDecoration)

                            val snapHelper = PagerSnapHelper()
                            snapHelper.attachToRecyclerView(rv_profiles)

                            val diagnostic = request?.diagnostic!!
                            tv_viewMultiple.setOnClickListener {
                                showListOfPatientsDialogDI(diagnostic)
                            }
                        }

                        tv_mpFeeLabel.text = "Lab Price"
                        tv_bookingFeeLabel.text = "Med Tech Fee"

                        tv_mpFee.text = "${mContext.getString(R.string.peso)} ${CurrencyFormatter.getDisplay(labTotalFee)}"
                        tv_bookingFee.text = "${mContext.getString(R.string.peso)} ${CurrencyFormatter.getDisplay(request!!.fees!!.home_service_fee!!)}"

                        // Without an offer a lab partner is chosen from the spinner; with one, the
                        // offer's clinic name is shown.
                        if(requestOffer == null){
                            sp_labPartner.visibility = View.VISIBLE
                            tv_labPartnerName.visibility = View.GONE
                        } else{
                            sp_labPartner.visibility = View.GONE
                            tv_labPartnerName.visibility = View.VISIBLE
                            tv_labPartnerName.text = requestOffer?.clinic_name
                        }

                        // labTotalFee and labExtraFee are read now; getLabTestAndPackages may
                        // update them later, and this total would not reflect that.
                        totalFee = request!!.fees!!.home_service_fee!! + labTotalFee + labExtraFee
                        tv_netEarning.text = CurrencyFormatter.getDisplay(totalFee)
                    }
                }
            }
            Constants.REQ_TYPE_PERSONAL_COACH -> {
                val coaches = request?.personal_coach
                // Only the first coach entry is shown; an empty list throws.
                val coach = coaches!![0]
                displayPatientMobileNumber()
                tv_directions.visibility = View.VISIBLE
                tv_distance.visibility = View.GONE
                iv_calculateDistance.visibility = View.GONE
                ll_reason.visibility = View.VISIBLE
                ll_preferredGender.visibility = View.VISIBLE
                ll_coachPrice.visibility = View.VISIBLE

                tv_reasonLabel.text = "Request for"
                tv_submit.text = getString(R.string.confirm_appointment)
                tv_paymentNote.visibility = View.GONE
                cv_inputFee.visibility = View.GONE
                tv_seeBreakdown.visibility = View.GONE
                v_collectLine.visibility = View.GONE
                v_sumLine.visibility = View.GONE
                tv_learnMore.visibility = View.GONE
                cv_feeBreakdown.visibility = View.GONE
                tv_mainteFeeNote.visibility = View.GONE

                tv_reason.text = "${properCase(coach.test!!.toLowerCase())} for ${coach.quantity} pax"
                tv_prefferedGender.text = coach.gender

                var totalPrice = request?.fees!!.service_fee!!
                Log.e("dis", request?.discount.toString())
                // A null discount is not equal to 0.0, so it enters this branch, and
                // request?.discount!! then throws.
                if(request!!.discount != 0.0){
                    totalPrice = request?.fees!!.service_fee!! - request?.discount!!

                    tv_coachDiscount.visibility = View.VISIBLE
                    tv_coachDiscount.text = "${request?.promo_code} - ${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(request?.discount!!)}"
                }

                tv_coachPrice.text = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(totalPrice)}"
                tv_coachPaymentMethod.text = request?.payment_method

            }
            Constants.REQ_TYPE_COVID_TEST -> {
                val covidTest = request?.covid_test
                displayPatientMobileNumber()
                if(covidTest != null){
                    // All four counts must be non-null; only counts above zero are listed, one per
                    // line.
                    val antigenSaliva = covidTest.antigen_saliva!!
                    val RTPCR = covidTest.pcr!!
                    val antibodyKit = covidTest.antibody_kit!!
                    val antigenSwab = covidTest.antigen_swab!!

                    var reason = ""

                    if(RTPCR > 0){
                        reason += "x$RTPCR RT-PCR Test\n"
                    }

                    if(antigenSaliva > 0){
                        reason += "x$antigenSaliva Antigen Saliva\n"
                    }

                    if(antibodyKit > 0){
                        reason += "x$antibodyKit Antibody Kit\n"
                    }

                    if(antigenSwab > 0){
                        reason += "x$antigenSwab Antigen Swab\n"
                    }

                    // trim removes the final newline; if every count is zero the text is empty.
                    tv_reason.text = reason.trim()
                    ll_reason.visibility = View.VISIBLE
                    // INVISIBLE keeps the note's space in the layout while hiding it.
                    tv_mainteFeeNote.visibility = View.INVISIBLE

                    when (request?.status!!) {
                        RequestStates.FOR_RESCHEDULING.toString(), RequestStates.FOR_RESCHEDULING_PENDING.toString() -> {
                            rl_reschedule.visibility = View.VISIBLE
                            tv_reschedule.visibility = View.VISIBLE
                            tv_reschedule.text = "Pending Patient Approval"
                            tv_reschedule.setTextColor(Color.parseColor("#19B5FC"))
                        }
                        RequestStates.RESCHEDULED.toString() -> {
                            rl_reschedule.visibility = View.VISIBLE
                            rl_schedule.visibility = View.GONE
                            tv_reschedule.visibility = View.VISIBLE
                            tv_reschedule.text = "Approved"
                            tv_reschedule.setTextColor(Color.parseColor("#8DC672"))
                        }
                        RequestStates.RESCHEDULE_REJECTED.toString(), RequestStates.RESCHEDULE_REJECTED_PENDING.toString() -> {
                            rl_reschedule.visibility = View.VISIBLE
                            tv_reschedule.visibility = View.VISIBLE
                            tv_reschedule.text = "Declined"
                            tv_reschedule.setTextColor(Color.parseColor("#C67272"))
                        }
                        else -> {
                            tv_reschedule.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }
}
