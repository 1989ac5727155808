/*
 * Shows a screen for rating a patient, using the PatientProfile passed in the launching intent.
 * onCreate loads data, sets up the toolbar, fills the avatar, name and gender/age fields, then
 * attaches listeners. The order matters because displayData reads profile and the rating listener
 * indexes l_ratingAdj, and both are set in initializeData. Star changes update an adjective label
 * and a prompt text. Each tag button remembers whether it is selected only through its own view
 * tag and background.
 */
package com.renronia.app.aideprofessionals.ui.rating

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.patient_profile.PatientProfile
import com.renronia.app.aideprofessionals.helper.DateFormatter
import com.renronia.app.aideprofessionals.helper.NameFormatter
import com.renronia.app.aideprofessionals.helper.PatientProfileAvatarLoader

import io.reactivex.disposables.CompositeDisposable

class RatePatientActivity : AppCompatActivity() {

    /**
     * Holds the Rx subscriptions that the avatar loader is given.
     */
    private val cd: CompositeDisposable = CompositeDisposable()
    /**
     * The !! throws while the activity is being constructed if AideRxService has not set this API.
     */
    private val aideProApi: AideProApi = AideRxService.proApi!!
    private val apiCommon: AideProApi = AideRxService.commonApi!!

    private lateinit var mContext: Context
    private lateinit var profile: PatientProfile // retrieved from intent extra
    /**
     * Whole star values 1 to 5 are mapped to indexes 0 to 4, so this array needs at least five
     * entries.
     */
    private lateinit var l_ratingAdj: Array<String>

    private var avatarUrl: String? = null
    /**
     * Stored in a button's tag to mark it as selected. A null tag means unselected.
     */
    private val SELECTED = "selected"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_patient)

        // Must run first: later steps depend on mContext, profile and l_ratingAdj.
        initializeData()
        initializeViews()
        displayData()
        setListeners()
    }


    private fun initializeData() {
        mContext = this
        l_ratingAdj = resources.getStringArray(R.array.rating_adj)

        // Throws a NullPointerException if the extra is absent, so callers must always supply a
        // PatientProfile.
        profile = intent?.getParcelableExtra<PatientProfile>(Constants.PATIENT_PROFILE)!!
    }


    private fun initializeViews() {

        //region toolbar
        val toolbar: Toolbar = findViewById(R.id.app_bar)
        toolbar.setTitle(R.string.rate_patient)

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        // The toolbar's up arrow behaves the same as the system back action.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        //endregion toolbar
    }


    private fun displayData() {

        val avatar_id: String? = profile.avatar_id
        val iv_avatar = findViewById<ImageView>(R.id.iv_avatar)
        // A missing avatar_id is passed as an empty string rather than null.
        PatientProfileAvatarLoader.load(cd, apiCommon, mContext, avatar_id ?: "", iv_avatar)


        // Names
        findViewById<TextView>(R.id.tv_patientName).text = NameFormatter(profile.first_name, profile.last_name).getDisplayForList()


        // Gender & age
        var genderAndAge: String = profile.gender[0].toString() + "/"
        // Builds the label from the first character of gender, a slash and the age. For example,
        // gender "Female" and age 34 give "F/34". An empty gender would throw on [0].
        genderAndAge += DateFormatter.getAge(profile.birthdate).toString()
        findViewById<TextView>(R.id.tv_patientGenderAge).text = genderAndAge
    }


    private fun setListeners() {

        // Rating Bar
        findViewById<RatingBar>(R.id.ratingBar).setOnRatingBarChangeListener { ratingBar, rating, fromUser ->

            if (rating >= 1) {

                // Any rating of one star or more shows the adjective. Only exact whole values
                // match the branches below, so a value such as 2.5 leaves the previous text in
                // place.
                findViewById<TextView>(R.id.tv_rateAdj).visibility = View.VISIBLE

                if (rating == 1.0f) {
                    findViewById<TextView>(R.id.tv_rateAdj).text = l_ratingAdj[0]
                    // One and two stars share the poor prompt, and four and five stars share the
                    // good prompt.
                    findViewById<TextView>(R.id.tv_rateTell).text = resources.getString(R.string.tell_poor)

                } else if (rating == 2.0f) {
                    findViewById<TextView>(R.id.tv_rateAdj).text = l_ratingAdj[1]
                    findViewById<TextView>(R.id.tv_rateTell).text = resources.getString(R.string.tell_poor)

                } else if (rating == 3.0f) {
                    findViewById<TextView>(R.id.tv_rateAdj).text = l_ratingAdj[2]
                    findViewById<TextView>(R.id.tv_rateTell).text = resources.getString(R.string.tell_average)

                } else if (rating == 4.0f) {
                    findViewById<TextView>(R.id.tv_rateAdj).text = l_ratingAdj[3]
                    findViewById<TextView>(R.id.tv_rateTell).text = resources.getString(R.string.tell_good)

                } else if (rating == 5.0f) {
                    findViewById<TextView>(R.id.tv_rateAdj).text = l_ratingAdj[4]
                    findViewById<TextView>(R.id.tv_rateTell).text = resources.getString(R.string.tell_good)
                }

            } else {
                // Only the adjective is hidden. tv_rateTell keeps whatever prompt was last set.
                findViewById<TextView>(R.id.tv_rateAdj).visibility = View.INVISIBLE
            }
        }

        // tag buttons when they are clicked
        val onClickRatingButton: View.OnClickListener = View.OnClickListener { view: View ->

            if (view.tag != null && view.tag == SELECTED) {
                // A second click undoes the selection by restoring the unselected background and
                // clearing the tag.
                view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rate_adj_unselected))
                view.setTag(null)

            } else {
                view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rate_adj_selected))
                view.setTag(SELECTED)
            }
        }

        // All six tag buttons share one listener, and each toggles independently of the others.
        findViewById<Button>(R.id.btn_attitude).setOnClickListener(onClickRatingButton)
        findViewById<Button>(R.id.btn_attentive).setOnClickListener(onClickRatingButton)
        findViewById<Button>(R.id.btn_courtesy).setOnClickListener(onClickRatingButton)
        findViewById<Button>(R.id.btn_hospitality).setOnClickListener(onClickRatingButton)
        findViewById<Button>(R.id.btn_other).setOnClickListener(onClickRatingButton)
        findViewById<Button>(R.id.btn_patience).setOnClickListener(onClickRatingButton)
    }


}
