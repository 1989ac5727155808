/*
 * Shows the signed-in professional's profile summary and the account action cards. onCreate caches
 * the context and API clients. onCreateView inflates the layout, binds views, wires click
 * listeners and starts a single fetch of the professional record. The fetch refreshes the token
 * and retries on 401 or 403. On success it stores the record in mp and fills in name, profession,
 * experience and photo. Help Center and View Profile need mp to be set. Logging out and an expired
 * session both sign out of AWSMobileClient, clear AIDE.prefs and open SignInActivity.
 */
package com.renronia.app.aideprofessionals.ui.request.fitness_coaching

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.renronia.app.aideprofessionals.data.models.mp.MedicalProfessional
import com.renronia.app.aideprofessionals.data.request_bodies.Id
import com.renronia.app.aideprofessionals.features.authentication.ChangePasswordActivity
import com.renronia.app.aideprofessionals.features.authentication.SignInActivity
import com.renronia.app.aideprofessionals.helper.GlideApp
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.ui.help_center.HelpCenterActivity
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.amazonaws.mobile.client.AWSMobileClient
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.crashlytics.FirebaseCrashlytics

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

import retrofit2.HttpException

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ProfileV2Fragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ProfileV2Fragment : Fragment() {

    /**
     * Set once in onCreate from requireContext() and reused for intents, Glide, toasts and the
     * cast to Activity, so it is only valid from onCreate onward.
     */
    lateinit var mContext: Context
    private lateinit var apiPro: AideProApi
    private lateinit var apiCommon: AideProApi


    lateinit var ivProfile: CircleImageView
    private lateinit var tvProName: TextView
    private lateinit var tvProfession: TextView
    private lateinit var tvExperience: TextView
    private lateinit var tvViewProfile: TextView

    private lateinit var cvChangePassword: CardView
    private lateinit var cvTransactionHistory: CardView
    private lateinit var cvHelpCenter: CardView
    private lateinit var cvLogOut: CardView


    /**
     * Set only after getMpDetails succeeds. Tapping Help Center or View Profile before that does
     * nothing.
     */
    private lateinit var mp: MedicalProfessional

    /**
     * Holds the getMp subscription started by getMpDetails.
     */
    private val cd = CompositeDisposable()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
        mContext = requireContext()
        // The !! makes onCreate throw a NullPointerException unless AideRxService has both clients
        // set before this fragment is created.
        apiPro = AideRxService.proApi!!
        apiCommon = AideRxService.commonApi!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_profile_v2, container, false)
        // Both views are looked up in the host activity's layout, not in this fragment's view; if
        // either id is absent the safe call skips it.
        activity?.findViewById<View>(R.id.navHostFragment2)?.visibility = View.GONE
        activity?.findViewById<View>(R.id.app_bar_consult)?.visibility = View.GONE
        // initViews must run first, because initListeners and the fetch callbacks touch the
        // lateinit views and would throw UninitializedPropertyAccessException otherwise.
        initViews(v)
        initListeners()
        getMpDetails()
        return v
    }





    private fun initListeners() {
        cvLogOut.setOnClickListener {
            // Signs out, wipes stored preferences, then opens the sign-in screen; the order is the
            // same as in the expired-session branch of getMpDetails.
            AWSMobileClient.getInstance().signOut()
            AIDE.prefs?.clear()
            val intent2 = Intent(mContext, SignInActivity::class.java)
            // CLEAR_TOP only removes activities above an existing SignInActivity, so this
            // fragment's own activity is finished here.
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent2)
            activity?.finish()
        }

        cvHelpCenter.setOnClickListener {
            if (!::mp.isInitialized) return@setOnClickListener
            val intent2 = Intent(mContext, HelpCenterActivity::class.java)
            intent2.putExtra("mp", mp)
            startActivity(intent2)
        }
        cvTransactionHistory.setOnClickListener {
            val intent2 = Intent(mContext,TransactionHistoryListActivity::class.java)
            requireContext().startActivity(intent2)
        }
        cvChangePassword.setOnClickListener {
            val intent2 = Intent(mContext, ChangePasswordActivity::class.java)
            startActivity(intent2)

        }
        tvViewProfile.setOnClickListener {
            if (!::mp.isInitialized) return@setOnClickListener
            val intent = Intent(mContext,ProfileDetailsV2Activity::class.java)
            intent.putExtra(Constants.MP, mp)
            startActivity(intent)
            (mContext as Activity).overridePendingTransition(
                R.anim.slide_in,
                R.anim.slide_out
            )
        }

    }

    private fun initViews(v: View) {
        ivProfile=v.findViewById(R.id.ivProfile)
        tvProName=v.findViewById(R.id.tvProName)
        tvProfession=v.findViewById(R.id.tvProfession)
        tvExperience=v.findViewById(R.id.tvExperience)
        tvViewProfile=v.findViewById(R.id.tvViewProfile)
        cvChangePassword=v.findViewById(R.id.cvChangePassword)
        cvTransactionHistory=v.findViewById(R.id.cvTransactionHistory)
        cvHelpCenter=v.findViewById(R.id.cvHelpCenter)
        cvLogOut=v.findViewById(R.id.cvLogOut)
    }



    private fun getMpDetails() {
        // AIDE.prefs and its mpId must be non-null, or the !! throws synchronously here before any
        // request or retry happens.
        cd.add(apiCommon.getMp(Id(AIDE.prefs?.mpId!!))
            .retryWhen { errors ->
                errors.take(Constants.MAX_TRIES)
                    .flatMap {
                        // Each error is checked: a 401 or 403 refreshes the token and emits Unit
                        // after RETRY_DELAY_MILLISECONDS, which resubscribes to getMp. Any other
                        // error, such as a 500, is re-emitted and ends retrying at once.
                        // take(MAX_TRIES) makes the handler complete after that many errors, and
                        // the error branch below treats the resulting NoSuchElementException as an
                        // auth failure.
                        if (it is HttpException && (it as HttpException?)?.code() == 401 || (it is HttpException && (it as HttpException?)?.code() == 403)) {
                            Authorizer.refreshToken()
                            return@flatMap Flowable.just(Unit)
                                .delay(Constants.RETRY_DELAY_MILLISECONDS, TimeUnit.MILLISECONDS)
                        }
                        return@flatMap Flowable.error(it)

                    }
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // A null payload makes the !! throw here before mp is assigned, so the taps
                    // that depend on mp stay inert.
                    mp = it.payload!!
                    // Runs on the main thread because of observeOn, which displayMpDetails needs
                    // since it writes to views.
                    displayMpDetails(mp)
                }, {
                    // Only an auth failure (401 or 403, or their retries used up) is shown as an
                    // expired session and clears the stored prefs; other failures are recorded.
                    // The catch block covers a fragment that is no longer attached, where
                    // getString or startActivity would throw.
                    if (!(it is NoSuchElementException || it is HttpException && (it.code() == 401 || it.code() == 403))) {
                        // Non-auth failures are only recorded; the screen keeps whatever the
                        // layout shows by default.
                        FirebaseCrashlytics.getInstance().recordException(it)
                        return@subscribe
                    }
                    try {
                        Toast.makeText(
                            mContext,
                            getString(R.string.session_expired),
                            Toast.LENGTH_SHORT
                        ).show()
                        // The block runs only when getInstance() returns non-null.
                        AWSMobileClient.getInstance()?.apply {
                            AWSMobileClient.getInstance().signOut()
                            AIDE.prefs?.clear()
                            val intent2 = Intent(mContext, SignInActivity::class.java)
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(intent2)
                        }
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                })
        )

    }

    private fun displayMpDetails(mp: MedicalProfessional) {
        tvProName.text="${mp.first_name} ${mp.last_name}"
        tvProfession.text=mp.profession ?:""
        val calendar = Calendar.getInstance()
        // date_year_started is turned into text and must begin with the yyyy-MM-dd pattern;
        // otherwise parse throws ParseException. The parsed calendar is what
        // DateFormatter.getExperience turns into the experience label.
        if (mp.date_year_started !=null){
            mp.date_year_started.toString()
            val dateFormatter = SimpleDateFormat("yyyy-MM-dd")
            val date = dateFormatter.parse(mp.date_year_started.toString())
            calendar.time = date
            tvExperience.text=DateFormatter.getExperience(calendar)
        }else
            tvExperience.text="Not indicated"

        // Glide is bound to mContext, and the listener only adds a fallback on failure; both
        // callbacks return false, so Glide still updates ivProfile itself.
        GlideApp.with(mContext)
            .load(mp.image_url)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Fall back to the default picture shortly after the load fails
                    Handler(Looper.getMainLooper()).postDelayed({
                        ThreadUtils.runOnUiThread {
                            ivProfile.setImageDrawable(
                                ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.ic_default_profile_pic
                                )
                            )
                        }
                    }, 500L)
                    // Returning false lets Glide go on to call the target's own onLoadFailed.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide place the loaded drawable into ivProfile as
                    // usual.
                    return false

                }
            })
            .into(ivProfile)

    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ProfileV2Fragment().apply {
                // The arguments Bundle is left empty, so the arguments?.let block in onCreate has
                // nothing to read.
                arguments = Bundle().apply {

                }
            }
    }
}
