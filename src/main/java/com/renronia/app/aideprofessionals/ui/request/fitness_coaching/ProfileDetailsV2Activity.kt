/*
 * Shows one medical professional's profile, read from the launching Intent, and opens a screen for
 * requesting changes to it. onCreate calls the setup steps in a fixed order: loadData sets
 * mContext and reads the model, then initViews binds the views and sets up the toolbar, then
 * initListeners wires the update card, and finally displayProfile fills the views. That order
 * matters because every later step reads mContext, mp or the bound views, which are lateinit and
 * throw if read before they are assigned.
 */
package com.renronia.app.aideprofessionals.ui.request.fitness_coaching

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.mp.MedicalProfessional
import com.renronia.app.aideprofessionals.helper.GlideApp
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.ui.help_center.support.ChangeProfileActivity
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.disposables.CompositeDisposable

import java.text.SimpleDateFormat
import java.util.Calendar

class ProfileDetailsV2Activity : AppCompatActivity() {

    /**
     * Holds the activity itself, assigned in loadData; Glide, chip styling, colour lookups and the
     * change-request Intent all use it.
     */
    lateinit var mContext: Context

    private lateinit var ivProfile: CircleImageView
    private lateinit var tvProName: TextView
    private lateinit var tvProfession: TextView
    private lateinit var tvExperience: TextView
    private lateinit var tv_contactNo: TextView
    private lateinit var tv_email: TextView
    private lateinit var tv_yrsInPractice: TextView
    private lateinit var tvSpecialization: TextView
    private lateinit var cgSpecialization: ChipGroup
    private lateinit var tvBio: TextView
    private lateinit var tvAffiliates: TextView
    private lateinit var cvReqUpdate: CardView
    private lateinit var appBar: Toolbar

    /**
     * Comes from the Intent extra under Constants.MP; the !! in loadData makes the activity fail
     * at creation if the extra is missing.
     */
    private lateinit var mp: MedicalProfessional
    private lateinit var apiPro: AideProApi
    private lateinit var apiCommon: AideProApi

    private val cd = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_details_v2)
        // Both services must already be set on AideRxService, because each !! throws here
        // otherwise.
        apiPro = AideRxService.proApi!!
        apiCommon = AideRxService.commonApi!!
        loadData()
        initViews()
        initListeners()
        displayProfile(mp)
    }

    private fun displayProfile(mp: MedicalProfessional) {
        tvProName.text = mp.first_name+" "+mp.last_name
        tvProfession.text = mp.profession ?: ""
        GlideApp.with(mContext)
            .load(mp.image_url)
            .listener(object : RequestListener<Drawable> {
                // Returning false keeps Glide's normal failure handling on the target. About 500
                // ms later, the default picture is set on the main thread.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        ThreadUtils.runOnUiThread {
                            ivProfile.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_default_profile_pic))
                        }
                    }, 500L)
                    return false
                }

                // Returning false lets Glide put the loaded drawable into ivProfile as usual.
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    return false
                }

            })
            .into(ivProfile)

        // Joins affiliates with ", " only before items that are not last, so ["A","B","C"] gives
        // "A, B, C" and ["A"] gives "A". An empty list shows "Not Indicated", while a null list
        // leaves tvAffiliates as the layout set it.
        val builder = StringBuilder()
        if (mp.affiliates!=null) {
            for (i in mp.affiliates!!.indices) {
                builder.append(mp.affiliates!![i])
                if (mp.affiliates!!.size > 1 && (mp.affiliates!!.size - 1) > i) {
                    builder.append(", ")
                }
            }
            if (builder.isNotEmpty()) {
                tvAffiliates.text = builder.toString()
            } else {
                tvAffiliates.text = "Not Indicated"
            }
        }

        // For an empty list, the range 0..-1 has no elements.
        if (mp.specialization != null) {
            // One chip per specialization; an empty list adds none.
            for (i in 0..(mp.specialization!!.size-1)) {
                val chip = Chip(mContext)
                chip.text = mp.specialization!![i]
                // Each chip gets fitness_specialization text and stroke on a white background,
                // with a 2 px stroke and no close icon.
                chip.setTextColor(ContextCompat.getColor(mContext, R.color.fitness_specialization))
                chip.chipStrokeColor = ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.fitness_specialization))
                chip.chipBackgroundColor = ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.white))
                chip.isCloseIconVisible = false
                chip.chipStrokeWidth = 2.0f
                cgSpecialization.addView(chip)
            }
        } else {
            // This label is shown only for a null list; an empty list shows neither chips nor this
            // text.
            tvSpecialization.visibility = View.VISIBLE
            tvSpecialization.text = "Not Indicated"
        }
        // A null bio, email or mobile number leaves the layout's own text in place.
        mp.bio?.let { tvBio.text = it }
        mp.email_address?.let { tv_email.text = it }
        mp.mobile_number?.let { tv_contactNo.text = it }
        val calendar = Calendar.getInstance()
        if (mp.date_year_started != null) {
            mp.date_year_started.toString()
            // The value's string form must be yyyy-MM-dd, otherwise parse throws ParseException.
            // For example, "2015-06-01" sets the calendar to 1 June 2015, and DateFormatter turns
            // that into two experience texts. When the value is null, tvExperience is not touched.
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val d = sdf.parse(mp.date_year_started.toString())
            calendar.time = d
            tv_yrsInPractice.text = DateFormatter.getExperienceSimple(calendar)
            tvExperience.text = DateFormatter.getExperience(calendar)
        } else {
            tv_yrsInPractice.text = "Not indicated"
        }

    }

    private fun initListeners() {
        cvReqUpdate.setOnClickListener {
            // Sends the same profile on under the key "mp". The cast holds because mp was read
            // with getParcelableExtra.
            val intent = Intent(mContext, ChangeProfileActivity::class.java).apply {
                this.putExtra("mp",mp as Parcelable)
            }
            startActivity(intent)
        }
    }

    private fun initViews() {
        appBar = findViewById(R.id.appBar)
        ivProfile = findViewById(R.id.ivProfile)
        tvProName = findViewById(R.id.tvProName)
        tvProfession = findViewById(R.id.tvProfession)
        tvExperience = findViewById(R.id.tvExperience)
        tv_contactNo = findViewById(R.id.tv_contactNo)
        tv_email = findViewById(R.id.tv_email)
        tv_yrsInPractice = findViewById(R.id.tv_yrsInPractice)
        tvSpecialization = findViewById(R.id.tvSpecialization)
        cgSpecialization = findViewById(R.id.cgSpecialization)
        tvBio = findViewById(R.id.tvBio)
        tvAffiliates = findViewById(R.id.tvAffiliates)
        cvReqUpdate = findViewById(R.id.cvReqUpdate)

        // An empty title leaves only the navigation icon on the toolbar.
        appBar.title = ""
        setSupportActionBar(appBar)

        // Show back button
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        // Tapping the navigation icon behaves like the system back action.
        appBar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Tint the navigation icon white
        val actionBarColor = -0x1
        appBar.navigationIcon!!.setColorFilter(PorterDuffColorFilter(actionBarColor, PorterDuff.Mode.SRC_IN))
    }

    private fun loadData() {
        mContext = this@ProfileDetailsV2Activity
        // Throws when the extra is absent, so the screen never runs without a profile.
        mp = intent.getParcelableExtra(Constants.MP)!!
    }
}
