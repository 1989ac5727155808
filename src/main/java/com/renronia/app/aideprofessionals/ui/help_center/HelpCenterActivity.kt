/*
 * Shows the help-center menu and opens a different screen for each row that is tapped. The
 * MedicalProfessional passed in under the "mp" extra is kept and handed on to the support screen.
 * The profession saved in prefs controls three things. For "Fitness Coach" the activity hides
 * cvSen, relabels the payment row, and sends support taps to Support2Activity instead of
 * SupportActivity. initializeViews has to run after setContentView because it looks up the toolbar
 * in that layout.
 */
package com.renronia.app.aideprofessionals.ui.help_center

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.mp.MedicalProfessional
import com.renronia.app.aideprofessionals.prefs
import com.renronia.app.aideprofessionals.ui.help_center.support.Support2Activity
import com.renronia.app.aideprofessionals.ui.help_center.support.SupportActivity
import com.renronia.app.aideprofessionals.ui.learn_more.LearnMoreActivity
import kotlinx.android.synthetic.main.activity_help_center.*

class HelpCenterActivity : AppCompatActivity() {

    private lateinit var mContext: Context
    private lateinit var mp: MedicalProfessional

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_center)
        mContext = this

        initializeViews()

        if (intent != null) {
            // This is read once at creation, and the support row's click handler later forwards
            // the same object under the same key.
            mp = intent.getParcelableExtra("mp") as MedicalProfessional
        }

        // The same exact string comparison is repeated in the support handler, so both branches
        // change together.
        if (prefs.mpProfession == "Fitness Coach") {
            cvSen.visibility = View.GONE
            tv_paymentBreakdown.text = "Payment Breakdown"
        }

        rv_paymentBreakdown.setOnClickListener {
            val intent = Intent(mContext, LearnMoreActivity::class.java)
            intent.putExtra("from", "help_center")
            startActivity(intent)
        }

        rv_terms.setOnClickListener {
            val intent = Intent(mContext, TermsAndPrivacy::class.java)
            // TermsAndPrivacy shows the terms document only for the value "terms", and any other
            // mode shows the privacy policy.
            intent.putExtra("mode", "terms")
            startActivity(intent)
        }

        rv_privacy.setOnClickListener {
            val intent = Intent(mContext, TermsAndPrivacy::class.java)
            intent.putExtra("mode", "privacy")
            startActivity(intent)
        }

        rv_support.setOnClickListener {
            // The target is chosen before the extras are added, so whichever activity is picked
            // receives both "mode" and "mp".
            var intent = Intent(mContext, SupportActivity::class.java)
            if (prefs.mpProfession == "Fitness Coach") {
                intent = Intent(mContext, Support2Activity::class.java)
            }
            intent.putExtra("mode", "insideApp")
            intent.putExtra("mp", mp)
            startActivity(intent)
        }

        rv_discounts.setOnClickListener {
            Toast.makeText(mContext, "Clicked", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Used to initialize the views from the layout
     */
    private fun initializeViews() {

        val mToolbar                    = findViewById<Toolbar>(R.id.app_bar)

        //-----------------Set up the toolbar-------------------
        mToolbar.title = ""
        setSupportActionBar(mToolbar)
        // Enabling home-as-up gives the toolbar its navigation icon, which is why the tint below
        // must come after these calls; without the icon, the !! would throw.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // The toolbar arrow behaves exactly like the system back button.
        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        mToolbar.navigationIcon!!.colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)

    }
}
