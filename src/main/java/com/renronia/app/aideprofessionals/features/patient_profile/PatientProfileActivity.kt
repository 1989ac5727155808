/*
 * Shows one patient's profile for a request: avatar, name, gender and age, medical history,
 * relationship to the primary account holder, and optional discount ID images. The profile and the
 * request come in as intent extras, and every later step reads them. For requests in an active
 * state of type DOCTOR_VISIT, it also pages through that profile's past SOAP requests into a list
 * and lets the medical card fold open and closed. Network calls run on the io scheduler, post
 * results to the main thread, and are kept in one CompositeDisposable that is cleared in
 * onDestroy. Tapping a discount ID thumbnail slides up a full-screen image overlay, and back
 * slides it down again.
 */
package com.renronia.app.aideprofessionals.features.patient_profile

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants.Companion.PATIENT_PROFILE
import com.renronia.app.aideprofessionals.data.Constants.Companion.PRIMARY
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQUEST
import com.renronia.app.aideprofessionals.data.Constants.Companion.REQ_TYPE_FITNESS_COACH
import com.renronia.app.aideprofessionals.data.Constants.Companion.SUCCESS_
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.patient_profile.PatientProfile
import com.renronia.app.aideprofessionals.data.request_bodies.ProfileId
import com.renronia.app.aideprofessionals.data.request_bodies.signed_images.SignedImages
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.SignedImagesErrorConsumer
import com.renronia.app.aideprofessionals.features.consultation.conversation.listener.EndlessRecyclerViewScrollListener
import com.renronia.app.aideprofessionals.features.soap.PatientCensusAdapter
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.formatter.NameFormatter
import com.renronia.app.aideprofessionals.helper.formatter.StringArrayFormatter
import com.renronia.app.aideprofessionals.helper.image.PatientProfileAvatarLoader
import com.renronia.app.aideprofessionals.ui.request.ImageViewPagerAdapter
import com.renronia.app.aideprofessionals.ui.request.Thumbnail2Adapter
import com.renronia.app.aideprofessionals.ui.request.ThumbnailAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Implements Thumbnail2Adapter.ThumbnailClickInterface so the discount ID thumbnail strip can call
 * back into onThumbnailClicked and open the image overlay.
 */
class PatientProfileActivity : AppCompatActivity(), Thumbnail2Adapter.ThumbnailClickInterface {

    /**
     * Set to this activity in initializeData and passed to adapters, loaders and toasts.
     */
    private lateinit var mContext: Context
    /**
     * Holds every subscription started here: the avatar load, each census page and the signed
     * image request. onDestroy clears it, which disposes any call still running.
     */
    private val cd = CompositeDisposable()
    /**
     * The !! throws while the activity is being built if AideRxService has no proApi yet.
     */
    private val aideProApi: AideProApi = AideRxService.proApi!!
    /**
     * Comes from the PATIENT_PROFILE extra in initializeData. It must be set before
     * initializeViews, displayData or any network call reads it.
     */
    private lateinit var profile: PatientProfile
    private var patientCensusAdapter: PatientCensusAdapter? = null
    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    private var totalPage = 0
    /**
     * Comes from the REQUEST extra. Its status and type decide which sections appear and how the
     * name is formatted.
     */
    private lateinit var singleRequest: Request
    /**
     * The census list is shared with PatientCensusAdapter. Page 1 builds the adapter over this
     * same list, and later pages append to it and notify the adapter.
     */
    private var request: MutableList<Request> = ArrayList()
    /**
     * Only used for the first census load. Later pages take their number from the scroll listener
     * instead.
     */
    private var page: Int = 1
    private lateinit var anim_slideUp: Animation
    internal lateinit var anim_slideDown: Animation
    internal lateinit var toolbar: Toolbar


