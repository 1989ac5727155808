/*
 * Handles the submit button of the request screen. It checks and normalises the fee in the cet_fee
 * field, then builds an intent for ConfirmOfferActivity that carries the request and extras chosen
 * by request type. Every value is read from and written back to the owning RequestActivity, its
 * request model and its views, so cet_fee serves both as input and as scratch space for computed
 * totals. For vaccine requests the fee, and in vaccine mode the vaccine price, are shown with a
 * 20% markup, sent on, and reset to the typed values half a second later. Each failed check shows
 * a toast and stops without navigating.
 */
package com.renronia.app.aideprofessionals.ui.request

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.Spinner
import android.widget.Toast

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.vaccine_breakdown.VaccineBreakDown

import faranjit.currency.edittext.CurrencyEditText

import java.io.Serializable

/**
 * Holds no state of its own; every decision reads the activity's mode, request and flags as they
 * are at the moment of the click.
 */
class RequestSubmitListener(private val activity: RequestActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // Arrival and appointment-done modes skip all fee handling and go straight to the
        // activity's dialog for that mode.
        if (activity.NEXT_MODE == RequestActivity.RequestMode.ARRIVED || activity.NEXT_MODE == RequestActivity.RequestMode.APPT_DONE) {
            activity.buildDialog(activity.NEXT_MODE)
            return
        } else if (activity.request?.type == Constants.REQ_TYPE_DIAGNOSTIC && activity.request!!.diagnostic!!.individual_test != null && !activity.request!!.diagnostic!!.individual_test!!.isEmpty() && (activity.request!!.diagnostic!!.lab_packages == null || activity.request!!.diagnostic!!.lab_packages!!.isEmpty()) && activity.request!!.diagnostic!!.individual_test!!.contains(
                Constants.SPECIAL_REQUEST
            ) && activity.request!!.diagnostic!!.individual_test!!.size == 1 && activity.request!!.diagnostic!!.dengue_pro_fee != null && activity.request!!.diagnostic!!.dengue_kit_fee != null
        ) {
            // The dengue case applies only to a diagnostic request whose single individual test is
            // the special request, with no lab packages and both dengue fees present. In that case
            // cet_fee is filled with the sum of the two fees instead of a typed fee.
            val txt_value =
                activity.request!!.diagnostic!!.dengue_pro_fee!!.toDouble() + activity.request!!.diagnostic!!.dengue_kit_fee!!
            Log.e("dengue", "value: $txt_value")
            var value = txt_value.toString()
            // Appends a zero when the Double text ends in ".0". For example, a pro fee of 100 plus
            // a kit fee of 50 gives 150.0, which is written as "150.00"; a value such as 150.5 is
            // written as it prints.
            if (value.endsWith(".0")) value = "$txt_value" + "0"
            activity.findViewById<CurrencyEditText>(R.id.cet_fee).setText(value)
            Log.e("dengue", "CET value: " + activity.findViewById<CurrencyEditText>(R.id.cet_fee).currencyDouble)
        }
        // Because && binds tighter than ||, a plain diagnostic request enters this block whatever
        // its revamp or labTotalFee. Only the DIAGNOSTIC_M type also needs a non-empty revamp and
        // a positive lab total.
        if (activity.request?.type == Constants.REQ_TYPE_DIAGNOSTIC || activity.request?.type == Constants.REQ_TYPE_DIAGNOSTIC_M && !activity.request?.diagnostic?.revamp.isNullOrEmpty() && activity.labTotalFee > 0) {
            // With revamp "Yes", lab_packages must be non-null or the !! throws; individual_test
            // is dereferenced only when lab_packages is empty. The activity's totalFee then
            // replaces the typed fee, padded to two decimals the same way.
            if (activity.request?.diagnostic?.revamp == "Yes" && (activity.request?.diagnostic?.lab_packages!!.isNotEmpty() || activity.request?.diagnostic?.individual_test!!.isNotEmpty())) {
                var totalFee = activity.totalFee.toString()
                if (totalFee.endsWith(".0")) totalFee = "$totalFee" + "0"
                activity.findViewById<CurrencyEditText>(R.id.cet_fee).setText(totalFee)
                Log.e("labsRevamp", "CET value: " + activity.findViewById<CurrencyEditText>(R.id.cet_fee).currencyDouble)
            }
        }
        // An empty fee stops here unless the request is nursing care with a tier id or a personal
        // coach request, since those fees come from the request itself. A nursing request whose
        // tier id is an empty string passes this check but gets no placeholder below, so its field
        // stays as entered.
        if (activity.findViewById<CurrencyEditText>(R.id.cet_fee).text.isEmpty() && (activity.request?.type != Constants.REQ_TYPE_NURSING_CARE || activity.request?.nursing_care?.tier_id == null) && activity.request?.type != Constants.REQ_TYPE_PERSONAL_COACH) {
            Toast.makeText(activity.mContext, activity.getString(R.string.input_fee_first), Toast.LENGTH_SHORT).show()
            return
        } else // Special Service Cases (Nursing Care, Personal Coach: reset input field to 1)
            if ((activity.request?.type == Constants.REQ_TYPE_NURSING_CARE && activity.request?.nursing_care?.tier_id != null && activity.request?.nursing_care?.tier_id != "")) {
                // The "1" is only a placeholder that lets the positive-amount check pass; the fee
                // actually sent for these types is taken from the request.
                activity.findViewById<CurrencyEditText>(R.id.cet_fee).setText("1")
            } else if (activity.request?.type == Constants.REQ_TYPE_PERSONAL_COACH) {
                activity.findViewById<CurrencyEditText>(R.id.cet_fee).setText("1")
            }

        // Prevent zero amount for base fee
        if (activity.findViewById<CurrencyEditText>(R.id.cet_fee).currencyDouble > 0) {
            // Instantiate Intent
            val intent = Intent(activity.mContext, ConfirmOfferActivity::class.java)
            // The request must implement Parcelable, or the cast throws.
            intent.putExtra(Constants.REQUEST, activity.request as Parcelable?)

            // Pass discount flag for senior citizen / PWD patients
            if (activity.isPatientSeniorPwd) intent.putExtra("is_discount_granted", activity.isPatientSeniorPwd)

            // Only these service types may proceed
            if (activity.request?.type == Constants.REQ_TYPE_DOCTOR_VISIT || activity.request?.type == Constants.REQ_TYPE_VAX_B || activity.request?.type == Constants.REQ_TYPE_VAX_P || activity.request?.type == Constants.REQ_TYPE_VAX_A || activity.request?.type == Constants.REQ_TYPE_COVID_TEST || activity.request?.type == Constants.REQ_TYPE_PT || (activity.request?.type == Constants.REQ_TYPE_DIAGNOSTIC || activity.request?.type == Constants.REQ_TYPE_DIAGNOSTIC_M && !activity.request?.diagnostic?.revamp.isNullOrEmpty()) || (activity.request?.type == Constants.REQ_TYPE_NURSING_CARE && activity.request?.nursing_care?.tier_id != null && activity.request?.nursing_care?.tier_id != "") || activity.request?.type == Constants.REQ_TYPE_PERSONAL_COACH) {
            } else {
                // Any type outside the list above is refused here even with a positive fee. This
                // includes DIAGNOSTIC_M without a revamp value and nursing care without a tier id.
                Log.e("onat", "warmgn 2")
                Toast.makeText(activity.mContext, activity.getString(R.string.warning_more_than_zero), Toast.LENGTH_SHORT).show()
                return
            }

            // Pass resched_from and resched_to
            if (activity.request?.type == Constants.REQ_TYPE_DOCTOR_VISIT || activity.request?.type == Constants.REQ_TYPE_VAX_B || activity.request?.type == Constants.REQ_TYPE_VAX_P || activity.request?.type == Constants.REQ_TYPE_VAX_A || activity.request?.type == Constants.REQ_TYPE_COVID_TEST) {
                // Only doctor visit, vaccine and COVID test types carry the reschedule window,
                // taken from the activity's do_schedFrom and do_schedTo.
                intent.putExtra("do_resched_from", activity.do_schedFrom)
                intent.putExtra("do_resched_to", activity.do_schedTo)
            }

            // Pass vaccine fee breakdown
            if (activity.request?.type == Constants.REQ_TYPE_VAX_B || activity.request?.type == Constants.REQ_TYPE_VAX_P || activity.request?.type == Constants.REQ_TYPE_VAX_A) {
                // Requests flagged by isDXCRequest get no breakdown list.
                if (activity.isDXCRequest == false) {
                    // Both branches build the list with the same addMaintenanceVax call; only the
                    // extra key differs, batch_breakdown for VAX_B and single_breakdown for VAX_P
                    // and VAX_A. The !! cannot fail here, because the enclosing check has already
                    // matched a non-null type.
                    if (activity.request?.type?.equals(Constants.REQ_TYPE_VAX_B)!!) {
                        val batchList = activity.addMaintenanceVax()
                        intent.putParcelableArrayListExtra("batch_breakdown", batchList)
                    } else {
                        val singleList = activity.addMaintenanceVax()
                        intent.putParcelableArrayListExtra("single_breakdown", singleList)
                    }
                }
            }

            // Pass selected lab partner as clinic name
            if (activity.request?.type == Constants.REQ_TYPE_DIAGNOSTIC || activity.request?.type == Constants.REQ_TYPE_DIAGNOSTIC_M && !activity.request?.diagnostic?.revamp.isNullOrEmpty()) {
                if (activity.request?.diagnostic?.revamp == "Yes" && (activity.request?.diagnostic?.lab_packages!!.isNotEmpty() || activity.request?.diagnostic?.individual_test!!.isNotEmpty())) {
                    // Sent only for revamped diagnostic requests with packages or tests, under the
                    // same condition as the fee override above. The text of the lab partner
                    // spinner's current item becomes the clinic name.
                    val clinicName = activity.findViewById<Spinner>(R.id.sp_labPartner).selectedItem.toString()
                    Log.e("labsRevamp", "passing $clinicName")
                    intent.putExtra("clinic_name", clinicName)
                }
            }
            // PRO_FEE comes from the request's service_fee for tiered nursing care, from the first
            // personal_coach entry's price for coaching, and from cet_fee otherwise. A later
            // putExtra with the same key replaces this value.
            if (activity.request?.type == Constants.REQ_TYPE_NURSING_CARE && activity.request?.nursing_care?.tier_id != null && activity.request?.nursing_care?.tier_id != "") intent.putExtra(
                Constants.PRO_FEE, activity.request?.fees?.service_fee as Serializable?
            ) else if (activity.request?.type == Constants.REQ_TYPE_PERSONAL_COACH) {
                // Both personal_coach and its first element must be non-null, or the !! throws.
                intent.putExtra(Constants.PRO_FEE, activity.request?.personal_coach!![0]!!.price.toDouble())
            } else {
                intent.putExtra(Constants.PRO_FEE, activity.findViewById<CurrencyEditText>(R.id.cet_fee).currencyDouble)
            }
            // In vaccine mode a vaccine price must also be entered; if the field is empty, only a
            // toast is shown.
            if (activity.isVaccineMode) {
                if (activity.findViewById<CurrencyEditText>(R.id.cet_vaccinePrice).text.isNotEmpty()) {
                    var totalVaccineAmount = 0.0
                    var vaccineAmount = 0.0
                    var totalAmount = 0.0
                    var feeAmount = 0.0
                    // The markup is applied only when submitPressed is false and isDXCRequest is
                    // false. On every other path both amounts are taken as they stand, and the
                    // markup parts stay 0.
                    if (activity.submitPressed == false) {
                        if (activity.isDXCRequest == false) {
                            // Add 20% to both the vaccine price and the fee
                            vaccineAmount = activity.findViewById<CurrencyEditText>(R.id.cet_vaccinePrice).currencyDouble * 0.20
                            // Example: a price of 1000.00 gives vaccineAmount 200 and displays
                            // 1200.00; a fee of 500.00 gives feeAmount 100 and displays 600.00.
                            totalVaccineAmount = activity.findViewById<CurrencyEditText>(R.id.cet_vaccinePrice).currencyDouble + vaccineAmount
                            activity.findViewById<CurrencyEditText>(R.id.cet_vaccinePrice).setText(String.format("%.2f", totalVaccineAmount))
                            feeAmount = activity.findViewById<CurrencyEditText>(R.id.cet_fee).currencyDouble * 0.20
                            totalAmount = activity.findViewById<CurrencyEditText>(R.id.cet_fee).currencyDouble + feeAmount
                            activity.findViewById<CurrencyEditText>(R.id.cet_fee).setText(String.format("%.2f", totalAmount))
                        } else {
                            totalVaccineAmount = activity.findViewById<CurrencyEditText>(R.id.cet_vaccinePrice).currencyDouble
                            totalAmount = activity.findViewById<CurrencyEditText>(R.id.cet_fee).currencyDouble
                        }
                    } else {
                        totalVaccineAmount = activity.findViewById<CurrencyEditText>(R.id.cet_vaccinePrice).currencyDouble
                        totalAmount = activity.findViewById<CurrencyEditText>(R.id.cet_fee).currencyDouble
                    }

                    // Checked after the markup, so it reads the displayed value; a price of zero
                    // stays zero and ends with a toast.
                    if (activity.findViewById<CurrencyEditText>(R.id.cet_vaccinePrice).currencyDouble > 0) {
                        // Log
                        Log.e("W-T", activity.findViewById<CurrencyEditText>(R.id.cet_vaccinePrice).currencyDouble.toString())

                        // Declare Vaccine Request
                        intent.putExtra(Constants.HAS_VAX_PRICE, true)
                        // The vaccine price is read back from the field, so it carries the
                        // marked-up amount (1200.00 in the example). PRO_FEE below replaces the
                        // earlier fee with totalAmount.
                        intent.putExtra(Constants.VACCINE_PRICE, activity.findViewById<CurrencyEditText>(R.id.cet_vaccinePrice).currencyDouble)
                        intent.putExtra(Constants.PRO_FEE, totalAmount)
                        Log.e("W-T", activity.findViewById<CurrencyEditText>(R.id.cet_vaccinePrice).currencyDouble.toString())
                        Log.e("W-T", totalAmount.toString())

                        // Restore the entered amounts and open the confirmation after a short delay
                        Handler(Looper.getMainLooper()).postDelayed({
                            // Subtracting the markup parts restores the typed values, 1000.00 and
                            // 500.00 in the example; on the unmarked path those parts are 0, so
                            // the same values are written back. Navigation happens only after this
                            // restore, inside the same delayed task.
                            activity.findViewById<CurrencyEditText>(R.id.cet_vaccinePrice).setText(String.format("%.2f", totalVaccineAmount - vaccineAmount))
                            activity.findViewById<CurrencyEditText>(R.id.cet_fee).setText(String.format("%.2f", totalAmount - feeAmount))
                            activity.startActivity(intent)
                        }, 500)
                    } else {
                        Log.e("onat", "warmgn 1")
                        Toast.makeText(activity.mContext, activity.getString(R.string.warning_more_than_zero), Toast.LENGTH_SHORT).show()
                    }
                } else Toast.makeText(activity.mContext, activity.getString(R.string.provide_vaccine_price), Toast.LENGTH_SHORT).show()
            } else {
                // Outside vaccine mode, vaccine types mark up only the fee.
                if (activity.request?.type == Constants.REQ_TYPE_VAX_B || activity.request?.type == Constants.REQ_TYPE_VAX_P || activity.request?.type == Constants.REQ_TYPE_VAX_A) {
                    var totalAmount = 0.0
                    var vaccineAmount = 0.0
                    if (activity.submitPressed == false) {
                        if (activity.isDXCRequest == false) {
                            // Add 20% to the fee
                            vaccineAmount = activity.findViewById<CurrencyEditText>(R.id.cet_fee).currencyDouble * 0.20
                            // Example: a fee of 500.00 gives 100, and 600.00 replaces PRO_FEE in
                            // the intent.
                            totalAmount = activity.findViewById<CurrencyEditText>(R.id.cet_fee).currencyDouble + vaccineAmount
                            activity.findViewById<CurrencyEditText>(R.id.cet_fee).setText(String.format("%.2f", totalAmount))
                            intent.putExtra(Constants.PRO_FEE, totalAmount)

                            // Log
                            Log.e("W-T", activity.findViewById<CurrencyEditText>(R.id.cet_vaccinePrice).currencyDouble.toString())
                            Log.e("W-T", totalAmount.toString())

                            // Restore the entered fee after a short delay
                            Handler(Looper.getMainLooper()).postDelayed({
                                // Unlike vaccine mode, the confirmation opens at once below, while
                                // the fee field is reset 500 ms later (to 500.00 in the example).
                                activity.findViewById<CurrencyEditText>(R.id.cet_fee).setText(String.format("%.2f", totalAmount - vaccineAmount))
                            }, 500)
                        } else {
                            // On this path and the submitPressed path, nothing new is put into the
                            // intent, so PRO_FEE keeps the value read from cet_fee earlier.
                            totalAmount = activity.findViewById<CurrencyEditText>(R.id.cet_fee).currencyDouble
                        }
                    } else {
                        totalAmount = activity.findViewById<CurrencyEditText>(R.id.cet_fee).currencyDouble
                    }
                }

                // Open the offer confirmation
                activity.startActivity(intent)
            }
        } else {
            // Reached when the fee field's amount is not positive. Since && binds tighter than ||,
            // every plain diagnostic request gets the lab partner message. DIAGNOSTIC_M gets it
            // only with revamp "Yes" and packages or tests.
            if (activity.request?.type == Constants.REQ_TYPE_DIAGNOSTIC || activity.request?.type == Constants.REQ_TYPE_DIAGNOSTIC_M && !activity.request?.diagnostic?.revamp.isNullOrEmpty() && activity.request?.diagnostic?.revamp == "Yes" && (activity.request?.diagnostic?.lab_packages!!.isNotEmpty() || activity.request?.diagnostic?.individual_test!!.isNotEmpty())) {
                Toast.makeText(activity.mContext, "Choose a lab partner first", Toast.LENGTH_SHORT).show()
            } else Toast.makeText(activity.mContext, activity.getString(R.string.input_fee_first), Toast.LENGTH_SHORT).show()
            return
        }
    }
}
