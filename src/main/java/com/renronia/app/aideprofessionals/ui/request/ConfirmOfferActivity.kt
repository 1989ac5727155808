/*
 * Shows a confirm/decline screen for sending an offer on a Request and, on confirm, posts that
 * offer and then moves the request forward on the server. initializeData copies the request, fees,
 * optional reschedule window, clinic name and vaccine breakdowns out of the launching intent into
 * fields that confirm() reads later, so it must run after setContentView and before any tap.
 * confirm() picks one of four offer endpoints from whether a vaccine price was passed, whether a
 * reschedule window was passed and the request type. It then chains a second call: a status update
 * to OPEN, or for personal-coach requests an assignment marked CONFIRMED. Every Rx subscription is
 * added to one CompositeDisposable that onDestroy disposes, and each result is observed on the
 * main thread, where the views are changed.
 */
package com.renronia.app.aideprofessionals.ui.request

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.Constants.Companion.AIDE_ADDITIONAL_FEE
import com.renronia.app.aideprofessionals.data.Constants.Companion.HAS_VAX_PRICE
import com.renronia.app.aideprofessionals.data.Constants.Companion.PRO_FEE
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQUEST
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQ_TYPE_COVID_TEST
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQ_TYPE_DIAGNOSTIC
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQ_TYPE_DOCTOR_VISIT
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQ_TYPE_NURSING_CARE
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQ_TYPE_PERSONAL_COACH
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQ_TYPE_VAX_A
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQ_TYPE_VAX_B
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQ_TYPE_VAX_P
import com.renronia.app.aideprofessionals.data.Constants.Companion.SENIOR_PWD_APPROVED
import com.renronia.app.aideprofessionals.data.Constants.Companion.VACCINE_PRICE
import com.renronia.app.aideprofessionals.data.RequestOfferStates
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.Reschedule
import com.renronia.app.aideprofessionals.data.models.vaccine_breakdown.VaccineBreakDown
import com.renronia.app.aideprofessionals.data.request_bodies.notification.TriggerPatientNotif
import com.renronia.app.aideprofessionals.data.request_bodies.notification.TriggerPushNotif
import com.renronia.app.aideprofessionals.data.request_bodies.request.PostRequestOffer
import com.renronia.app.aideprofessionals.data.request_bodies.request.PostRequestOfferReschedule
import com.renronia.app.aideprofessionals.data.request_bodies.request.PostRequestOfferVaccine
import com.renronia.app.aideprofessionals.data.request_bodies.request.PostRequestOfferVaccineResched
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestMpId
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatus
import com.renronia.app.aideprofessionals.data.response_bodies.GetTriggerNotifResponse
import com.renronia.app.aideprofessionals.ui.MainActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_confirm_offer.*

import java.util.concurrent.TimeUnit

/**
 * Keeps the intent values in mutable fields so the click handler can build request bodies without
 * re-reading extras; once a chain succeeds, the confirm button is reused as the button that leads
 * back to MainActivity.
 */
class ConfirmOfferActivity : AppCompatActivity() {
    /**
     * Resolved when the activity object is constructed, before onCreate, so a null service makes
     * construction throw. Provides the four offer-posting calls that confirm() chooses between.
     */
    private val aideProApi = AideRxService.proApi!!
    /**
     * Provides the follow-up calls: the status update, the assignment update and the two
     * notification triggers.
     */
    val apiCommon = AideRxService.commonApi!!
    /**
     * Holds every subscription started here, including those added from inside success callbacks,
     * so onDestroy can cancel whatever chain is still in flight.
     */
    val cd = CompositeDisposable()

