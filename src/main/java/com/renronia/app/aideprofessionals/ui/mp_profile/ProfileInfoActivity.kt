/*
 * Shows a medical professional's profile screen, built from a MedicalProfessional passed in the
 * launching intent plus data fetched from the API. onCreate first stores the context and the
 * profile in loadData, because the later steps read both. It then sets up the toolbar, starts the
 * rating and tier requests, attaches the button listeners and fills the text fields. Network calls
 * run on the io scheduler and deliver on the main thread, and their subscriptions are collected in
 * cd. The buttons sign out or open the edit-request and change-password screens.
 */
package com.renronia.app.aideprofessionals.ui.mp_profile

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.mp.MedicalProfessional
import com.renronia.app.aideprofessionals.data.request_bodies.MpId
import com.renronia.app.aideprofessionals.data.request_bodies.TierId
import com.renronia.app.aideprofessionals.features.authentication.ChangePasswordActivity
import com.renronia.app.aideprofessionals.features.authentication.SignInActivity
import com.renronia.app.aideprofessionals.helper.GlideApp
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.ui.help_center.support.ChangeProfileActivity
import com.amazonaws.mobile.client.AWSMobileClient
import com.amplitude.api.Amplitude
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_profile_info.*

import java.text.SimpleDateFormat
import java.util.Calendar

class ProfileInfoActivity : AppCompatActivity() {

    /**
     * Set to this activity in loadData and used as the context for Glide and for the intents the
     * buttons start.
     */
    lateinit var mContext: Context

    /**
     * Holds the rating, profession and nested tier subscriptions started in getMpDetails.
     */
    private val cd = CompositeDisposable()
    private lateinit var apiPro: AideProApi
    lateinit var apiCommon: AideProApi

