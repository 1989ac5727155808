/*
 * Shows the signed-in medical professional's profile screen. It fetches the profile record and the
 * rating in parallel, then fills in the name, profession, tier badge, certification, years of
 * experience and photo. onCreate captures the context and the API clients, onCreateView binds the
 * views, wires the taps and starts getMpDetails. A successful profile fetch runs
 * onSuccessfulFetch, which requests the profession; its scope list decides whether patient census
 * shows, whether the nurse tier is loaded, and which push topic is subscribed. Every subscription
 * is held in one CompositeDisposable that onDestroy tears down.
 */
package com.renronia.app.aideprofessionals.ui.mp_profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.api.Authorizer
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.enums.FirebaseTopics
import com.renronia.app.aideprofessionals.data.models.mp.MedicalProfessional
import com.renronia.app.aideprofessionals.data.models.mp.Scopes
import com.renronia.app.aideprofessionals.data.request_bodies.Id
import com.renronia.app.aideprofessionals.data.request_bodies.MpId
import com.renronia.app.aideprofessionals.data.request_bodies.TierId
import com.renronia.app.aideprofessionals.features.authentication.SignInActivity
import com.renronia.app.aideprofessionals.features.soap.PatientCensusActivity
import com.renronia.app.aideprofessionals.helper.GlideApp
import com.renronia.app.aideprofessionals.helper.firebase.TopicSubscriber
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.formatter.StringFormatter
import com.renronia.app.aideprofessionals.ui.help_center.HelpCenterActivity
import com.renronia.app.aideprofessionals.ui.transaction_history.v2.TransactionHistoryV2Activity
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.amazonaws.mobile.client.AWSMobileClient
import com.amplitude.api.Amplitude
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.rmiri.skeleton.SkeletonGroup

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import retrofit2.HttpException

/**
 * The profile card stays disabled and the skeleton keeps animating until the profile arrives, and
 * help center taps are ignored until then.
 */
class ProfileFragment : Fragment() {
    private lateinit var mContext: Context

    private lateinit var ll_logout: LinearLayout
    private lateinit var cv_mpCard: CardView
    private lateinit var cv_transactionHistory: CardView
    private lateinit var cv_patientCensus: CardView
    private lateinit var cv_helpCenter: CardView
    private lateinit var sk_group: SkeletonGroup
    private lateinit var tv_name: TextView
    private lateinit var tv_profession: TextView
    private lateinit var tv_rating: TextView
    private lateinit var tv_yrsExp: TextView
    private lateinit var ll_rating: LinearLayout
    private lateinit var ll_certified: LinearLayout
    private lateinit var iv_profilePic: ImageView
    private lateinit var ll_tier: LinearLayout
    private lateinit var tv_tier: TextView
    private lateinit var iv_tier: ImageView
    private lateinit var iv_certified: ImageView

    /**
     * Holds every request subscription so onDestroy can cancel them; requests cancelled there
     * never reach their callbacks.
     */
    private val cd = CompositeDisposable()
    /**
     * Assigned only by a successful getMp response, so anything reading it must either run after
     * onSuccessfulFetch or check isInitialized first.
     */
    private lateinit var mp: MedicalProfessional
    /**
     * Keeps the last nonzero rating received; it stays 0 when the server returns none or zero.
     */
    private var rating: Float = 0.toFloat()

    private lateinit var apiCommon : AideProApi
    private lateinit var apiPro : AideProApi

    companion object {
        /**
         * Returns a fresh fragment with no arguments attached, since the fragment reads everything
         * it needs from AIDE.prefs.
         */
        fun newInstance(): Fragment {
            val fragment = ProfileFragment()
            val args = Bundle()
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Captured once here and used later by click handlers and Glide; requireContext throws if
        // the fragment is not attached.
        mContext = requireContext()
        // The !! assertions make onCreate throw if AideRxService has not created its clients yet.
        apiCommon = AideRxService.commonApi!!
        apiPro = AideRxService.proApi!!

        // Logs a screen-view event to Amplitude each time the fragment is created, using the
        // profile string resource as the event name.
        Amplitude.getInstance().logEvent(this.getString(R.string.profile))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_profile, container, false)

        // Shows the host's home app bar and hides the consult bar; if the host has no such view,
        // the safe calls do nothing.
        val appBarHome = activity?.findViewById<View>(R.id.app_bar_home)
        val appBarConsult = activity?.findViewById<View>(R.id.app_bar_consult)
        appBarHome?.visibility = View.VISIBLE
        appBarConsult?.visibility = View.GONE

        // Colors the status bar with the primary color; the light-status-bar flag switches to dark
        // icons only on API 23 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            val window: Window? = activity?.window
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window?.statusBarColor = ContextCompat.getColor(mContext, R.color.colorPrimary)
            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // Views must be bound before listeners are set and before any fetch starts, because the
        // callbacks write into these lateinit fields.
        initializeViews(v)
        setListeners()
        getMpDetails()
        // Logs both ids at error level, and the !! assertions throw if either pref is missing.
        Log.e("W-T","mp: ${AIDE.prefs?.mpId!!} - "+ AIDE.prefs?.profId!!)

        return v
    }