    /**
     * Set to the activity itself in initializeData; used for toasts and for building the
     * MainActivity intent inside listeners.
     */
    private lateinit var mContext: Context
    /**
     * Assigned only in initializeData from the REQUEST extra; every later method dereferences it,
     * so none may run before onCreate.
     */
    private lateinit var request: Request
    /**
     * Start and end of the proposed reschedule. getStringExtra returns null for a missing extra,
     * so after initializeData these can be null as well as empty; confirm() takes a reschedule
     * path only when neither equals the empty string.
     */
    private var do_schedFrom : String? = ""
    private var do_schedTo : String? = ""
    private var clinic_name : String? = ""
    /**
     * Sent as the offer amount in every body; falls back to 0.0 when PRO_FEE is absent from the
     * intent.
     */
    private var mpOffer: Double = 0.0
    /**
     * Sent only by the two vaccine endpoints; the other bodies have no field for it.
     */
    private var vaccinePrice: Double = 0.0
    /**
     * Decides whether confirm() uses the vaccine endpoints; false when the extra is absent.
     */
    private var hasVaccinePrice : Boolean = false
    /**
     * Declared nullable, but getBooleanExtra always returns a value, so after initializeData it
     * holds true or false. It is passed unchanged into every offer body.
     */
    private var is_discount_granted: Boolean? = false

    /**
     * Filled only for REQ_TYPE_VAX_A and REQ_TYPE_VAX_P; otherwise it stays empty, yet both lists
     * are sent in every offer body.
     */
    private var singleVaccinations = ArrayList<VaccineBreakDown>()
    /**
     * Filled only for REQ_TYPE_VAX_B from the "batch_breakdown" extra.
     */
    private var batchVaccinations = ArrayList<VaccineBreakDown>()

    /**
     * Order matters: the layout must be inflated before initializeData writes tv_confirmDesc
     * through the synthetic view accessors, and listeners are attached last so no tap can reach an
     * uninitialized request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_offer)
        initializeData()
        setListeners()

        // Logging only; no behaviour depends on this check.
        if (hasVaccinePrice)
            Log.e("W-T", "has vaccine price: $vaccinePrice")
    }

    /**
     * Copies launch extras into fields and swaps the description text for personal-coach requests.
     * It must run after setContentView because it writes to a view.
     */
    private fun initializeData(){
        mContext = this
        // The non-null assertion makes a launch without a REQUEST extra throw here, inside
        // onCreate, instead of failing later in a click handler.
        request = intent.getParcelableExtra(REQUEST)!!
        // Read as plain strings with no format check; the values go unchanged into Reschedule in
        // confirm().
        do_schedFrom = intent.getStringExtra("do_resched_from")
        do_schedTo = intent.getStringExtra("do_resched_to")
        clinic_name = intent.getStringExtra("clinic_name")
        mpOffer = intent.getDoubleExtra(PRO_FEE, 0.0)
        vaccinePrice = intent.getDoubleExtra(VACCINE_PRICE, 0.0)
        hasVaccinePrice = intent.getBooleanExtra(HAS_VAX_PRICE, false)
        is_discount_granted = intent.getBooleanExtra(SENIOR_PWD_APPROVED, false)

        // Only personal-coach requests get different confirmation text; every other type keeps the
        // layout's default.
        if (request.type == REQ_TYPE_PERSONAL_COACH){
            tv_confirmDesc.text = getString(R.string.confirmation_msg_coach)
        }

        // Breakdowns are read only for the three vaccine types; for any other type both lists stay
        // empty.
        if (request.type == REQ_TYPE_VAX_A ||
                request.type == REQ_TYPE_VAX_P ||
                request.type == REQ_TYPE_VAX_B){

            // A and P read the single breakdown and B reads the batch one, so one request never
            // fills both lists. Example: a VAX_B request with three batch entries leaves
            // singleVaccinations at size 0 and batchVaccinations at size 3.
            if (request.type == REQ_TYPE_VAX_A || request.type == REQ_TYPE_VAX_P){

                // A missing extra gives null and is skipped by the safe call, and an empty list is
                // skipped by the size check. Either way the field stays an empty list, never null.
                intent.getParcelableArrayListExtra<VaccineBreakDown>("single_breakdown")?.let {
                    if (it.isNotEmpty()) {
                        singleVaccinations.addAll(it)
                    }
                }
            } else {

                // Only REQ_TYPE_VAX_B reaches this else, because the outer test admits just the
                // three vaccine types.
                intent.getParcelableArrayListExtra<VaccineBreakDown>("batch_breakdown")?.let {
                    if (it.isNotEmpty()){
                        batchVaccinations.addAll(it)
                    }
                }
            }

        }

        // Debug output of both sizes; the branches above allow at most one of them to be non-zero.
        Log.e("breakdown", "single size ${singleVaccinations.size} batch size ${batchVaccinations.size}")

        // Turns null and empty alike into "", so the clinic_name!! assertions in confirm() do not
        // throw when the extra was absent.
        if (clinic_name.isNullOrEmpty()){
            clinic_name = ""
        }

    }