    /**
     * The order of steps matters. initializeData has to run first because all the other steps read
     * profile and singleRequest.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_patient_profile)

        initializeData()
        initializeViews()
        displayData()
        initializeAnimations()

        Log.e("hey", singleRequest.status!! + singleRequest.type)
        // Status is a string compared against enum names. The census and the SOAP section start
        // only for CONFIRMED, ON_THE_WAY or AIDE_ARRIVED requests whose type is DOCTOR_VISIT,
        // which is the same condition the card click handler checks.
        when(singleRequest.status) {
            RequestStates.CONFIRMED.toString(),
            RequestStates.ON_THE_WAY.toString(),
            RequestStates.AIDE_ARRIVED.toString() -> {
                if(singleRequest.type.equals("DOCTOR_VISIT")) {
                    findViewById<RelativeLayout>(R.id.rl_upDown).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_soap).visibility = View.VISIBLE
                    getCensusByProfile(page)
                }
            }
        }
        // Discount images are fetched only when the profile holds at least one ID link. Otherwise
        // ll_senPwdIdentification keeps its layout visibility.
        if(profile.senior_pwd_id != null && profile.senior_pwd_id != null && profile.senior_pwd_id!!.isNotEmpty()){
            getSignedImagesIds(profile.senior_pwd_id!!)
        }
    }

    private fun initializeData() {
        mContext = this

        // The !! makes the activity crash if either extra is missing, so callers must put both
        // PATIENT_PROFILE and REQUEST.
        profile = intent?.getParcelableExtra(PATIENT_PROFILE)!!
        singleRequest = intent?.getParcelableExtra(REQUEST)!!
    }

    private fun initializeViews() {
        toolbar = findViewById(R.id.app_bar)
        // Fitness coach requests get the patient title, and every other type gets the client
        // title.
        if(singleRequest.type == REQ_TYPE_FITNESS_COACH) {
            toolbar.setTitle(R.string.patients_profile)
        } else {
            toolbar.setTitle(R.string.clients_profile)
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // The toolbar's up arrow goes through onBackPressed, so it closes an open image overlay
        // before it leaves the screen.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // The same layout manager is handed to the endless scroll listener, which reads item
        // positions from it to decide when to load more.
        mLayoutManager = object : LinearLayoutManager(mContext) {}
        findViewById<RecyclerView>(R.id.rv_census).layoutManager = mLayoutManager

        scrollListener = object :
            EndlessRecyclerViewScrollListener(mLayoutManager) {
            // Asks for the listener's page plus one. This counter is the listener's own and is
            // separate from the page field.
            override fun onLoadMore(
                page: Int,
                totalItemsCount: Int,
                view: RecyclerView
            ) {
                getCensusByProfile(page + 1)
            }

            override fun onShow() {}

            override fun onHide() {}
        }
        findViewById<RecyclerView>(R.id.rv_census).addOnScrollListener(scrollListener)

        // The card toggles ll_medicalHistory between VISIBLE and GONE and swaps the arrow icon to
        // match. Outside active DOCTOR_VISIT requests, the click does nothing.
        findViewById<CardView>(R.id.cv_mpCard).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                when(singleRequest.status) {
                    RequestStates.CONFIRMED.toString(),
                    RequestStates.ON_THE_WAY.toString(),
                    RequestStates.AIDE_ARRIVED.toString() -> {
                        if(singleRequest.type.equals("DOCTOR_VISIT")) {
                            if(findViewById<LinearLayout>(R.id.ll_medicalHistory).visibility == View.VISIBLE) {
                                findViewById<LinearLayout>(R.id.ll_medicalHistory).visibility = View.GONE
                                findViewById<ImageView>(R.id.iv_upDown).setImageResource(R.drawable.ic_down)
                            } else {
                                findViewById<LinearLayout>(R.id.ll_medicalHistory).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.iv_upDown).setImageResource(R.drawable.ic_up)
                            }
                        }
                    }
                }
            }

        })

        // The close button and the pager's page listener for the discount overlay are wired here.
        // Their classes handle the behaviour.
        findViewById<ImageView>(R.id.iv_closeSenior).setOnClickListener(SeniorCloseClickListener(this))
        findViewById<ViewPager>(R.id.viewPagerSenior).addOnPageChangeListener(SeniorPageChangeListener())
    }

    private fun displayData() {
        // The avatar load shares cd, so it is disposed together with the activity.
        PatientProfileAvatarLoader.load(
            cd,
            aideProApi, mContext,
            profile.avatar_id,
            findViewById<ImageView>(R.id.iv_avatar)
        )

        // Only active DOCTOR_VISIT requests show the raw "first last" name. Every other case shows
        // NameFormatter's list display. The gender and age line is built the same way in all
        // branches.
        when(singleRequest.status) {
            RequestStates.CONFIRMED.toString(),
            RequestStates.ON_THE_WAY.toString(),
            RequestStates.AIDE_ARRIVED.toString() -> {
                if(singleRequest.type.equals("DOCTOR_VISIT")) {
                    findViewById<TextView>(R.id.tv_patientName).text = profile.first_name + " " + profile.last_name
                    DateFormatter.serverDateFormat.parse(profile.birthdate)
                    // An empty gender string shows no initial. The age is whole years, so a
                    // birthdate 34.7 years ago shows as "F, 34y/o" when gender starts with F.
                    findViewById<TextView>(R.id.tv_patientGenderAge).text =profile.gender.take(1) + ", " +
                            DateFormatter.getAgeInt(profile.birthdate).toInt().toString() + "y/o"
                } else {
                    findViewById<TextView>(R.id.tv_patientName).text = NameFormatter(profile.first_name, profile.last_name).getDisplayForList()
                    val age = profile.gender.take(1) + ", " + DateFormatter.getAgeInt(profile.birthdate).toInt().toString() + "y/o"
                    findViewById<TextView>(R.id.tv_patientGenderAge).text = age
                }
            }
            else ->{
                findViewById<TextView>(R.id.tv_patientName).text = NameFormatter(profile.first_name, profile.last_name).getDisplayForList()
                val age = profile.gender.take(1) + ", " + DateFormatter.getAgeInt(profile.birthdate).toInt().toString() + "y/o"
                findViewById<TextView>(R.id.tv_patientGenderAge).text = age
            }
        }

        // Each history section shows its formatted list when it has entries. An empty or missing
        // list only sets "Not indicated" and leaves the section's visibility as the layout defines
        // it.
        if (profile.medical_history != null) {
            val medicalHistory = profile.medical_history

            // Allergies
            if (medicalHistory?.allergies != null && medicalHistory.allergies.size > 0) {
                findViewById<LinearLayout>(R.id.ll_allergies).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_allergies).text = StringArrayFormatter(medicalHistory.allergies, true).getDisplayForText()
            }else{
                findViewById<TextView>(R.id.tv_allergies).text = "Not indicated"
            }


            // Medical Condition
            if (medicalHistory?.medical_conditions != null && medicalHistory.medical_conditions.size > 0) {
                findViewById<LinearLayout>(R.id.ll_medConditions).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_medConditions).text = StringArrayFormatter(medicalHistory.medical_conditions, true).getDisplayForText()
            }else{
                findViewById<TextView>(R.id.tv_medConditions).text = "Not indicated"
            }

            //Family Condition
            if (medicalHistory?.family_conditions != null && medicalHistory.family_conditions.size > 0) {
                findViewById<LinearLayout>(R.id.ll_famConditions).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_famConditions).text = StringArrayFormatter(medicalHistory.family_conditions, true).getDisplayForText()
            }else{
                findViewById<TextView>(R.id.tv_famConditions).text = "Not indicated"
            }

            //Maintenance Medications
            if (medicalHistory?.maintenance_medications != null && medicalHistory.maintenance_medications.size > 0) {
                // Entries with a non-blank generic name become a bullet, with frequency and
                // duration on a tab-indented second line. Two such entries give "• A,
                // 5mg\n\t\t\t\tdaily, 7 days\n• B, …". Entries without a name are skipped, and if
                // none qualify the text ends up as "Not indicated".
                var medicationsText = ""
                for (med in medicalHistory.maintenance_medications) {
                    if (med != null && med.generic_name != null && med.generic_name.isNotBlank()) {
                        medicationsText += (if (medicationsText.isEmpty()) "" else "\n") + "•" + " " + med.generic_name + ", " + med.dosage + "\n\t\t\t\t" + med.frequency + ", " + med.duration
                    }else{
                        findViewById<TextView>(R.id.tv_medications).text = "Not indicated"
                    }
                }

                if(!medicationsText.equals("")){
                    findViewById<TextView>(R.id.tv_medications).text = medicationsText
                }else{
                    findViewById<TextView>(R.id.tv_medications).text = "Not indicated"
                }

            } else {
                findViewById<TextView>(R.id.tv_medications).text = "Not indicated"
            }

            //Hospitalization
            if (medicalHistory?.hospitalization != null && medicalHistory.hospitalization.size > 0) {
                // Works like the medications block. Each dated entry is parsed with
                // pullApptsFormat, reformatted with hospitalHistoryDisplayFormat, and followed by
                // " – reason" and an indented hospital name. Entries without a date are left out.
                var hospitalHistoryText = ""
                for (hosp in medicalHistory.hospitalization) {
                    if (hosp != null && hosp.date != null) {
                        val date = DateFormatter.pullApptsFormat.parse(hosp.date)
                        hospitalHistoryText += (if (hospitalHistoryText.isEmpty()) "" else "\n") + "•" + " " + DateFormatter.hospitalHistoryDisplayFormat.format(date) +
                                " – " + hosp.reason + "\n\t\t\t\t" + hosp.hospital_name
                    }else{
                        findViewById<TextView>(R.id.tv_hospitalHistory).text = "Not indicated"
                    }
                }

                if(!hospitalHistoryText.equals("")){
                    findViewById<TextView>(R.id.tv_hospitalHistory).text = hospitalHistoryText
                }else{
                    findViewById<TextView>(R.id.tv_hospitalHistory).text = "Not indicated"
                }

            } else {
                findViewById<TextView>(R.id.tv_hospitalHistory).text = "Not indicated"
            }
        }else{
            findViewById<TextView>(R.id.tv_allergies).text = "Not indicated"
            findViewById<TextView>(R.id.tv_medConditions).text = "Not indicated"
            findViewById<TextView>(R.id.tv_famConditions).text = "Not indicated"
            findViewById<TextView>(R.id.tv_medications).text = "Not indicated"
            findViewById<TextView>(R.id.tv_hospitalHistory).text = "Not indicated"
        }

        // Only the profile value is lowercased, so this matches only when PRIMARY is itself
        // lowercase. The row stays hidden for the primary holder and for a null value, and shows
        // the text otherwise.
        if (profile.relationship_to_primary != null && profile.relationship_to_primary?.toLowerCase().equals(PRIMARY)) {
            findViewById<LinearLayout>(R.id.ll_relToPrimary).visibility = View.GONE
        } else if (profile.relationship_to_primary != null){
            findViewById<TextView>(R.id.tv_relationToPrimary).text = profile.relationship_to_primary
            findViewById<LinearLayout>(R.id.ll_relToPrimary).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_relToPrimary).visibility = View.GONE
        }
        // This check runs last, so fitness coach requests always hide the relationship row,
        // whatever was decided above.
        if(singleRequest.type == REQ_TYPE_FITNESS_COACH ) {
            findViewById<LinearLayout>(R.id.ll_relToPrimary).visibility = View.GONE
        }
    }

    /**
     * Loads one census page for this profile, with CensusRetryFunction deciding retries. The
     * progress bar is hidden on every outcome. A reply whose message is not SUCCESS_ (compared
     * without case) changes nothing else.
     */
    private fun getCensusByProfile(pageNumber: Int) {
        Log.e("sizePage", pageNumber.toString())
        cd.add(aideProApi.getSoapByProfile(pageNumber, ProfileId(profile.id))
            .retryWhen(CensusRetryFunction)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { response ->

                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                when (response.message.toLowerCase()) {
                    SUCCESS_.toLowerCase() -> {
                        Log.e("soap", "success")
                        // Only requests that have a soap and whose type is exactly "DOCTOR_VISIT"
                        // (case-sensitive) are kept in this.request.
                        var requests = response.payload.data as ArrayList<Request>
                        totalPage = response.payload.total
                        Log.e("totalpage", totalPage.toString())

                        Log.e("soap", requests.size.toString())

                        // Page 1 creates the adapter and chooses between the list and the empty
                        // state. If 10 requests come back but only 4 have a soap and type
                        // DOCTOR_VISIT, the list shows 4. If none qualify, tv_noRequests shows
                        // even though the server returned items.
                        if(pageNumber == 1)
                            if(requests.size > 0){
                                for (request in requests) {
                                    Log.e("type", "type: " + request.type)
                                    if ((request.soap != null) && request.type.equals("DOCTOR_VISIT",false)) {
                                        Log.e("type", "here")
                                        Log.e("type", "type: " + request.type)
                                        this.request.add(request)
                                    }
                                }
                                patientCensusAdapter = PatientCensusAdapter(mContext, this.request)
                                findViewById<RecyclerView>(R.id.rv_census).adapter = patientCensusAdapter

                                if (this.request.size > 0) {
                                    findViewById<TextView>(R.id.tv_noRequests).visibility = View.GONE
                                    findViewById<RecyclerView>(R.id.rv_census).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_medical).visibility = View.VISIBLE
                                } else {
                                    findViewById<TextView>(R.id.tv_noRequests).visibility = View.VISIBLE
                                    findViewById<RecyclerView>(R.id.rv_census).visibility = View.GONE
                                    findViewById<TextView>(R.id.tv_medical).visibility = View.GONE
                                }
                            }else{
                                findViewById<TextView>(R.id.tv_noRequests).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.rv_census).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_medical).visibility = View.GONE
                            }
                        else{
                            // Later pages append the matching items and refresh the existing
                            // adapter. An empty page shows the "no more" toast instead.
                            if(requests.size > 0){
                                Log.e("sizel_request", requests.size.toString())
                                for (request in requests) {
                                    if (request.soap != null && request.type.equals("DOCTOR_VISIT",false)) {
                                        this.request.add(request)
                                    }
                                }
                                patientCensusAdapter?.notifyDataSetChanged()
                                Log.e("size", this.request.size.toString())
                            }
                            else{
                                Toast.makeText(mContext, getString(R.string.no_more_request), Toast.LENGTH_SHORT).show()

                            }
                        }
                    }
                }
            },
                Consumer { e ->

                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                    Log.e("soap", "failed")
                    Log.e("soap", e.toString())
                    // A failed first page falls back to the empty state. A failure on a later page
                    // shows the same toast as running out of pages.
                    if(pageNumber == 1){
                        findViewById<RecyclerView>(R.id.rv_census).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_noRequests).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_medical).visibility = View.GONE

                    }
                    else{
                        Toast.makeText(mContext, getString(R.string.no_more_request), Toast.LENGTH_SHORT).show()
                    }
                }
            ))
    }

    //For Senior Citizen and PWD Discounts

    private fun getSignedImagesIds(list: List<String>) {
        // Each link becomes a plain object path: the listed storage prefixes are stripped, and
        // only %20 and %2C are decoded into a space and a comma. A link ending in
        // ids/front%20side.jpg becomes ids/front side.jpg. Any other percent escape stays as it
        // is.
        val files : MutableList<String> = ArrayList()

        for (s in list) {
            files.add(s.replace("https://uploads-regional.storage.example/", "")
                .replace("https://chat-regional.storage.example/", "")
                .replace("https://regional.storage.example/chat/", "")
                .replace("https://chat.storage.example/","")
                .replace("https://uploads.storage.example/", "")
                .replace("%20"," ")
                .replace("%2C",","))

            Log.e("IMAGE LIST",s)
        }
        // All paths go out in one request under a fixed name. The returned payload feeds three
        // views, and the section is made visible only after a successful reply.
        // SignedImagesErrorConsumer handles failures.
        cd.add(aideProApi.getSignedImages(SignedImages("aide-image-upload", files))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { response ->

                Log.e("getSignedImages", "success")
                // The overlay pager and the thumbnail strip below it share the same payload, and
                // ThumbnailAdapter gets the pager so a tap can move it.
                findViewById<ViewPager>(R.id.viewPagerSenior).adapter = ImageViewPagerAdapter(mContext, response.payload, findViewById<ViewPager>(R.id.viewPagerSenior))

                // rv_thumbnails
                findViewById<RecyclerView>(R.id.rv_thumbnailsSenior).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                findViewById<RecyclerView>(R.id.rv_thumbnailsSenior).adapter = ThumbnailAdapter(mContext, response.payload, findViewById<ViewPager>(R.id.viewPagerSenior))

                // rv_senPwd
                findViewById<RecyclerView>(R.id.rv_senPwd).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                // This strip passes the activity as the click interface, so a tap here lands in
                // onThumbnailClicked and opens the overlay.
                findViewById<RecyclerView>(R.id.rv_senPwd).adapter = Thumbnail2Adapter(mContext, response.payload, this)

                findViewById<LinearLayout>(R.id.ll_senPwdIdentification).visibility = View.VISIBLE

            },

            SignedImagesErrorConsumer
            )
        )
    }

    //Slide Up and Down Animation Initialisation
    private fun initializeAnimations(){
        // load the animation
        anim_slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_down)
        // The animations are loaded after the network calls start, but they are used only on
        // thumbnail taps and back presses.
        anim_slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_up)
    }

    /**
     * Shows the overlay with the slide-up animation and disables the toolbar while the overlay is
     * open.
     */
    override fun onThumbnailClicked() {
        findViewById<RelativeLayout>(R.id.rl_viewIdsForDiscount).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_viewIdsForDiscount).startAnimation(anim_slideUp)
        toolbar.isEnabled = false
    }

    /**
     * Back first closes an open overlay and only leaves the screen when the overlay is not
     * VISIBLE.
     */
    override fun onBackPressed() {

        // If viewpager is opened, hide it
        if(findViewById<RelativeLayout>(R.id.rl_viewIdsForDiscount).visibility == View.VISIBLE){
            findViewById<RelativeLayout>(R.id.rl_viewIdsForDiscount).startAnimation(anim_slideDown)
            // The overlay is set INVISIBLE 500 ms later so the slide-down animation can play out.
            // A second back press within those 500 ms still sees VISIBLE, so it replays the
            // animation instead of leaving.
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<RelativeLayout>(R.id.rl_viewIdsForDiscount).visibility = View.INVISIBLE
            },500)
            // The toolbar is re-enabled at once, without waiting for the delayed hide.
            toolbar.isEnabled = true
        }else{
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Clearing disposes every pending call before the views go away, so no callback touches a
        // destroyed activity.
        cd.clear()
        super.onDestroy()
    }
}