    private fun initializeViews(v: View) {
        ll_logout = v.findViewById(R.id.ll_logout)
        cv_mpCard = v.findViewById(R.id.cv_mpCard)
        // Re-enabled at the end of onSuccessfulFetch, which is also where this card's click
        // listener is assigned.
        cv_mpCard.isEnabled = false
        cv_transactionHistory = v.findViewById(R.id.cv_transactionHistory)
        cv_patientCensus = v.findViewById(R.id.cv_patientCensus)
        cv_helpCenter = v.findViewById(R.id.cv_helpCenter)
        sk_group = v.findViewById(R.id.sk_group)
        tv_name = v.findViewById(R.id.tv_name)
        tv_profession = v.findViewById(R.id.tv_profession)
        tv_rating = v.findViewById(R.id.tv_rating)
        tv_yrsExp = v.findViewById(R.id.tv_yrsExp)
        ll_rating = v.findViewById(R.id.ll_rating)
        ll_certified = v.findViewById(R.id.ll_certified)
        iv_profilePic = v.findViewById(R.id.iv_profilePic)
        ll_tier = v.findViewById(R.id.ll_tier)
        tv_tier = v.findViewById(R.id.tv_tier)
        iv_tier = v.findViewById(R.id.iv_tier)
        iv_certified = v.findViewById(R.id.iv_certified)
    }