    /**
     * The confirm handler set here is replaced after a successful chain, so it serves only the
     * first submission and retries after a failure.
     */
    private fun setListeners(){
        ll_confirm.setOnClickListener {
            // Disabling the button first stops a second tap from starting a parallel chain of
            // posts while the first is still in flight; onFail or a success handler turns it back
            // on.
            ll_confirm.isEnabled = false
            confirm()
        }
        // Declining only closes the screen; nothing is sent.
        ll_decline.setOnClickListener {
            finish()
        }
    }

    /**
     * Runs on the main thread from the click. It works out the extra fee and offer status, then
     * picks one path: vaccine price with reschedule, vaccine price alone, reschedule for the
     * listed types, or the plain offer with clinic name. Each offer's success starts a second
     * call, and the booked panel appears, or the screen is left, only when that second call
     * succeeds.
     */
    private fun confirm(){
        // Shows the spinner in place of the button label until a result arrives.
        loader.visibility = View.VISIBLE
        tv_confirm.visibility = View.GONE

        // Starts at the default extra fee and is cleared to 0.0 for some types. Worked cases: a
        // diagnostic request with no nursing_care gives null?.tier_id = null, and null != "" is
        // true, so the fee becomes 0.0. A nursing-care request whose tier_id is "" keeps
        // AIDE_ADDITIONAL_FEE, and one whose tier_id is null fails the outer test and also keeps
        // it.
        var additional_fee = AIDE_ADDITIONAL_FEE
        if (request.type == REQ_TYPE_DIAGNOSTIC || (request.type == REQ_TYPE_NURSING_CARE && request.nursing_care?.tier_id != null)){
            if (request.nursing_care?.tier_id != "")
                additional_fee = 0.0
        }


        // COVID tests never carry the extra fee, whatever the test above decided.
        if (request.type == REQ_TYPE_COVID_TEST)
            additional_fee = 0.0

        // MP triggers offer to patient
        val offer_status : String = if (request.type == REQ_TYPE_PERSONAL_COACH) {
            // Personal-coach offers go out already CONFIRMED, and every other type is SENT. Both
            // vaccine endpoints below ignore this value and always send SENT.
            RequestOfferStates.CONFIRMED.toString()
        } else
            RequestOfferStates.SENT.toString()

        // The vaccine price picks the endpoint family before the reschedule window or the request
        // type is looked at, so a vaccine-priced request with a reschedule never reaches the type
        // list further down.
        if (hasVaccinePrice){

            // With both reschedule ends set, the body carries the original window (schedule_from
            // and schedule_to, both asserted non-null) as well as the proposed one.
            if (do_schedFrom != "" && do_schedTo != ""){
                // Chain: post the offer on the io scheduler, and on success post the status OPEN.
                // The booked panel appears only after both calls succeed.
                cd.add(
                        aideProApi.postRequestOfferWithVaccineResched(
                                PostRequestOfferVaccineResched(
                                        AIDE.prefs?.mpId!!,
                                        request.id!!,
                                        additional_fee,
                                        mpOffer,
                                        vaccinePrice,
                                        RequestOfferStates.SENT.toString(),
                                        request_schedule_from = request.schedule_from!!,
                                        request_schedule_to = request.schedule_to!!,
                                        reschedule = Reschedule(
                                                do_schedFrom!!,
                                                do_schedTo!!),
                                        vaccination_single = singleVaccinations,
                                        vaccination_multiple = batchVaccinations,
                                        is_discount_granted = is_discount_granted
                                )
                        ).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    // success post offer for resched w/ vaccine price only
                                    cd.add(
                                            apiCommon.updateRequestStatus(
                                                    UpdateRequestStatus(
                                                            request.id!!,
                                                            RequestStates.OPEN.toString()
                                                    )
                                            )
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe({
                                                        Log.e("W-T", "success")
                                                        tv_confirm.visibility = View.VISIBLE
                                                        loader.visibility = View.GONE
                                                        // Hides the prompt and the decline button so that
                                                        // only the booked panel and the relabelled button
                                                        // remain.
                                                        ll_confirmMsg.visibility = View.GONE
                                                        ll_decline.visibility = View.GONE
                                                        tv_confirm.text = getString(R.string.okay)
                                                        tv_confirm.visibility = View.VISIBLE
                                                        loader.visibility = View.GONE
                                                        ll_successfulBook.visibility = View.VISIBLE
                                                        // The button is re-enabled in the same main-thread
                                                        // callback that swaps its listener below, so no tap
                                                        // can land in between and reach confirm() again.
                                                        ll_confirm.isEnabled = true
                                                        // From now on a tap opens MainActivity with
                                                        // CLEAR_TOP, which finishes the activities stacked
                                                        // above an existing MainActivity, instead of posting
                                                        // another offer.
                                                        ll_confirm.setOnClickListener {
                                                            val intent = Intent(mContext, MainActivity::class.java)
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                            startActivity(intent)
                                                        }

                                                    }, {
                                                        // Reached when the offer was posted but the status
                                                        // update failed. The spinner is hidden and the label
                                                        // restored, while the offer already sent stays
                                                        // posted.
                                                        Log.e("W-T", "update request status fail", it)
                                                        Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                                                        Log.e("W-T", "trigger push notif fail", it)
                                                        tv_confirm.visibility = View.VISIBLE
                                                        loader.visibility = View.GONE
                                                    })
                                    )


                                }, {
                                    // observeOn already delivers this callback on the main thread,
                                    // and runOnUiThread runs the block at once when called there,
                                    // so the wrapper changes nothing. onFail restores the button
                                    // after 200 ms.
                                    runOnUiThread {
                                        Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                                        onFail()
                                        Log.e("W-T", "postRequestOffer fail vaccine only", it)
                                    }
                                })
                )
            } else {
                // create offer with vaccine only
                cd.add(
                        aideProApi.postRequestOfferWithVaccine(
                            PostRequestOfferVaccine(
                                    AIDE.prefs?.mpId!!,
                                    request.id!!,
                                    additional_fee,
                                    mpOffer,
                                    vaccinePrice,
                                    RequestOfferStates.SENT.toString(),
                                    request_schedule_from = request.schedule_from!!,
                                    vaccination_single = singleVaccinations,
                                    vaccination_multiple = batchVaccinations,
                                    is_discount_granted = is_discount_granted
                            )
                        ).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        // success post offer w/ vaccine price only
                                        {
                                            // The offer was posted without a reschedule window
                                            // (that body carries schedule_from only). The second
                                            // step is the same OPEN status update and booked panel
                                            // as in the vaccine reschedule path.
                                            cd.add(
                                                apiCommon.updateRequestStatus(
                                                    UpdateRequestStatus(
                                                        request.id!!,
                                                        RequestStates.OPEN.toString()
                                                    )
                                                )
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe({
                                                            Log.e("W-T", "success")
                                                            tv_confirm.visibility = View.VISIBLE
                                                            loader.visibility = View.GONE
                                                            ll_confirmMsg.visibility = View.GONE
                                                            ll_decline.visibility = View.GONE
                                                            tv_confirm.text = getString(R.string.okay)
                                                            tv_confirm.visibility = View.VISIBLE
                                                            loader.visibility = View.GONE
                                                            ll_successfulBook.visibility = View.VISIBLE
                                                            ll_confirm.isEnabled = true
                                                            ll_confirm.setOnClickListener {
                                                                val intent = Intent(mContext, MainActivity::class.java)
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                                startActivity(intent)
                                                            }

                                                        }, {
                                                            Log.e("W-T", "update request status fail", it)
                                                            Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                                                            Log.e("W-T", "trigger push notif fail", it)
                                                            tv_confirm.visibility = View.VISIBLE
                                                            loader.visibility = View.GONE
                                                        })
                                            )
                                        },
                                        {
                                            // No status update is tried when the offer post fails;
                                            // once onFail re-enables the button, a tap starts
                                            // confirm() over.
                                            runOnUiThread {
                                                Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                                                onFail()
                                                Log.e("W-T", "postRequestOffer fail", it)
                                            }
                                        }
                                )
                )
            }

        } else {

            // Without a vaccine price, a reschedule is sent only for the five types listed next.
            // Any other type with a reschedule window falls through to the plain clinic-name
            // offer, and the window is not sent.
            if (do_schedFrom != "" && do_schedTo != ""){
                // create offer with resched
                if (request.type == REQ_TYPE_DOCTOR_VISIT ||
                        request.type == REQ_TYPE_VAX_B ||
                        request.type == REQ_TYPE_VAX_P ||
                        request.type == REQ_TYPE_VAX_A ||
                        request.type == REQ_TYPE_COVID_TEST) {
                    // Sends offer_status along with both the original and the proposed windows,
                    // and no clinic name.
                    cd.add(
                            aideProApi.postRequestOfferWithReschedule(
                                    PostRequestOfferReschedule(
                                            AIDE.prefs?.mpId!!,
                                            request.id!!,
                                            additional_fee,
                                            mpOffer,
                                            offer_status,
                                            request_schedule_from = request.schedule_from!!,
                                            request_schedule_to = request.schedule_to!!,
                                            reschedule = Reschedule(
                                                    do_schedFrom!!,
                                                    do_schedTo!!),
                                            vaccination_single = singleVaccinations,
                                            vaccination_multiple = batchVaccinations,
                                            is_discount_granted = is_discount_granted
                                    )

                            ).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        // success post offer w/ reschedule
                                        Log.e("resched", "success")
                                        // The request moves to OPEN only after the rescheduled
                                        // offer has been posted.
                                        cd.add(
                                                apiCommon.updateRequestStatus(
                                                        UpdateRequestStatus(
                                                                request.id!!,
                                                                RequestStates.OPEN.toString()
                                                        )
                                                )
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe({
                                                            Log.e("W-T", "success")
                                                            tv_confirm.visibility = View.VISIBLE
                                                            loader.visibility = View.GONE
                                                            ll_confirmMsg.visibility = View.GONE
                                                            ll_decline.visibility = View.GONE
                                                            tv_confirm.text = getString(R.string.okay)
                                                            tv_confirm.visibility = View.VISIBLE
                                                            loader.visibility = View.GONE
                                                            ll_successfulBook.visibility = View.VISIBLE
                                                            ll_confirm.isEnabled = true
                                                            ll_confirm.setOnClickListener {
                                                                val intent = Intent(mContext, MainActivity::class.java)
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                                startActivity(intent)
                                                            }

                                                        }, {
                                                            Log.e("W-T", "update request status fail", it)
                                                            // This failure path re-enables the confirm button
                                                            // directly, so a further tap runs confirm() from the
                                                            // start and posts the offer again.
                                                            ll_confirm.isEnabled = true
                                                            Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                                                            tv_confirm.visibility = View.VISIBLE
                                                            loader.visibility = View.GONE
                                                        })
                                        )
                                    }, {
                                        runOnUiThread {
                                            // The button is re-enabled at once here and again by
                                            // onFail after 200 ms; both leave it usable.
                                            ll_confirm.isEnabled = true
                                            Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                                            onFail()
                                            Log.e("W-T", "resched", it)
                                        }
                                    })
                    )

                } else {
                    // create offer with clinic name (duplicate)
                    cd.add(
                            aideProApi.postRequestOffer(
                                    PostRequestOffer(
                                            AIDE.prefs?.mpId!!,
                                            request.id!!,
                                            additional_fee,
                                            mpOffer,
                                            offer_status,
                                            request_schedule_from = request.schedule_from!!,
                                            clinic_name = clinic_name!!,
                                            vaccination_single = singleVaccinations,
                                            vaccination_multiple = batchVaccinations,
                                            is_discount_granted = is_discount_granted
                                    )
                            ).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        // Personal-coach requests skip the OPEN status. The
                                        // request is assigned to this account's mpId with status
                                        // CONFIRMED and an empty conversation id, in line with the
                                        // CONFIRMED offer status chosen earlier.
                                        if (request.type == REQ_TYPE_PERSONAL_COACH) {
                                            cd.add(
                                                    apiCommon.updateRequestMpId(
                                                            UpdateRequestMpId(
                                                                    request.id!!,
                                                                    status = RequestStates.CONFIRMED.toString(),
                                                                    mp_id = AIDE.prefs?.mpId!!,
                                                                    conversation_id = ""
                                                            )
                                                    )
                                                            .subscribeOn(Schedulers.io())
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe({
                                                                // Goes straight to MainActivity without showing the
                                                                // booked panel, so ll_confirm is never rebound on
                                                                // this path.
                                                                Log.e("W-T", "success")
                                                                val intent = Intent(mContext, MainActivity::class.java)
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                                startActivity(intent)
                                                            }, {
                                                                Log.e("W-T", "update request status fail", it)
                                                                Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                                                                Log.e("W-T", "trigger push notif fail", it)
                                                                tv_confirm.visibility = View.VISIBLE
                                                                loader.visibility = View.GONE
                                                            })
                                            )
                                        } else {
                                            // Every non-coach request that reaches the plain offer
                                            // endpoint is set to OPEN.
                                            cd.add(
                                                    apiCommon.updateRequestStatus(
                                                            UpdateRequestStatus(
                                                                    request.id!!,
                                                                    RequestStates.OPEN.toString()
                                                            )
                                                    )
                                                            .subscribeOn(Schedulers.io())
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe({
                                                                Log.e("W-T", "success")
                                                                tv_confirm.visibility = View.VISIBLE
                                                                loader.visibility = View.GONE
                                                                ll_confirmMsg.visibility = View.GONE
                                                                ll_decline.visibility = View.GONE


                                                                if (request.type == REQ_TYPE_DIAGNOSTIC || (request.type == REQ_TYPE_NURSING_CARE && request.nursing_care?.tier_id != null)){
                                                                    if (request.nursing_care?.tier_id != ""){
                                                                        tv_confirm.text = getString(R.string.i_understand)
                                                                        tv_title.text = getString(R.string.you_have_accepted)
                                                                        tv_desc.text = getString(R.string.success_book_msg_nurse)
                                                                    } else {
                                                                        tv_confirm.text = getString(R.string.okay)
                                                                    }
                                                                } else {
                                                                    tv_confirm.text = getString(R.string.okay)
                                                                }


                                                                tv_confirm.visibility = View.VISIBLE
                                                                loader.visibility = View.GONE
                                                                ll_successfulBook.visibility = View.VISIBLE
                                                                ll_confirm.isEnabled = true
                                                                // As in the other success paths, the button now only
                                                                // opens MainActivity.
                                                                ll_confirm.setOnClickListener {
                                                                    val intent = Intent(mContext, MainActivity::class.java)
                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                                    startActivity(intent)
                                                                }

                                                            }, {
                                                                Log.e("W-T", "update request status fail", it)
                                                                Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                                                                Log.e("W-T", "trigger push notif fail", it)
                                                                tv_confirm.visibility = View.VISIBLE
                                                                loader.visibility = View.GONE
                                                            })
                                            )
                                        }

                                    }, {
                                        // The offer post failed, so no second call is made; onFail
                                        // hands the button back after 200 ms.
                                        runOnUiThread {
                                            Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                                            onFail()
                                            Log.e("W-T", "postRequestOffer fail", it)
                                        }
                                    })
                    )
                }

            } else {
                // create offer with clinic name (duplicate)
                cd.add(
                        aideProApi.postRequestOffer(
                            PostRequestOffer(
                                    AIDE.prefs?.mpId!!,
                                    request.id!!,
                                    additional_fee,
                                    mpOffer,
                                    offer_status,
                                    request_schedule_from = request.schedule_from!!,
                                    clinic_name = clinic_name!!,
                                    vaccination_single = singleVaccinations,
                                    vaccination_multiple = batchVaccinations,
                                    is_discount_granted = is_discount_granted
                            )
                        ).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    // Same follow-up as the clinic-name offer in the reschedule
                                    // branch, reached here when no reschedule window was passed:
                                    // coach requests are assigned and confirmed, and all others
                                    // are set to OPEN.
                                    if (request.type == REQ_TYPE_PERSONAL_COACH) {
                                        cd.add(
                                                apiCommon.updateRequestMpId(
                                                        UpdateRequestMpId(
                                                                request.id!!,
                                                                status = RequestStates.CONFIRMED.toString(),
                                                                mp_id = AIDE.prefs?.mpId!!,
                                                                conversation_id = ""
                                                        )
                                                )
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe({
                                                            Log.e("W-T", "success")
                                                            val intent = Intent(mContext, MainActivity::class.java)
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                            startActivity(intent)
                                                        }, {
                                                            Log.e("W-T", "update request status fail", it)
                                                            Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                                                            Log.e("W-T", "trigger push notif fail", it)
                                                            tv_confirm.visibility = View.VISIBLE
                                                            loader.visibility = View.GONE
                                                        })
                                        )
                                    } else {
                                        cd.add(
                                                apiCommon.updateRequestStatus(
                                                        UpdateRequestStatus(
                                                                request.id!!,
                                                                RequestStates.OPEN.toString()
                                                        )
                                                )
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe({
                                                            Log.e("W-T", "success")
                                                            tv_confirm.visibility = View.VISIBLE
                                                            loader.visibility = View.GONE
                                                            ll_confirmMsg.visibility = View.GONE
                                                            ll_decline.visibility = View.GONE

                                                            // Picks the success wording with the same type test
                                                            // as the fee rule; the worked example in the
                                                            // reschedule branch applies here too.
                                                            if (request.type == REQ_TYPE_DIAGNOSTIC || (request.type == REQ_TYPE_NURSING_CARE && request.nursing_care?.tier_id != null)){
                                                                if (request.nursing_care?.tier_id != ""){
                                                                    tv_confirm.text = getString(R.string.i_understand)
                                                                    tv_title.text = getString(R.string.you_have_accepted)
                                                                    tv_desc.text = getString(R.string.success_book_msg_nurse)
                                                                } else {
                                                                    tv_confirm.text = getString(R.string.okay)
                                                                }
                                                            } else {
                                                                tv_confirm.text = getString(R.string.okay)
                                                            }

                                                            tv_confirm.visibility = View.VISIBLE
                                                            loader.visibility = View.GONE
                                                            ll_successfulBook.visibility = View.VISIBLE
                                                            ll_confirm.isEnabled = true
                                                            ll_confirm.setOnClickListener {
                                                                val intent = Intent(mContext, MainActivity::class.java)
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                                startActivity(intent)
                                                            }

                                                        }, {
                                                            // The offer has already been posted when this runs;
                                                            // only the status update failed.
                                                            Log.e("W-T", "update request status fail", it)
                                                            Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                                                            Log.e("W-T", "trigger push notif fail", it)
                                                            tv_confirm.visibility = View.VISIBLE
                                                            loader.visibility = View.GONE
                                                        })
                                        )
                                    }

                                }, {
                                    // onFail restores the spinner, label and button after 200 ms.
                                    runOnUiThread {
                                        Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                                        onFail()
                                        Log.e("W-T", "postRequestOffer fail", it)
                                    }
                                })
                )

            }

        }


    }

    /**
     * Asks the server to build a notification for the request's user and holds the response for
     * 3000 ms on the main thread. It then strips <b> and </b> from the returned message and passes
     * the result to triggerPushNotif. A null payload ends the chain with no further view change.
     */
    private fun triggerNotif(){
        cd.add(
                apiCommon.triggerPatientNotif(
                        TriggerPatientNotif(
                                request.id!!,
                                request.user_id!!
                        )
                )
                        .subscribeOn(Schedulers.io())
                        .delay(3000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ resp: GetTriggerNotifResponse ->
                            runOnUiThread {
                                // Only a present payload goes on to the push step.
                                if (resp.payload != null){
                                        // remove bold with <tag> from message
                                        var msg : String = resp.payload!!.message!!
                                        // Plain string replacement, so "<b>New</b> offer" becomes
                                        // "New offer"; any other tags are left as they are.
                                        msg = msg.replace("<b>", "")
                                        msg = msg.replace("</b>", "")
                                        // success
                                        triggerPushNotif(msg)
                                }
                            }

                        }, {
                            // Any failure of the trigger call shows a toast, restores the label
                            // and hides the spinner.
                            Log.e("W-T", "trigger fail: ", it)
                            Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                            tv_confirm.visibility = View.VISIBLE
                            loader.visibility = View.GONE
                        })
        )

    }

    /**
     * Sends msg as a push to the request's user_id, with Constants.AIDE as the first field. On
     * success it shows the same booked panel, and rebinds the button to MainActivity, as the offer
     * chains do. user_id is asserted non-null, so a request without one throws while the body is
     * built.
     */
    internal fun triggerPushNotif(msg: String) {
        cd.add(
                apiCommon.triggerPushNotif(
                        TriggerPushNotif(
                                Constants.AIDE,
                                msg,
                                request.user_id!!
                        )
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // success
                            tv_confirm.visibility = View.VISIBLE
                            loader.visibility = View.GONE
                            ll_confirmMsg.visibility = View.GONE
                            ll_decline.visibility = View.GONE
                            tv_confirm.text = getString(R.string.okay)
                            tv_confirm.visibility = View.VISIBLE
                            loader.visibility = View.GONE
                            ll_successfulBook.visibility = View.VISIBLE
                            ll_confirm.isEnabled = true
                            ll_confirm.setOnClickListener {
                                val intent = Intent(mContext, MainActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                startActivity(intent)
                            }
                        }, {
                            // On failure the label is restored and the spinner hidden; the booked
                            // panel is not shown.
                            Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                            Log.e("W-T", "trigger push notif fail", it)
                            tv_confirm.visibility = View.VISIBLE
                            loader.visibility = View.GONE
                        })
        )
    }

    /**
     * Restores the idle button state after a failed offer post: spinner hidden, label shown,
     * button enabled.
     */
    internal fun onFail() {
        // Posted to the main looper, so it runs 200 ms later on the UI thread, after anything
        // already queued there.
        Handler(Looper.getMainLooper()).postDelayed({
            loader.visibility = View.GONE
            tv_confirm.visibility = View.VISIBLE
            ll_confirm.isEnabled = true
        }, 200)


    }

    /**
     * Cancels any chain still in flight so that no callback touches views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes the subscriptions held now, and dispose() also marks the container as
        // disposed, so any later add() from a callback that still fires disposes the new
        // subscription at once.
        cd.clear()
        cd.dispose()
    }
}