    /**
     * Assigned from the intent extra in loadData; reading it before then throws.
     */
    private lateinit var mp: MedicalProfessional
    /**
     * Keeps the last nonzero rating from getMpRating and stays 0f when the payload is null or
     * zero.
     */
    private var rating = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_info)

        // assign api
        apiPro = AideRxService.proApi!!
        // The !! on both APIs throws a NullPointerException if AideRxService has not set them
        // before this screen opens.
        apiCommon = AideRxService.commonApi!!

        //Amplitude Analytics
        val amplitude = Amplitude.getInstance()
        amplitude.logEvent(getString(R.string.professional_profile))

        // loadData must run first because initializeViews' neighbours getMpDetails, setListeners
        // and setTexts all read mContext or mp.
        loadData()
        initializeViews()
        getMpDetails()
        setListeners()
        setTexts()
    }

    private fun loadData() {
        mContext = this
        // The !! ends onCreate with an exception if the Constants.MP extra is absent.
        mp = intent.getParcelableExtra(Constants.MP)!!
    }

    private fun initializeViews() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        toolbar.setTitle(R.string.profile)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // The toolbar's up arrow acts like the back button.
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * Makes three requests: the rating, which uses the mpId from prefs rather than mp, then the
     * profession, then, nested inside it, the nurse tier.
     */
    private fun getMpDetails() {

        // get mp rating
        cd.add(
            apiPro.getMpRating(MpId(AIDE.prefs?.mpId!!))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null or zero payload hides the rating row. A payload of 4.5 shows as
                    // "4.50" through %.2f, formatted in the device's default locale.
                    if (it.payload == null ||
                        it.payload == 0f
                    ) {
                        ll_rating.visibility = View.GONE
                    } else {
                        rating = it.payload!!
                        tv_rating.text = String.format("%.2f", rating)
                        ll_rating.visibility = View.VISIBLE
                    }

                }, {

                })
        )

        // show tier info for nursing care professionals
        if (mp?.profession != null) {
            // The tier row is only acted on when the profession's scope contains
            // REQ_TYPE_NURSING_CARE. A null tierId in prefs hides the row, while an empty tierId
            // leaves its layout visibility unchanged.
            cd.add(
                apiPro.getProfession(AIDE.prefs?.profId!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ pro ->
                        if (pro.payload != null) {
                            Log.e("scope", pro.payload.scope.toString())
                            if (pro.payload.scope.contains(Constants.REQ_TYPE_NURSING_CARE)) {

                                Log.e("here", "1")
                                if (AIDE.prefs?.tierId != null) {

                                    if (AIDE.prefs?.tierId != "") {
                                        Log.e("here", "3")
                                        // The row is made visible before the tier response
                                        // arrives; the name and badge are filled in when it does.
                                        ll_tierInfo.visibility = View.VISIBLE

                                        // get tier of the nurse
                                        apiCommon.getNurseTier(TierId(AIDE.prefs?.tierId!!))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({
                                                val tier = it.payload

                                                // The tier name is shown with the prefix "AIDE ".
                                                tv_tierInfo.text = "AIDE ${tier.tier_name}"

                                                Log.e("tier_badge", tier.badge)
                                                GlideApp.with(mContext)
                                                    .load(tier.badge)
                                                    .into(iv_tierInfo)

                                            }, {
                                                // The nested subscription is added to cd through
                                                // also, the same as the outer ones.
                                                Log.e("getTierId", "failed", it)
                                            })
                                            .also { cd.add(it) }
                                    }

                                } else {
                                    Log.e("here", "5")
                                    ll_tierInfo.visibility = View.GONE
                                }
                            }
                        }
                    }, {

                    })
            )
        }

    }

    private fun setListeners() {

        // Signs out of AWSMobileClient and clears prefs before SignInActivity opens in a new,
        // cleared task.
        ll_logout.setOnClickListener {
            AWSMobileClient.getInstance().signOut()
            AIDE.prefs?.clear()
            val intent = Intent(mContext, SignInActivity::class.java).apply {
                // The task is cleared so no signed-in screen stays behind SignInActivity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
        }

        cv_requestForEdit.setOnClickListener {
            val intent = Intent(mContext, ChangeProfileActivity::class.java)
            // The profile is passed under the literal key "mp", not Constants.MP.
            intent.putExtra("mp", mp)
            startActivity(intent)
        }

        cv_changePassword.setOnClickListener {
            val intent = Intent(mContext, ChangePasswordActivity::class.java)
            startActivity(intent)
        }

    }

    // set texts
    // get data from mp
    private fun setTexts() {

        // The Handler uses the current thread's looper, which here is the main thread. After 500
        // ms it ends sk_group's animation whether or not any response has arrived.
        val handler = Handler()
        handler.postDelayed({
            sk_group.finishAnimation()
        }, 500)

        // A null middle name gives an empty middle part, so the name shows two spaces between
        // first and last. A null first or last name prints as "null".
        val middleInitial = mp?.middle_name ?: ""
        val name = "${mp?.first_name} $middleInitial ${mp?.last_name}"
        tv_name.text = name

        try {
            // Shows the first character of gender, a slash, then the age from birthdate. Any
            // exception, such as a null or empty gender or a null birthdate, leaves the field
            // unchanged.
            tv_profession.text = "${mp?.gender!![0]}/" + DateFormatter.getAge(mp?.birthdate!!)
        } catch (e: Exception) {

        }

        // This is shown first; the rating response is delivered later on the main thread and
        // replaces it when the rating is nonzero.
        tv_rating.text = "${mp?.rating}"
        tv_contactNo.text = mp?.mobile_number
        tv_email.text = mp?.email_address

        // A non-blank birthdate is parsed with serverDateFormat and shown in birthDateFormat; a
        // blank one hides the row.
        if (!mp?.birthdate.isNullOrBlank()) {
            val date = DateFormatter.serverDateFormat.parse(mp?.birthdate)
            tv_birthdate.text = DateFormatter.birthDateFormat.format(date)
        } else {
            ll_birthdate.visibility = View.GONE
        }
        tv_civilStatus.text = mp?.civil_status
        val startDate = Calendar.getInstance()
        // date_year_started is parsed as yyyy-MM-dd from its string form, and getAge of that date
        // gives the years in practice.
        if (mp?.date_year_started != null) {
            val date = SimpleDateFormat("yyyy-MM-dd").parse(mp?.date_year_started.toString())
            startDate.time = date
            tv_yrsInPractice.text = DateFormatter.getAge(startDate)
        } else {
            tv_yrsInPractice.text = "Not indicated"
        }

        // Each non-null entry appends "course\nschool (year)\n", and trim drops the final newline.
        // Null entries are skipped, and an empty or null list hides the row.
        var educBg = ""
        if (mp?.educ_background != null) {
            if (mp?.educ_background?.isEmpty()!!) {
                ll_educBg.visibility = View.GONE
            }
            for (educ in mp?.educ_background!!) {
                educ?.let {
                    educBg += "${it.course}\n${it.school} (${it.year_graduated})\n"
                }
            }
        } else {
            ll_educBg.visibility = View.GONE
        }
        tv_educBg.text = educBg.trim()

        // Built like the education text, with each entry written as "profession (start -
        // finish)\nhospital\n".
        var profBg = ""
        if (mp?.prof_background != null) {
            if (mp?.prof_background?.isEmpty()!!) {
                ll_profBg.visibility = View.GONE
            }
            for (career in mp?.prof_background!!) {
                career?.let { prof ->
                    profBg += "${prof.profession} (${prof.year_started} - ${prof.year_finished})\n${prof.hospital}\n"
                }
            }
        } else {
            ll_profBg.visibility = View.GONE
        }
        tv_profBg.text = profBg.trim()

        // The certified badge is shown only when certified converts to 1; null or any other value
        // hides it.
        if (mp?.certified != null) {
            if (mp?.certified!!.toInt() == 1) {
                ll_aideCertified.visibility = View.VISIBLE
            } else {
                ll_aideCertified.visibility = View.GONE
            }
        } else {
            ll_aideCertified.visibility = View.GONE
        }

        // Loads image_url into iv_profilePic; on failure, the default picture replaces it after
        // 500 ms.
        GlideApp.with(mContext)
            .load(mp?.image_url)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // This handler is bound to the main looper, so the runOnUiThread block runs
                    // immediately on that thread.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        runOnUiThread {
                            iv_profilePic.setImageDrawable(
                                ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.ic_default_profile_pic
                                )
                            )
                        }
                    }, 500)
                    // Returning false lets Glide carry on with its usual failure handling for the
                    // target.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide set the loaded drawable into iv_profilePic
                    // itself.
                    return false
                }
            })
            .into(iv_profilePic)

    }

}