    private fun setListeners() {
        // Logging out signs out of AWSMobileClient and clears all prefs before opening sign-in
        // in a cleared task, so no signed-in screen stays behind it.
        ll_logout.setOnClickListener {
            AWSMobileClient.getInstance().signOut()
            AIDE.prefs?.clear()
            startActivity(Intent(mContext, SignInActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }

        cv_transactionHistory.setOnClickListener {
            startActivity(Intent(mContext, TransactionHistoryV2Activity::class.java))
        }

        cv_patientCensus.setOnClickListener {
            startActivity(Intent(mContext, PatientCensusActivity::class.java))
        }

        cv_helpCenter.setOnClickListener {
            // Without this guard, a tap before the profile loads would read an uninitialized mp
            // and throw UninitializedPropertyAccessException.
            if (!::mp.isInitialized) return@setOnClickListener
            startActivity(Intent(mContext, HelpCenterActivity::class.java).apply {
                putExtra("mp", mp)
            })
        }
    }

    /**
     * clear cancels the pending requests, and dispose makes any later add dispose its argument
     * immediately.
     */
    override fun onDestroy() {
        super.onDestroy()
        cd.clear()
        cd.dispose()
    }

    /**
     * Starts two independent requests, one for the profile and one for the rating, so either can
     * finish first.
     */
    private fun getMpDetails() {
        val getMpIdBody = Id(AIDE.prefs?.mpId!!)

        // On a 401 or 403, the handler refreshes the token and resubscribes after a fixed delay.
        // Any other error ends the stream at once. After MAX_TRIES errors, take completes the
        // handler; for a Single this surfaces as NoSuchElementException, which the error callback
        // treats as an expired session.
        cd.add(apiCommon.getMp(getMpIdBody)
                .retryWhen { errors ->
                    errors
                            .take(Constants.MAX_TRIES)
                            .flatMap { error ->
                                if (error is HttpException) {
                                    if (error.code() == 401 || error.code() == 403) {
                                        // Nothing here waits on the refresh's outcome; the retry
                                        // simply fires after RETRY_DELAY_MILLISECONDS.
                                        Authorizer.refreshToken()
                                        Flowable.just(Unit).delay(Constants.RETRY_DELAY_MILLISECONDS, TimeUnit.MILLISECONDS)
                                    } else {
                                        Flowable.error<Unit>(error)
                                    }
                                } else {
                                    Flowable.error<Unit>(error)
                                }
                            }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            mp = response.payload!!

                            // mp must be assigned first, because onSuccessfulFetch reads it
                            // throughout.
                            onSuccessfulFetch()
                        }, { error ->
                    try {
                        // Stops the skeleton on every failure; the card stays disabled because
                        // onSuccessfulFetch never ran.
                        sk_group.finishAnimation()
                        // Exhausted retries or a final auth error count as an expired session. Any
                        // other error only stops the skeleton.
                        if (error is NoSuchElementException || error is HttpException && (error.code() == 401 || error.code() == 403)) {
                            Toast.makeText(mContext, getString(R.string.session_expired), Toast.LENGTH_SHORT).show()
                            if (AWSMobileClient.getInstance() != null) {
                                AWSMobileClient.getInstance().signOut()
                                AIDE.prefs?.clear()
                                // Unlike the logout tap, this uses only CLEAR_TOP, so the existing
                                // task is not cleared.
                                startActivity(Intent(mContext, SignInActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                            }
                        }
                    } catch (ex: Exception) {
                        // Catches failures in this handler, such as getString throwing when the
                        // fragment is already detached, and reports them to Crashlytics.
                        FirebaseCrashlytics.getInstance().recordException(ex)
                    }
                }
                ))

        // Rating errors are swallowed, which leaves ll_rating at its layout default.
        cd.add(apiCommon.getMpRating(MpId(AIDE.prefs?.mpId!!))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            if (response.payload != null && response.payload != 0f) {
                                rating = response.payload!!
                                // Rounds up to two decimals, so 4.321 shows as "4.33" and 4.0
                                // shows as "4.0".
                                tv_rating.text = roundOffDecimal(rating.toDouble()).toString()

                                ll_rating.visibility = View.VISIBLE
                            } else {
                                ll_rating.visibility = View.GONE
                            }
                        }, { error ->

                }))
    }

    private fun onSuccessfulFetch() {
        // A null middle name becomes an empty string, which leaves two spaces between first and
        // last name, as in "Ana  Cruz".
        val middleName: String = if (mp!!.middle_name != null) mp!!.middle_name!! else ""
        tv_name.text = "${mp.first_name} $middleName ${mp.last_name}"

        if (mp.profession != null) {
            // The guard checks mp.profession, but the request itself is keyed by profId from
            // prefs.
            cd.add(apiPro.getProfession(AIDE.prefs?.profId!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { response ->
                                if (response.payload != null) {
                                    tv_profession.text = StringFormatter.standardWithSpace(response.payload!!.profession!!)

                                    Log.e("scope", response.payload!!.scope.toString())

                                    // Scope drives the remaining UI. The !! throws if the payload
                                    // has no scope list, and the error callback then hides the
                                    // profession.
                                    if (response.payload!!.scope!!.contains(Constants.REQ_TYPE_DOCTOR_VISIT)) {
                                        cv_patientCensus.visibility = View.VISIBLE
                                    } else {
                                        cv_patientCensus.visibility = View.GONE
                                    }

                                    if (response.payload!!.scope!!.contains(Constants.REQ_TYPE_NURSING_CARE)) {
                                        // The tier row appears before its data arrives, and only
                                        // for nursing scopes with a non-empty tierId pref.
                                        if (AIDE.prefs?.tierId != null && !AIDE.prefs?.tierId.equals("")) {
                                            ll_tier.visibility = View.VISIBLE

                                            cd.add(apiCommon.getNurseTier(TierId(AIDE.prefs?.tierId!!))
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(
                                                            { response ->
                                                                val tier = response.payload

                                                                // If the tier payload is null, the !! throws, and
                                                                // the tier row stays visible with its layout
                                                                // defaults.
                                                                tv_tier.text = "AIDE ${tier!!.tier_name}"
                                                                Log.e("tier_badge", "tier"+AIDE.prefs?.tierId)

                                                                GlideApp.with(mContext)
                                                                        .load(tier.badge)
                                                                        .into(iv_tier)
                                                            }, { error ->
                                                        Log.e("getTierId", "failed", error)
                                                    }))
                                        }
                                    }

                                    // Subscribes to a push topic only when the profession payload
                                    // is present, after the scope-based views are set.
                                    subscribeMpToTopic(response.payload!!.scope!!)
                                } else {
                                    // A null payload hides the profession text; the patient census
                                    // and tier views keep their defaults.
                                    tv_profession.visibility = View.GONE
                                }
                            }, { error ->
                        tv_profession.visibility = View.GONE
                    }))
        }

        // Only a certified value of exactly 1 shows the badge; null or any other number hides it.
        if (mp.certified != null && mp.certified == 1) {
            iv_certified.visibility = View.VISIBLE
        } else {
            iv_certified.visibility = View.GONE
        }

        // The calendar is reset to the parsed start date, then handed to getAge to produce the
        // experience text.
        val now: Calendar = Calendar.getInstance()
        if (mp.date_year_started != null) {
            val dateStrFormat = mp.date_year_started.toString()

            val sdf = SimpleDateFormat("yyyy-MM-dd")
            // Expects yyyy-MM-dd text and parses it with the device's default locale.
            val parsedDate: Date? = sdf.parse(mp.date_year_started.toString())

            now.time = parsedDate
            tv_yrsExp.text = DateFormatter.getAge(now)
        } else {
            tv_yrsExp.text = "Not indicated"
        }

        // Loads the photo with a listener so a failed load can fall back to the default picture.
        GlideApp.with(mContext)
                .load(mp.image_url)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                    ): Boolean {
                        // Swaps in the default picture 500 ms after a failure. The posted task
                        // already runs on the main looper, and runOnUiThread keeps the image
                        // update on the UI thread.
                        Handler(Looper.getMainLooper()).postDelayed(
                                {
                                    ThreadUtils.runOnUiThread {
                                        iv_profilePic.setImageDrawable(
                                                ContextCompat.getDrawable(
                                                        mContext,
                                                        R.drawable.ic_default_profile_pic
                                                )
                                        )
                                    }
                                },
                                500
                        )
                        // Returning false leaves the failure unhandled here, so Glide still
                        // notifies the target as usual.
                        return false
                    }

                    override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                })
                .into(iv_profilePic)

        // The listener is assigned only once mp is loaded. The cast assumes mContext is the
        // hosting Activity and throws otherwise.
        cv_mpCard.setOnClickListener {
            val i = Intent(mContext, ProfileInfoActivity::class.java).apply {
                putExtra(Constants.MP, mp)
            }
            startActivity(i)
            (mContext as Activity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }

        // Ends the loading state; this runs before the profession, tier and photo requests started
        // above have finished.
        sk_group.finishAnimation()
        cv_mpCard.isEnabled = true
    }

    /**
     * The first matching scope in this order wins, and the doctors topic is the default. For
     * example, a scope list with NURSING_CARE and DIAGNOSTIC subscribes to nurses.
     */
    fun subscribeMpToTopic(scope: List<String>) {
        var topic = FirebaseTopics.v3_doctors.toString()

        if (scope.contains(Scopes.DOCTOR_VISIT.toString()))
            topic = FirebaseTopics.v3_doctors.toString()
        else if (scope.contains(Scopes.PHYSICAL_THERAPY.toString()))
            topic = FirebaseTopics.v3_pt.toString()
        else if (scope.contains(Scopes.NURSING_CARE.toString()))
            topic = FirebaseTopics.v3_nurses.toString()
        else if (scope.contains(Scopes.DIAGNOSTIC.toString()))
            topic = FirebaseTopics.v3_labs.toString()
        else if (scope.contains(Scopes.PET_GROOMING.toString()) || scope.contains(Scopes.PET_VACCINATION.toString()))
            topic = FirebaseTopics.v3_vets.toString()

        TopicSubscriber.subscribe(topic)
    }

    /**
     * Formats to at most two decimals, rounding up, then parses the text back. For example, 4.001
     * becomes "4.01" and then 4.01, and 3.0 becomes "3" and then 3.0.
     */
    fun roundOffDecimal(number: Double): Double? {
        val df = DecimalFormat("#.##")
        df.roundingMode = RoundingMode.CEILING
        return df.format(number).toDouble()
    }
}
