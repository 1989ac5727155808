package com.renronia.app.aideprofessionals.ui.request

import android.content.Context
import android.graphics.Typeface
import android.location.LocationListener
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.R.id
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.RequestOfferStates
import com.renronia.app.aideprofessionals.data.enums.PaymentMethods
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.RequestOffer
import com.renronia.app.aideprofessionals.helper.formatter.CurrencyFormatter
import com.renronia.app.aideprofessionals.helper.internet_connectivity.BaseActivity
import com.renronia.app.aideprofessionals.helper.request.RequestHelper
import kotlin.math.roundToInt
import net.cachapa.expandablelayout.ExpandableLayout

class RequestActivity : BaseActivity(), LocationListener {

    var request: Request? = null
    var requestOffer: RequestOffer? = null
    private var netEarning: Double = 0.0
    var labExtraFee: Double = 0.0
    var totalFee: Double = 0.0

    lateinit var mContext: Context

    var isDXCRequest: Boolean = false

    // Works out and shows the fee breakdown (maintenance, booking, vaccine, discount and net earning)
    // for the current request offer.
    private fun handleFees(requestOfferStatus: String?) {

        // Precondition: requestOffer must be non-null, and request too for every path past the fee
        // block, because both are dereferenced with !! throughout. The card is shown first so that
        // later branches, such as the single special-request diagnostic, can hide it again.
        val cvFeeBreakdown = findViewById<CardView>(id.cv_feeBreakdown)
        cvFeeBreakdown.visibility = View.VISIBLE
        // Both fees stay 0.0 when mp_fee is null, so the net earning falls back to 0 minus
        // nothing, and totalFee only gains 0.
        var mpFee = 0.0
        var maintenanceFee = 0.0
        if (requestOffer!!.mp_fee != null) {
            mpFee = requestOffer!!.mp_fee!!

            val mpFeeWithPeso = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(mpFee)}"
            findViewById<TextView>(id.tv_mpFee).text = mpFeeWithPeso

            // For nursing care the booking fee takes the place of the maintenance fee. It is
            // stored in maintenanceFee so that it is later subtracted from mpFee in the net
            // earning.
            if (request?.type == Constants.REQ_TYPE_NURSING_CARE) {
                findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE
                if (requestOffer!!.booking_fee != null) {
                    val bookingFee = requestOffer!!.booking_fee!!
                    maintenanceFee = bookingFee
                    val bookingFeeStr =
                        "+ ${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(bookingFee)}"
                    findViewById<TextView>(id.tv_bookingFee).text = bookingFeeStr
                    findViewById<LinearLayout>(id.ll_bookingFee).visibility = View.VISIBLE
                    findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE
                }
            } else if (request?.type == Constants.REQ_TYPE_DIAGNOSTIC || request?.type == Constants.REQ_TYPE_DIAGNOSTIC_M) {
                findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE

                // A diagnostic request whose only item is the special request, with no lab
                // packages and both dengue fees set, shows no fee breakdown at all.
                if (request!!.type.equals(Constants.REQ_TYPE_DIAGNOSTIC) && !request!!.diagnostic!!.individual_test.isNullOrEmpty() && request!!.diagnostic!!.lab_packages.isNullOrEmpty() && request!!.diagnostic!!.individual_test!!.contains(
                        Constants.SPECIAL_REQUEST
                    ) && request!!.diagnostic!!.individual_test?.size == 1 && request!!.diagnostic!!.dengue_kit_fee != null && request!!.diagnostic!!.dengue_pro_fee != null
                ) {
                    findViewById<CardView>(id.cv_feeBreakdown).visibility = View.GONE
                }
                if (request!!.type.equals(Constants.REQ_TYPE_DIAGNOSTIC) || request!!.type.equals(
                        Constants.REQ_TYPE_DIAGNOSTIC_M
                    )
                ) {
                    // Revamped diagnostic requests (revamp equals "Yes", ignoring case, with at
                    // least one package or test) show the professional fee without the home
                    // service fee and the lab extra fee. For example, 1500 - 100 - 200 shows 1200.
                    // Here lab_packages and individual_test must be non-null, and home_service_fee
                    // too.
                    if (!request!!.diagnostic!!.revamp.isNullOrEmpty() && request!!.diagnostic!!.revamp.equals(
                            "Yes",
                            true
                        ) && (request!!.diagnostic?.lab_packages!!.isNotEmpty() || request!!.diagnostic?.individual_test!!.isNotEmpty())
                    ) {
                        findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE
                        findViewById<LinearLayout>(id.ll_bookingFee).visibility = View.VISIBLE

                        var tempMpfee = mpFee - request?.fees?.home_service_fee!! - labExtraFee

                        Log.e("tempfee", "tempMpfee $tempMpfee")

                        // The promo row appears only when a positive lab extra fee was deducted.
                        if (labExtraFee > 0.0) {
                            findViewById<LinearLayout>(id.ll_promoCode).visibility = View.VISIBLE
                        }

                        findViewById<TextView>(id.tv_mpFee).text =
                            mContext.getString(R.string.peso) + " " + CurrencyFormatter.getDisplay(
                                tempMpfee
                            )
                    }
                }
            } else if (request?.type == Constants.REQ_TYPE_VAX_A ||
                request?.type == Constants.REQ_TYPE_VAX_P || request?.type == Constants.REQ_TYPE_VAX_B
            ) {

                if (!isDXCRequest) {
                    // Maintenance is taken as about one sixth. For any administration_only other
                    // than 0, including null, the base is vaccine_price + mp_fee. For example,
                    // (900 + 300) * 0.1666666 = 199.99992.
                    maintenanceFee = if (requestOffer!!.request!!.vaccination!!.administration_only != 0) {
                        (requestOffer!!.vaccine_price!! + requestOffer!!.mp_fee!!) * 0.1666666
                    } else {
                        requestOffer!!.mp_fee!! * 0.1666666
                    }

                    // This check looks at the decimal text, so 199.99992 contains ".9" and becomes
                    // 200.0, and a value like 10.05 contains ".0" and becomes 10.0. A value like
                    // 16.66666 matches neither and is kept unrounded.
                    if (maintenanceFee.toString().contains(".9") || maintenanceFee.toString()
                            .contains(".0")
                    ) {
                        maintenanceFee = maintenanceFee.roundToInt().toDouble()
                        Log.e("PUPS AGAIN HAHA", maintenanceFee.toString())
                    }

                    // The total includes mp_fee only when administration_only is exactly 1.
                    // Otherwise the total is the vaccine price alone.
                    val total = if (requestOffer!!.request!!.vaccination!!.administration_only != null &&
                        requestOffer!!.request!!.vaccination!!.administration_only == 1
                    ) {
                        requestOffer!!.vaccine_price!! + requestOffer!!.mp_fee!!
                    } else {
                        requestOffer!!.vaccine_price!!
                    }

                    val newMpFee = total - maintenanceFee

                    val mpFeeWithPeso =
                        "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(newMpFee)}"
                    findViewById<TextView>(id.tv_mpFee).text = mpFeeWithPeso
                    findViewById<TextView>(id.tv_mpFeeLabel).text = "Total PF and Vaccine"
                } else {
                    // For DXC requests the transportation fee is removed before working out
                    // maintenance. It is then added back to the shown amount, so maintenance is
                    // never charged on transport. Here fees and transportation_fee must both be
                    // non-null.
                    maintenanceFee =
                        RequestHelper.maintenanceFee(((requestOffer!!.vaccine_price!! + requestOffer!!.mp_fee!!) - request!!.fees!!.transportation_fee!!))
                    val total = if (requestOffer!!.request!!.vaccination!!.administration_only != null &&
                        requestOffer!!.request!!.vaccination!!.administration_only == 1
                    ) {
                        requestOffer!!.vaccine_price!! + requestOffer!!.mp_fee!!
                    } else {
                        requestOffer!!.vaccine_price!!
                    }
                    var newMpFee = total - maintenanceFee
                    if (request!!.fees!!.transportation_fee != null) {
                        newMpFee += request!!.fees!!.transportation_fee!!
                    }

                    val mpFeeWithPeso =
                        "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(newMpFee)}"
                    findViewById<TextView>(id.tv_mpFee).text = mpFeeWithPeso
                    findViewById<TextView>(id.tv_mpFeeLabel).text = "Total PF and Vaccine"
                }
            } else if (request?.type == Constants.REQ_TYPE_COVID_TEST) {
                // For COVID tests the booking fee is added before mpFee is added below, so
                // totalFee ends as booking_fee + mp_fee with no maintenance deducted.
                if (requestOffer != null) totalFee += requestOffer!!.booking_fee!!
                maintenanceFee = 0.0
                findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE
            } else maintenanceFee = RequestHelper.maintenanceFee(mpFee)
            val maintenanceFeeFormatted =
                "- ${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(maintenanceFee)}"
            findViewById<TextView>(id.tv_maintenanceFee).text = maintenanceFeeFormatted
        }
        // totalFee is a field that this method only adds to, apart from the nursing-care cash
        // branch. Every call therefore builds on the value left by earlier calls and by any code
        // that set it before.
        totalFee += mpFee

        if (request?.type == Constants.REQ_TYPE_VAX_A || request?.type == Constants.REQ_TYPE_VAX_P || request?.type == Constants.REQ_TYPE_VAX_B) {
            // For vaccination with administration_only equal to 1, the vaccine price is added on
            // top of totalFee before maintenance is subtracted. For example, 300 + 900 - 200 =
            // 1000.
            if (request?.vaccination!!.administration_only == 1) {
                netEarning = totalFee + requestOffer?.vaccine_price!! - maintenanceFee
            } else netEarning = totalFee - maintenanceFee
        } else
            netEarning = mpFee - maintenanceFee

        // When a senior or PWD discount is granted, 20% comes off the net earning for doctor
        // visits and for the VAX_A and VAX_P types only. VAX_B gets no discount here. For example,
        // a subtotal of 1000 gives a discount of 200 and a net of 800.
        if (requestOffer!!.is_discount_granted != null && requestOffer!!.is_discount_granted!!) {
            if (request?.type == Constants.REQ_TYPE_DOCTOR_VISIT) {
                findViewById<LinearLayout>(id.subTotalViews).visibility = View.VISIBLE
                val subTotal = netEarning
                val discount = netEarning * 0.20
                netEarning -= discount
                val discountPesos = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(discount)}"
                val netPesos = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(subTotal)}"
                findViewById<TextView>(id.tv_subTotalAmount).text = netPesos
                findViewById<TextView>(id.tv_senPwdAmount).text = discountPesos
            } else if (request?.type == Constants.REQ_TYPE_VAX_A || request?.type == Constants.REQ_TYPE_VAX_P) {
                findViewById<LinearLayout>(id.subTotalViews).visibility = View.VISIBLE
                // Vaccination hides the subtotal line but still shows the discount amount.
                findViewById<LinearLayout>(id.ll_subTotal).visibility = View.GONE
                val subTotal = netEarning
                val discount = netEarning * 0.20
                netEarning -= discount
                val discountPesos = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(discount)}"
                val netPesos = "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(subTotal)}"
                findViewById<TextView>(id.tv_subTotalAmount).text = netPesos
                findViewById<TextView>(id.tv_senPwdAmount).text = discountPesos
            }
        }

        val netEarningFormatted =
            "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(netEarning)}"
        findViewById<TextView>(id.tv_netEarning).text = netEarningFormatted

        // These rows are forced visible after the type branches. Any row that a type must hide has
        // to be hidden again below this point, which is why the maintenance row is hidden once
        // more for diagnostic, COVID and vaccination types.
        findViewById<LinearLayout>(id.ll_mpFee).visibility = View.VISIBLE
        findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.VISIBLE
        findViewById<LinearLayout>(id.ll_netEarning).visibility = View.VISIBLE
        findViewById<TextView>(id.tv_homeCareFeeBreakdown).visibility = View.GONE

        if (request!!.type.equals(Constants.REQ_TYPE_DIAGNOSTIC) || request!!.type.equals(Constants.REQ_TYPE_DIAGNOSTIC_M)) {
            if (!request!!.diagnostic!!.revamp.isNullOrEmpty() && request!!.diagnostic!!.revamp.equals(
                    "Yes",
                    true
                ) && (request!!.diagnostic!!.lab_packages!!.isNotEmpty() || request!!.diagnostic!!.individual_test!!.isNotEmpty())
            ) {
                findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE
                findViewById<LinearLayout>(id.ll_bookingFee).visibility = View.VISIBLE

                if (labExtraFee > 0.0) {
                    findViewById<LinearLayout>(id.ll_promoCode).visibility = View.VISIBLE
                }
            }
        }

        if (request!!.type.equals(Constants.REQ_TYPE_COVID_TEST) ||
            request?.type == Constants.REQ_TYPE_VAX_A || request?.type == Constants.REQ_TYPE_VAX_P || request?.type == Constants.REQ_TYPE_VAX_B
        ) {
            findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE
        }

        // SENT shows the expected earning. CONFIRMED shows what was paid or what must be
        // collected.
        if (requestOfferStatus == RequestOfferStates.SENT.toString()) {
            findViewById<TextView>(id.tv_netEarningLabel).text =
                getString(R.string.net_earning)

            findViewById<LinearLayout>(id.ll_paymentBreakdownHeader).visibility =
                View.VISIBLE
            findViewById<View>(id.v_sumLine).visibility =
                View.VISIBLE
            // Nursing care with a non-empty tier_id keeps the breakdown collapsed. Every other
            // case expands it.
            if (request?.type?.equals(Constants.REQ_TYPE_NURSING_CARE)!! && request?.nursing_care?.tier_id != null && !request?.nursing_care?.tier_id.equals(
                    ""
                )
            ) {
                findViewById<TextView>(id.tv_homeCareFeeBreakdown).visibility = View.GONE
            } else {
                findViewById<ExpandableLayout>(id.el_breakdown).expand()
            }

            if (request?.type == Constants.REQ_TYPE_DIAGNOSTIC)
                findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE
            else if (request?.type == Constants.REQ_TYPE_NURSING_CARE) {
                findViewById<TextView>(id.tv_maintenanceFeeLabel).text =
                    getString(R.string.booking_fee)
                findViewById<LinearLayout>(id.ll_maintenanceFee).visibility =
                    View.GONE
                findViewById<LinearLayout>(id.ll_netEarning).visibility = View.GONE
                findViewById<LinearLayout>(id.ll_total).visibility = View.VISIBLE
                // The nursing-care total for a sent offer is mp_fee + booking_fee, added to the
                // running totalFee. booking_fee must be non-null here.
                totalFee += requestOffer?.booking_fee!!
                val totalFeeStr =
                    "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(totalFee)}"
                findViewById<TextView>(id.tv_total).text =
                    totalFeeStr
            } else if (request?.type == Constants.REQ_TYPE_VAX_A || request?.type == Constants.REQ_TYPE_VAX_P || request?.type == Constants.REQ_TYPE_VAX_B) {
                findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE
                if (requestOffer?.vaccine_price != null) {
                    val vaccineFee = requestOffer?.vaccine_price
                    val vaccineFeeStr =
                        "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(vaccineFee!!)}"
                    findViewById<TextView>(id.tv_vaccinePrice).text = vaccineFeeStr

                    // For vaccination the vaccine price is added to totalFee. The professional-fee
                    // line is then rewritten as mp + vaccine - maintenance, replacing the value
                    // set in the fee block.
                    totalFee += vaccineFee
                    val newNetEarningFormatted =
                        "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(netEarning)}"
                    findViewById<TextView>(id.tv_netEarning).text = newNetEarningFormatted

                    val newMaintFeeFormatted =
                        "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(mpFee + vaccineFee - maintenanceFee)}"
                    findViewById<TextView>(id.tv_mpFee).text = newMaintFeeFormatted
                }
            }
        } else if (requestOfferStatus == RequestOfferStates.CONFIRMED.toString()) {
            findViewById<LinearLayout>(id.ll_paymentBreakdownHeader).visibility =
                View.VISIBLE
            //paid request
            if (request?.payment_method.equals(PaymentMethods.CC)) {
                if (request?.type.equals(Constants.REQ_TYPE_NURSING_CARE) && request?.nursing_care?.tier_id != null && !request?.nursing_care?.tier_id!!.equals(
                        ""
                    )
                ) {
                    findViewById<TextView>(id.tv_nursePaymentMethod).text =
                        PaymentMethods.CC.toString() + "/Debit Card"
                } else if (request?.type == Constants.REQ_TYPE_VAX_A || request?.type == Constants.REQ_TYPE_VAX_P || request?.type == Constants.REQ_TYPE_VAX_B) {
                    findViewById<TextView>(id.tv_paymentType).visibility = View.VISIBLE
                    findViewById<TextView>(id.tv_netEarningLabel).text =
                        getString(R.string.net_earning)

                    findViewById<View>(id.v_sumLine).visibility =
                        View.VISIBLE
                    findViewById<ExpandableLayout>(id.el_breakdown).expand()
                    // In this branch fees must be non-null. The vaccine price row is filled only
                    // when the price is not 0.0.
                    if (request?.fees!!.vaccine_price != 0.0) {
                        val vaccineFee = request?.fees?.vaccine_price
                        val vaccineFeeStr =
                            "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(vaccineFee!!)}"
                        findViewById<TextView>(id.tv_vaccinePrice).text = vaccineFeeStr
                    }

                } else {
                    findViewById<TextView>(id.tv_paymentType).visibility = View.VISIBLE
                    findViewById<TextView>(id.tv_netEarningLabel).text =
                        getString(R.string.net_earning)

                    findViewById<View>(id.v_sumLine).visibility =
                        View.VISIBLE
                    findViewById<ExpandableLayout>(id.el_breakdown).expand()
                }

            } else if (request?.payment_method.equals(PaymentMethods.GCASH)) {
                //paid request
                if (request?.type.equals(Constants.REQ_TYPE_NURSING_CARE) && request?.nursing_care?.tier_id != null && !request?.nursing_care?.tier_id!!.equals(
                        ""
                    )
                ) {
                    findViewById<TextView>(id.tv_nursePaymentMethod).text = "Gcash Payment"
                } else if (request?.type == Constants.REQ_TYPE_VAX_A || request?.type == Constants.REQ_TYPE_VAX_P || request?.type == Constants.REQ_TYPE_VAX_B) {
                    findViewById<TextView>(id.tv_paymentType).visibility = View.VISIBLE
                    findViewById<TextView>(id.tv_paymentType).text = "Gcash Payment"
                    findViewById<TextView>(id.tv_netEarningLabel).text =
                        getString(R.string.net_earning)
                    findViewById<View>(id.v_sumLine).visibility =
                        View.VISIBLE
                    findViewById<ExpandableLayout>(id.el_breakdown).expand()
                    if (request?.fees!!.vaccine_price != 0.0) {
                        val vaccineFee = request?.fees?.vaccine_price
                        val vaccineFeeStr =
                            "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(vaccineFee!!)}"
                        findViewById<TextView>(id.tv_vaccinePrice).text = vaccineFeeStr
                    }
                } else {
                    findViewById<TextView>(id.tv_paymentType).visibility = View.VISIBLE
                    findViewById<TextView>(id.tv_paymentType).text = "Gcash Payment"
                    findViewById<TextView>(id.tv_netEarningLabel).text =
                        getString(R.string.net_earning)
                    findViewById<View>(id.v_sumLine).visibility =
                        View.VISIBLE
                    findViewById<ExpandableLayout>(id.el_breakdown).expand()
                }
            } else {
                //cash
                findViewById<View>(id.v_sumLine).visibility =
                    View.GONE
                // For cash payments the professional collects from the patient, so the collect
                // rows are shown and maintenance is shown without the minus sign.
                findViewById<RelativeLayout>(id.ll_cashNav).visibility =
                    View.VISIBLE
                val maintenanceFeeFormatted =
                    "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(maintenanceFee)}"
                findViewById<TextView>(id.tv_maintenanceFee).text = maintenanceFeeFormatted

                request?.type?.let { Log.e("vaxPrice", it) }
                if (request?.type == Constants.REQ_TYPE_DIAGNOSTIC)
                    findViewById<LinearLayout>(id.ll_maintenanceFee).visibility = View.GONE
                else if (request?.type == Constants.REQ_TYPE_NURSING_CARE) {
                    findViewById<TextView>(id.tv_maintenanceFeeLabel).text =
                        getString(R.string.booking_fee)
                    findViewById<LinearLayout>(id.ll_maintenanceFee).visibility =
                        View.GONE
                } else if (request?.type == Constants.REQ_TYPE_VAX_A || request?.type == Constants.REQ_TYPE_VAX_P || request?.type == Constants.REQ_TYPE_VAX_B) {
                    Log.e("vaxPrice","here")
                    Log.e("vaxPrice",request?.fees?.vaccine_price.toString())
                    if (request?.fees?.vaccine_price != null) {
                        val vaccineFee = request?.fees?.vaccine_price
                        val vaccineFeeStr =
                            "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(vaccineFee!!)}"
                        findViewById<TextView>(id.tv_vaccinePrice).text = vaccineFeeStr

                        // totalFee gains the request's vaccine price here, so the amount to
                        // collect from the patient covers the vaccine too.
                        totalFee += vaccineFee
                        Log.e("vaxPrice",vaccineFee.toString())
                        Log.e("vaxPrice",totalFee.toString())
                    }
                }
                // This value is computed before the promo discount. It is recomputed below if a
                // positive discount applies.
                val collFromPatientFormatted =
                    "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(totalFee)}"
                // separate out based on request type
                if (request?.type.equals(Constants.REQ_TYPE_NURSING_CARE) && request?.nursing_care?.tier_id != null && !request?.nursing_care?.tier_id!!.equals(
                        ""
                    )
                ) {
                    findViewById<LinearLayout>(id.ll_collectFromPatient).visibility =
                        View.GONE
                } else {
                    findViewById<LinearLayout>(id.ll_collectFromPatient).visibility =
                        View.VISIBLE
                    findViewById<TextView>(id.tv_collectFromPatient).text =
                        collFromPatientFormatted
                }

                // A positive promo discount lowers what is collected from the patient. It is then
                // set against maintenance: when maintenance is larger, the professional pays the
                // difference; otherwise the difference is collected from the platform side. For
                // example, with maintenance 100 and discount 150, 50 is collected, and the net
                // equals totalFee + 50.
                if (request?.discount != null) {
                    Log.e("vaxPrice",totalFee.toString())
                    if (request?.discount!! > 0.0) {
                        Log.e("vaxPrice",totalFee.toString())
                        val discount: Double = request?.discount!!
                        findViewById<LinearLayout>(id.ll_promoCode).visibility = View.VISIBLE
                        val discountFormatted =
                            "- ${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(discount)}"
                        findViewById<TextView>(id.tv_promoCode).text = discountFormatted
                        findViewById<View>(id.v_promoCode).visibility = View.VISIBLE
                        totalFee -= discount

                        val collFromPatientFormatted =
                            "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(totalFee)}"
                        findViewById<TextView>(id.tv_collectFromPatient).text =
                            collFromPatientFormatted

                        findViewById<LinearLayout>(id.ll_totalCollect).visibility = View.VISIBLE
                        findViewById<TextView>(id.tv_totalCollect).text =
                            collFromPatientFormatted
                        findViewById<View>(id.v_totalCollect).visibility = View.VISIBLE

                        // The label text is cleared and the maintenance wording moved into the
                        // hint, so the row reads as a placeholder while the pay-or-collect row
                        // carries the amount.
                        findViewById<TextView>(id.tv_maintenanceFeeLabel).setText("")
                        findViewById<TextView>(id.tv_maintenanceFeeLabel).hint =
                            getString(R.string.maintenance_fee)

                        findViewById<LinearLayout>(id.ll_payOrCollect).visibility = View.VISIBLE
                        if (maintenanceFee > discount) {
                            val newMaintenanceFee = maintenanceFee - discount
                            val newMaintenanceFeeFormatted =
                                "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(newMaintenanceFee)}"
                            findViewById<TextView>(id.tv_payOrCollect).text =
                                newMaintenanceFeeFormatted
                            netEarning = totalFee - newMaintenanceFee
                            val newNetEarningFormatted =
                                "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(netEarning)}"
                            findViewById<TextView>(id.tv_netEarning).text = newNetEarningFormatted
                        } else {
                            val newMaintenanceFee = discount - maintenanceFee
                            val newMaintenanceFeeFormatted =
                                "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(newMaintenanceFee)}"
                            findViewById<TextView>(id.tv_payOrCollect).text =
                                newMaintenanceFeeFormatted
                            findViewById<TextView>(id.tv_payOrCollectLabel).text =
                                getString(R.string.collect_from_aide)
                            netEarning = totalFee + newMaintenanceFee
                            val newNetEarningFormatted =
                                "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(netEarning)}"
                            findViewById<TextView>(id.tv_netEarning).text = newNetEarningFormatted
                        }

                        findViewById<View>(id.v_payOrCollect).visibility = View.VISIBLE
                    }
                }
                // Nursing care replaces the accumulated totalFee with mp_fee + booking_fee less
                // any discount. This undoes the vaccine and discount arithmetic above and hides
                // the pay, collect and net rows. Both mp_fee and booking_fee must be non-null.
                if (request?.type == Constants.REQ_TYPE_NURSING_CARE)
                {
                    totalFee = requestOffer?.mp_fee!!+requestOffer?.booking_fee!!

                    if (request?.discount != null)
                    {
                        totalFee -= request?.discount!!
                    }

                    Log.e("W-T", "mp: ${requestOffer?.mp_fee!!} book:${requestOffer?.booking_fee!!}")

                    val totalFeeFormatted =
                        "${getString(R.string.peso)} ${CurrencyFormatter.getDisplay(totalFee)}"
                    findViewById<LinearLayout>(id.ll_totalCollect).visibility = View.GONE
                    findViewById<LinearLayout>(id.ll_payOrCollect).visibility = View.GONE
                    findViewById<LinearLayout>(id.ll_netEarning).visibility = View.GONE
                    findViewById<LinearLayout>(id.ll_total).visibility = View.VISIBLE
                    findViewById<TextView>(id.tv_total).text =
                        totalFeeFormatted
                    findViewById<View>(id.v_collectLine).visibility = View.GONE
                    findViewById<View>(id.v_totalCollect).visibility = View.GONE
                    findViewById<View>(id.v_payOrCollect).visibility = View.GONE
                    findViewById<TextView>(id.tv_collectFromPatient).text =
                        totalFeeFormatted
                }

                findViewById<TextView>(id.tv_netEarning).setTypeface(null, Typeface.BOLD)
            }
        }
    }
}
